/*
 * Moves MainActivity to the background and back to test the flash ad on return. A helper walks the
 * lifecycle and checks AppLifecycle and the stored time of leaving; the two tests differ only in
 * the interval.
 */
package com.selrevan.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppLifecycle;
import unnamed.Prefs;

public class BackgroundTest extends AppTest {

    private MainActivity backFromBackground(String seconds) {
        // Turns the ads on and sets the interval in seconds, under the keys AdSwitch reads.
        Prefs.putString("enable_ad", "1");
        Prefs.putString("switch_bacdground_displaytime", seconds);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The process is still marked foreground here, so this stop must not count as leaving the
        // app.
        controller.pause().stop();
        assertFalse("an own screen over it is no trip to the background", AppLifecycle.getInstance().wasInBackground());
        controller.restart().resume();
        // Now the process list no longer says foreground, so this stop counts as entering the
        // background and stores the time.
        setForeground(app, false);
        controller.pause().stop();
        assertTrue(AppLifecycle.getInstance().wasInBackground());
        assertTrue(Prefs.getLong("ad_background_time") > 0);
        setForeground(app, true);
        // Coming back to the front clears the flag again.
        controller.restart().resume();
        assertFalse(AppLifecycle.getInstance().wasInBackground());
        return controller.get();
    }

    @Test
    public void flashAdAfterLongEnoughInTheBackgroundClosesWithoutAd() {
        // "0" gives a 0 ms interval, so the return starts FlashAdActivity; the test expects that
        // activity to finish right after setup.
        Intent intent = shadowOf(backFromBackground("0")).getNextStartedActivity();
        assertEquals(FlashAdActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(FlashAdActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void noFlashAdBeforeTheIntervalHasPassed() {
        // "3600" is 3,600,000 ms, far longer than the test runs, so no activity is started.
        assertNull(shadowOf(backFromBackground("3600")).getNextStartedActivity());
    }
}
