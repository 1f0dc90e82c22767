/*
 * Base class for Robolectric tests. Before each test it starts an HTTP server on a free loopback
 * port and points Config.baseUrl at it. It also resets the shared statics, marks the app as
 * foreground and records every MediaPlayer created. Subclasses register responses with page, build
 * the expected settings with appInfo, and drive asynchronous work with waitFor or click.
 */
package com.selrevan.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrevan.baby.model.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import unnamed.AppLifecycle;
import unnamed.Config;

/** Robolectric host set up as a device would be, and the content server played on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // On a device Retrofit sees Dalvik and answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * appInfo() replaces each %s with base, so every URL in the settings points at the test
     * server.
     */
    protected static final String APP_INFO = "{\"enable_ad\":\"1\",\"enable_banner_ad\":\"1\",\"enable_specially_banner_ad\":\"0\","
            + "\"enable_native_ad\":\"1\",\"switch_bacdground_displaytime\":\"5\",\"is_use_new_ad\":\"0\","
            + "\"versioninfo\":{\"version\":\"2.0\",\"versionurl\":\"%sfiles/baby-2.0.apk\",\"versiondesc\":\"新增儿歌\"},"
            + "\"video_type\":[{\"type_id\":\"1\",\"type_name\":\"唐诗\",\"type_img\":\"%sfiles/1.png\"},"
            + "{\"type_id\":\"2\",\"type_name\":\"儿歌\",\"type_img\":\"%sfiles/2.png\"}]}";

    protected Application app;
    protected HttpServer server;
    protected String base;
    /**
     * Keyed by the request path without the query. It is concurrent because the server thread
     * reads it while the test writes to it.
     */
    protected final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Full request URIs, query included, in order of arrival; synchronized because the server
     * thread appends to it.
     */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by the create listener set up below.
     */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, so an unknown path gets an empty 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Config.baseUrl = base;
        // These statics outlive a single test, so each test starts with no app settings and not in
        // the background.
        BabyApplication.appInfo = null;
        AppLifecycle.getInstance().resetBackground();
        setForeground(app, true);
        // Every media source reports a 1000 ms duration, so the shadow player can prepare and play
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDownHost() {
        server.stop(0);
    }

    /** The app's process as the ActivityManager lists it: in the foreground or not. */
    static void setForeground(Application app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list holds only this process, which is exactly the entry AppUtils.isAppForeground
        // looks for; with CACHED importance that method answers false.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    protected AppInfo appInfo() {
        return new Gson().fromJson(APP_INFO.replace("%s", base), AppInfo.class);
    }

    protected void page(String path, String body) {
        pages.put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    protected static String title(AlertDialog dialog) {
        // Reads the appcompat title view, which holds the title once the dialog is shown.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted to the main thread before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass advances main-looper time by 10 ms, which runs posted work and Retrofit
            // callbacks. The real sleep gives background threads such as downloads time to
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
