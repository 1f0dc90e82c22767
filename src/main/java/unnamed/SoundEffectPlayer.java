/*
 * Every call to play creates a fresh MediaPlayer that releases itself when it completes. Effects
 * can therefore overlap, and nothing stops an effect early.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放一次音效
 */
public class SoundEffectPlayer {
    private static final SoundEffectPlayer instance = new SoundEffectPlayer();

    /**
     * Holds only the latest player; earlier players stay alive until they complete.
     */
    private MediaPlayer player;

    public static SoundEffectPlayer getInstance() {
        return instance;
    }

    public void play(int rawId, Context context) {
        // A null result means the resource could not be prepared, and then nothing plays.
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
