/*
 * Robolectric tests of VideoPlayerActivity for category 1: fetching its list and caching it under
 * videolist1, keeping a cached list when the fetch fails, playing entries in turn with
 * wrap-around, playing stored copies through the video proxy, handling a fresh list that arrives
 * after a pick, and the play, seek and full-screen controls. open() is the shared setup; it only
 * calls create() and then waits for the list adapter.
 */
package com.selrevan.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.selrevan.baby.model.VideoInfoWarp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AppCache;

public class VideoPlayerTest extends AppTest {
    /**
     * Three entries whose %s is replaced by the local server's base URL.
     */
    private static final String LIST = "{\"video_list\":[{\"video_name\":\"静夜思\",\"video_url\":\"%sfiles/1.mp4\"},"
            + "{\"video_name\":\"春晓\",\"video_url\":\"%sfiles/2.mp4\"},{\"video_name\":\"登鹳雀楼\",\"video_url\":\"%sfiles/3.mp4\"}]}";

    private VideoPlayerActivity activity;
    private VideoView video;
    private ListView list;

    /**
     * When served is false the server is stopped so the fetch fails, and the wait then needs only
     * an adapter, since the count comes from whatever is cached.
     */
    private void open(boolean served) throws Exception {
        if (served) {
            page("/videolist", LIST.replace("%s", base));
        } else {
            server.stop(0);
        }
        activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("video_type_id", "1")).create().get();
        video = activity.findViewById(R.id.videoView);
        shadowOf(video).setDuration(100000); // the device has the video's length once it is prepared
        list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && (list.getAdapter().getCount() == 3 || !served));
    }

    private String path() {
        return shadowOf(video).getVideoPath();
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void cachedListStaysWhenTheServerFails() throws Exception {
        // A one-entry cached list that the failed fetch must leave in place.
        AppCache.save("videolist1", new Gson().fromJson("{\"video_list\":[{\"video_name\":\"旧\",\"video_url\":\"http://127.0.0.1:9/old.mp4\"}]}", VideoInfoWarp.class));
        open(false);
        waitFor(() -> !ShadowLog.getLogsForTag("EventTracker").isEmpty());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("旧", ((TextView) row(0)).getText().toString());
    }

    @Test
    public void serverListIsCachedShownAndPlaysInTurnThroughTheCache() throws Exception {
        // The second video's body is served so the proxy can store a local copy of it.
        page("/files/2.mp4", "video two");
        open(true);
        assertTrue(requests.contains("/videolist?type_id=1"));
        waitFor(() -> AppCache.load("videolist1") != null);
        assertEquals("登鹳雀楼", ((VideoInfoWarp) AppCache.load("videolist1")).getVideo_list().get(2).getVideo_name());
        assertEquals(base + "files/1.mp4", path());
        assertTrue(video.isPlaying());

        // Tapping row 1 plays the click sound on the newest player, stores 1 in the static
        // currentIndex, gives row 1 a background colour unlike row 0's, and switches the video.
        list.performItemClick(row(1), 1, 1);
        assertEquals(R.raw.click, shadowOf(players.get(players.size() - 1)).getSourceResId());
        assertEquals(1, VideoPlayerActivity.currentIndex);
        assertNotEquals(((ColorDrawable) row(0).getBackground()).getColor(), ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(base + "files/2.mp4", path());
        // Completion moves to the next entry; after the last one, index 2, playback wraps back to
        // the first.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(base + "files/3.mp4", path());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(base + "files/1.mp4", path());

        // Once the proxy's local URL for the second video stops starting with http, the copy is
        // stored, so the next tap plays a file holding the served body.
        waitFor(() -> !BabyApplication.getVideoProxy(app).getLocalUrl(base + "files/2.mp4").startsWith("http"));
        list.performItemClick(row(1), 1, 1);
        assertEquals("video two", new String(java.nio.file.Files.readAllBytes(new File(path()).toPath()), "UTF-8"));
    }

    @Test
    public void shorterFreshListAfterALaterCachedPickPlaysItsFirst() throws Exception {
        // The full three-entry list is cached so row 2 exists before the server answers.
        AppCache.save("videolist1", new Gson().fromJson(LIST.replace("%s", base), VideoInfoWarp.class));
        CountDownLatch picked = new CountDownLatch(1);
        // The handler holds the /videolist reply until the latch is released or 10 seconds pass,
        // so the pick at index 2 happens before the fresh list arrives.
        server.createContext("/videolist", exchange -> {
            try {
                picked.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // The fresh list has one entry, so the picked index 2 does not exist in it.
            byte[] body = ("{\"video_list\":[{\"video_name\":\"新\",\"video_url\":\"" + base + "files/4.mp4\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        open(true);
        list.performItemClick(row(2), 2, 2);
        picked.countDown();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(base + "files/4.mp4", path());
    }

    @Test
    public void controlsPauseSeekAndToggleFullScreen() throws Exception {
        open(true);
        ImageView play = activity.findViewById(R.id.playBtn);
        // Each click toggles playback and swaps the icon between play and pause.
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.mipmap.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.mipmap.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar seek = activity.findViewById(R.id.seekbar);
        // The listener is read by reflection because SeekBar has no getter for it; on release,
        // progress 40 of the 100000 ms duration seeks to 40000.
        seek.setProgress(40);
        ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(seek, "mOnSeekBarChangeListener")).onStopTrackingTouch(seek);
        assertEquals(40000, video.getCurrentPosition());
        video.seekTo(70000);
        // Idling a second lets the activity update the bar, where 70000 of 100000 ms maps to
        // progress 70.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(70, seek.getProgress());

        View frame = activity.findViewById(R.id.videoView_kuang);
        // Tapping the frame enters full screen, widening the video and hiding the list and
        // controls, and a second tap restores them.
        frame.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.control).getVisibility());
        frame.performClick();
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control).getVisibility());
    }
}
