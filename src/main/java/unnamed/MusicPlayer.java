/*
 * One shared MediaPlayer for looping music. Every call to play first stops and releases the
 * previous player, so at most one track plays at a time.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 循环播放背景音乐
 */
public class MusicPlayer {
    private static final MusicPlayer instance = new MusicPlayer();

    private MediaPlayer player;

    public static MusicPlayer getInstance() {
        return instance;
    }

    public void play(int rawId, Context context) {
        stop();
        // create returns null when the resource cannot be prepared; then nothing plays, and stop
        // does nothing.
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field makes a second call to stop harmless.
            player = null;
        }
    }
}
