/*
 * Tests MainActivity's update check by writing BabyApplication.appInfo directly, with the server
 * version swapped into the APP_INFO template, before the activity is built. A newer version opens
 * a dialog. Confirming either starts the installer at once for an APK already at the download
 * path, or downloads it from the local server and posts a notification whose tap installs it.
 */
package com.selrevan.baby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrevan.baby.model.AppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import unnamed.AppUtils;

public class UpdateTest extends AppTest {
    private MainActivity activity;

    /**
     * The main looper is idled for a second so a delayed update dialog has time to appear; null
     * means none was shown.
     */
    private AlertDialog openWithServerVersion(String version) {
        BabyApplication.appInfo = new Gson().fromJson(APP_INFO.replace("%s", base).replace("\"2.0\"", "\"" + version + "\""), AppInfo.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertInstalls(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void newerVersionAsksAndCancelDoesNothing() {
        // A server version of 1.0 is not taken as newer, so no dialog appears.
        assertNull(openWithServerVersion("1.0"));
        AlertDialog dialog = openWithServerVersion("2.0");
        assertEquals("发现新版本", title(dialog));
        assertEquals("新增儿歌", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cancelling also starts no download request.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void updateDownloadsTheApkAndItsNotificationInstallsIt() throws Exception {
        // A known body lets the downloaded file be compared byte for byte.
        byte[] apk = new byte[100000];
        Arrays.fill(apk, (byte) 7);
        pages.put("/files/baby-2.0.apk", apk);
        click(openWithServerVersion("2.0"), DialogInterface.BUTTON_POSITIVE);
        // The expected file comes from AppUtils.getDownloadPath on the full download URL, the path
        // the app checks before downloading.
        File file = new File(AppUtils.getDownloadPath(base + "files/baby-2.0.apk"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The download runs in the background, so the test waits until its single notification
        // shows the completed text.
        waitFor(() -> notifications.size() == 1 && "下载完成，点击安装".equals(
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The notification's PendingIntent wraps the same install intent.
        assertInstalls(shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent(), file);
    }

    @Test
    public void apkAlreadyThereInstallsAtOnce() throws Exception {
        File file = new File(AppUtils.getDownloadPath(base + "files/baby-2.0.apk"));
        file.getParentFile().mkdirs();
        // Any existing file counts, even one byte long, so confirming installs it without a
        // request.
        Files.write(file.toPath(), new byte[]{1});
        click(openWithServerVersion("2.0"), DialogInterface.BUTTON_POSITIVE);
        assertInstalls(shadowOf(activity).getNextStartedActivity(), file);
        assertTrue(requests.isEmpty());
    }
}
