/*
 * Both the notification id and the PendingIntent request code come from url.hashCode(), so
 * repeated calls for one URL replace a single notification instead of stacking new ones.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.selrevan.baby.R;

/**
 * 下载进度通知，每个 url 一条；下载完成后点击安装
 */
public class DownloadNotifier {
    public static void update(Context context, int progress, String url, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title);
        // At 100 or above the notification switches to the finished state, and a tap installs the
        // file at AppUtils.getDownloadPath(url), the same path ApkDownloader writes to.
        if (progress >= 100) {
            PendingIntent install = PendingIntent.getActivity(context, url.hashCode(),
                    AppUtils.installIntent(AppUtils.getDownloadPath(url)), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentText("下载完成，点击安装").setContentIntent(install).setAutoCancel(true);
        } else {
            // Ongoing, so the user cannot swipe it away during the download; the bar's maximum is
            // fixed at 100 and progress is given in percent.
            builder.setContentText("正在下载 " + progress + "%").setProgress(100, progress, false).setOngoing(true);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(url.hashCode(), builder.build());
    }
}
