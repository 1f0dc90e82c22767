/*
 * Manual driver that runs the launcher activity in Robolectric and prints every screen. launch
 * shows the launch intent, then for each -Dtaps entry either answers a permission request or taps
 * the matching view. After each step settle idles the main looper, shows newly started activities
 * and prints the views, notifications and any dialog. Every later lookup goes through top, the
 * activity shown last.
 */
package com.selrevan.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app under Robolectric as Android would and prints what is on screen.
 * -Dtaps=a,b,... taps, one after the other, the views or dialog buttons showing those texts;
 * 允许 and 拒绝 answer the system's permission request. No assertions: run it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    static {
        // On a device Retrofit sees Dalvik and answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * The activity shown most recently; permission answers and taps go to it.
     */
    private Activity top;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the process as foreground, as AppTest does, so the app's foreground checks pass.
        AppTest.setForeground(app, true);
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        String taps = System.getProperty("taps", "");
        // An empty property gives no taps at all instead of a single empty tap.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("> tap " + tap);
            if (tap.equals("允许") || tap.equals("拒绝")) {
                // The last permission request made by top; a 允许 or 拒绝 tap with no pending request
                // throws a NullPointerException here.
                ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                // Every requested permission gets the same answer.
                Arrays.fill(results, tap.equals("允许") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (tap.equals("允许")) {
                    // Granting the permissions in the shadow as well makes later permission checks
                    // agree with the answer delivered below.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                // The result is delivered by hand, with the request code and permissions taken
                // from the request.
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog that is showing covers the activity, so its views are searched instead.
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                View view = find(root, tap);
                if (view == null) {
                    throw new AssertionError("nothing on screen shows " + tap);
                }
                tap(view);
            }
            settle();
        }
    }

    private void show(Intent intent) throws Exception {
        // Resolves the intent to its activity class by name and only creates the activity, so
        // VideoView lengths can be set before it starts.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0).name).asSubclass(Activity.class), intent).create();
        // Runs before start and resume, so a video that starts playing there already has a length.
        videoLengths(controller.get().getWindow().getDecorView());
        // The new activity becomes top; earlier activities are left in their current state.
        top = controller.start().resume().visible().get();
    }

    /** Robolectric decodes no video: a VideoView gets the length a device reads from the file. */
    private static void videoLengths(View view) {
        if (view instanceof VideoView) {
            shadowOf((VideoView) view).setDuration(60000);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                videoLengths(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void settle() throws Exception {
        // -Dseconds sets how long each settle runs; the default is 3 seconds.
        long wait = Long.getLong("seconds", 3) * 1000;
        long end = System.currentTimeMillis() + wait;
        while (System.currentTimeMillis() < end) {
            // Each pass idles 50 ms of main-looper time and sleeps as long in real time, letting
            // background threads and network calls finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // getNextStartedActivity consumes the intent, so each start is handled only once.
            Intent next = shadowOf(top).getNextStartedActivity();
            // Permission requests are not shown as screens; a later 允许 or 拒绝 tap answers them.
            if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("> starts " + next);
                // An intent that resolves to no activity is only printed.
                if (next.resolveActivityInfo(top.getPackageManager(), 0) != null) {
                    show(next);
                    // Each new activity restarts the wait, so it too gets the full time.
                    end = System.currentTimeMillis() + wait;
                }
            }
        }
        System.out.println("== Screen: " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : ""));
        print(top.getWindow().getDecorView(), "  ");
        for (Notification notification : shadowOf((NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("== Notification: " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof VideoView) {
            System.out.println(indent + "VideoView: " + shadowOf((VideoView) view).getVideoPath() + (((VideoView) view).isPlaying() ? " (playing)" : ""));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** A tap on a list or grid item goes to its AdapterView, on a text to the view that takes clicks. */
    private static void tap(View view) {
        // Walks from the found view up towards the root, checking each view in turn. The first
        // view sitting directly in an AdapterView gets an item click, otherwise the first view
        // with a click listener is clicked. If neither is found, nothing happens.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                // The position of the row that holds the tapped text.
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
        }
    }

    private static View find(View view, String text) {
        // Depth-first search for an exact text match; the first match in child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
