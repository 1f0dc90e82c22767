/*
 * Thin wrapper over the support AlertDialog. Builder collects the title, the text and the buttons,
 * and build() turns them into an AlertDialog. Dialog shows that AlertDialog and makes links in the
 * message clickable. Button presses reach one Callback as a pair of flags.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class DialogHelper {

    public interface Callback {
        /**
         * The negative button sends (true, false, null) and the positive button sends (false,
         * true, null); this class always passes null as money.
         */
        void onResult(boolean cancelable, boolean status, String money);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private final Callback callback;

        /**
         * Private; use create.
         */
        private Builder(Context context, Callback callback) {
            this.builder = new AlertDialog.Builder(context);
            this.callback = callback;
        }

        public static Builder create(Context context, Callback callback) {
            return new Builder(context, callback);
        }

        public void setTitle(String title) {
            builder.setTitle(title);
        }

        /**
         * 纯文本内容
         */
        public void setContent(String content) {
            // setContent and setMessage set the same message, so whichever is called last wins.
            builder.setMessage(content);
        }

        /**
         * HTML 内容，其中的链接可点击
         */
        public void setMessage(String html) {
            // Links in this text become clickable only after Dialog.show sets the movement method.
            builder.setMessage(Html.fromHtml(html));
        }

        public void setNegativeButton(String text) {
            // callback must be non-null once a button is added, or a click throws a
            // NullPointerException.
            builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(true, false, null);
                }
            });
        }

        public void setPositiveButton(String text) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(false, true, null);
                }
            });
        }

        /**
         * Call the setters first: build creates the AlertDialog now, and Builder calls made
         * afterwards never reach it.
         */
        public Dialog build() {
            return new Dialog(builder.create());
        }
    }

    public static class Dialog {
        private final AlertDialog dialog;

        Dialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * The message view can be found only once show has created the dialog's content, which is
         * why the movement method is set afterwards.
         */
        public void show() {
            dialog.show();
            TextView message = dialog.findViewById(android.R.id.message);
            // This is null when the dialog has no message.
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        public void setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
        }
    }
}
