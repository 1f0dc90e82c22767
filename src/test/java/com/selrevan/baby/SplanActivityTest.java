/*
 * Robolectric tests of SplanActivity, the launch screen, through its privacy consent dialog, its
 * permission requests, the app-info fetch with fallback to the cache, and the timed hand-off to
 * MainActivity with or without a splash ad. Consent and ad switches live in Prefs, and consented()
 * presets them with both permissions granted so the activity goes straight to the splash path.
 * Permission results are fed in by hand, with code 1 for storage and code 2 for phone state.
 */
package com.selrevan.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.AppCache;
import unnamed.Prefs;

public class SplanActivityTest extends AppTest {

    /**
     * Building from the package's launch intent also checks that the manifest still makes this
     * activity the launcher.
     */
    private SplanActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplanActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplanActivity.class, launch).setup().get();
    }


    private void consented(String enableAd) {
        Prefs.putString("user_privacy", "1");
        Prefs.putString("enable_ad", enableAd);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }


    /** The next activity started, past the system's permission requests. */
    private static Intent started(Activity activity) {
        Intent intent;
        // Robolectric records each permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, so those are skipped until a real start, or null, turns up.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /**
     * Null means nothing has been started yet, which the ad-delay test relies on.
     */
    private static String next(Activity activity) {
        Intent intent = started(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeFetchesAppInfo() throws Exception {
        // The served app info has its %s placeholders filled with the local server's base URL.
        page("/appinfo", APP_INFO.replace("%s", base));
        SplanActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("服务协议和隐私政策", title(dialog));
        assertEquals("不同意", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Neither back on the dialog nor back on the activity closes the consent prompt, and the
        // activity also consumes the key.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", Prefs.getString("user_privacy"));
        // Agreeing stores consent and asks for storage first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The fetch completes asynchronously, so the test waits until both the cache and
        // BabyApplication.appInfo are set.
        waitFor(() -> AppCache.getCurrent() != null && BabyApplication.appInfo != null);
        // The query must carry imei, a non-empty device and sign; imei and sign may be empty here.
        assertTrue(requests.get(0).matches("/appinfo\\?imei=.*&device=.+&sign=.*"));
        assertEquals("2.0", BabyApplication.appInfo.getVersioninfo().getVersion());
        assertEquals(2, AppCache.getCurrent().getVideo_type().size());
        assertEquals("1", Prefs.getString("enable_ad"));
        // Both the enable_ad and the enable__ad keys are written from the fetched info.
        assertEquals("1", Prefs.getString("enable__ad"));
        assertEquals("5", Prefs.getString("switch_bacdground_displaytime"));
    }

    @Test
    public void disagreeClosesTheApp() {
        SplanActivity activity = start();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Consent reads back as an empty string, so nothing was stored.
        assertEquals("", Prefs.getString("user_privacy"));
    }

    @Test
    public void laterStartAppliesCacheWhenServerFailsAndOpensMainWithAdsOff() throws Exception {
        consented("0");
        AppCache.save("appinfo", appInfo());
        // With the server stopped the fetch fails, leaving the saved app info as the only source.
        server.stop(0);
        SplanActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> BabyApplication.appInfo != null && !ShadowLog.getLogsForTag("EventTracker").isEmpty());
        assertEquals("1", Prefs.getString("enable_banner_ad"));
        // With ads off, 1.5 seconds of main-looper time is enough for the hand-off.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void adsOnAsksForSplashAdAndOpensMainWithinTwoSeconds() {
        consented("1");
        server.stop(0);
        SplanActivity activity = start();
        // The splash ad here reports no ad at once, and the activity logs LoadSplashADFail under
        // AD_DEMO.
        assertTrue(ShadowLog.getLogsForTag("AD_DEMO").get(0).msg.startsWith("LoadSplashADFail"));
        // Nothing has started at 1900 ms, but MainActivity has started by 2000 ms, so with ads on
        // the hand-off waits more than 1.9 and at most 2 seconds.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(activity));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void skipOpensMainAtOnce() {
        consented("1");
        SplanActivity activity = start();
        activity.findViewById(R.id.skip_view).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionExplainsAndOpensSettings() {
        Prefs.putString("user_privacy", "1");
        SplanActivity activity = start();
        // Denying storage on code 1 brings up an explanation dialog instead of going on.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限申请", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = started(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own details page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPhonePermissionCancelClosesTheApp() {
        Prefs.putString("user_privacy", "1");
        SplanActivity activity = start();
        // Granting storage on code 1 makes the activity ask for phone state next.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Cancelling the phone-state explanation finishes the activity without opening settings or
        // MainActivity.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(started(activity));
    }
}
