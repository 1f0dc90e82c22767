/*
 * Robolectric tests of MainActivity's category grid, background music and click sound, banner
 * switch, agreement links and double-back exit, and of the WordWebViewActivity those links open.
 * start() runs the full create-start-resume setup, while tests that must later pause, stop or
 * restart the screen keep an ActivityController instead. Prefs and AppCache carry state into each
 * new activity, so values saved before a build are what that build reads.
 */
package com.selrevan.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.selrevan.baby.model.VideoType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.AppCache;
import unnamed.Prefs;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void gridShowsDefaultCategoryThenCachedOnesWithImages() throws Exception {
        GridView grid = start().findViewById(R.id.gridView);
        // Nothing is cached yet, so only the built-in entry exists.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("唐诗", ((VideoType) grid.getAdapter().getItem(0)).getType_name());

        // The launcher PNG is served at /files/2.png so the second category's image request gets a
        // body that decodes.
        pages.put("/files/2.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png")));
        AppCache.save("appinfo", appInfo());
        // A new build reads the app info cached just above.
        grid = start().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("儿歌", ((TextView) item.findViewById(R.id.type_name)).getText().toString());
        // The image arrives asynchronously from the local server, so the test polls for the
        // drawable.
        waitFor(() -> ((ImageView) item.findViewById(R.id.type_img)).getDrawable() != null);
        assertTrue(requests.contains("/files/2.png"));
    }

    @Test
    public void musicLoopsWhileStartedAndCategoryTapClicksAndOpensPlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MediaPlayer music = players.get(0);
        assertEquals(R.raw.bg_main, shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying() && music.isLooping());

        GridView grid = controller.get().findViewById(R.id.gridView);
        // The first player, at index 0, is the looping music, and the tap creates a second player
        // for the click sound.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        MediaPlayer click = players.get(1);
        assertEquals(R.raw.click, shadowOf(click).getSourceResId());
        assertTrue(click.isPlaying());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The id travels as a String extra, the same form VideoPlayerTest uses to open the player.
        assertEquals("1", intent.getStringExtra("video_type_id"));

        // END is the state a MediaPlayer enters on release(), so stopping the screen frees the
        // music.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void bannerOnlyWhenEnabled() {
        Prefs.putString("enable_banner_ad", "1");
        RelativeLayout lay = start().findViewById(R.id.banner_ad_lay);
        assertTrue(lay.getChildAt(0) instanceof UnifiedBannerView);
        // The banner class here always reports no ad, so the first redffg log is the activity's
        // no-ad message.
        assertTrue(ShadowLog.getLogsForTag("redffg").get(0).msg.startsWith("noAd :"));
        Prefs.putString("enable_banner_ad", "0");
        assertEquals(0, ((RelativeLayout) start().findViewById(R.id.banner_ad_lay)).getChildCount());
    }

    /**
     * Without LinkMovementMethod the spans would ignore taps. The started intent is resolved
     * through the package manager rather than read from a component, so it may be implicit as long
     * as the manifest routes it to WordWebViewActivity. Taking it from the application shadow lets
     * one helper serve both the splash dialog and the main screen.
     */
    private Intent clickFirstLink(TextView text) {
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WordWebViewActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void agreementLinksOpenTheWebPage() {
        // With no stored consent the splash screen shows the privacy dialog, whose message holds
        // the links.
        Robolectric.buildActivity(SplanActivity.class).setup();
        clickFirstLink((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        Intent intent = clickFirstLink((TextView) start().findViewById(R.id.xieyi));

        // The link's intent goes to the new activity unchanged, as the system would deliver it.
        ActivityController<WordWebViewActivity> controller = Robolectric.buildActivity(WordWebViewActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.sample-app.example/baby-user-android.html", shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadow.getWebChromeClient().onReceivedTitle(web, "软件用户协议");
        assertEquals("软件用户协议", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        ProgressBar bar = controller.get().findViewById(R.id.myProgressBar);
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // Two history entries make a step back possible, so the back key should go back rather
        // than leave.
        shadow.pushEntryToHistory("https://www.sample-app.example/a.html");
        shadow.pushEntryToHistory("https://www.sample-app.example/b.html");
        // the page's key listener, as a device's WebView hands it the back key
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        // Stopping and restarting the screen reloads the page exactly once.
        controller.pause().stop().restart();
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only warns with a toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes well inside two seconds, so it finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
