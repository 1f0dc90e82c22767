/*
 * Records when the app leaves the foreground and, on the next resume of any subclass, may open
 * FlashAdActivity. onStop marks the shared AppLifecycle instance and saves the current time under
 * ad_background_time. onResume clears that mark, then passes the saved time and now to
 * AdSwitch.isIntervalElapsed before it starts the ad.
 */
package com.selrevan.baby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.AdSwitch;
import unnamed.AppLifecycle;
import unnamed.AppUtils;
import unnamed.EventTracker;
import unnamed.PageTracker;
import unnamed.Prefs;

public class BaseActivity extends AppCompatActivity {
    AppLifecycle appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = AppLifecycle.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
        // The mark is cleared before the ad check, so only the first resume after a trip to the
        // background can open the ad.
        if (appState.wasInBackground()) {
            appState.resetBackground();
            //检测是否闪屏
            if (AdSwitch.isAdEnabled()) {
                EventTracker.track(BabyApplication.appContext, "show_flash_ad");
                showFlashAdAfterBackground();
            }
        }
    }

    /**
     * 显示背景广告
     */
    private void showFlashAdAfterBackground() {
        long nowTime = System.currentTimeMillis();
        long beforeTime = Prefs.getLong("ad_background_time");
        if (AdSwitch.isIntervalElapsed(nowTime, beforeTime) && AdSwitch.isAdEnabled()) {
            startActivity(new Intent(this, FlashAdActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The leave is recorded only when AppUtils.isAppForeground reports false.
        if (!AppUtils.isAppForeground(this)) {
            EventTracker.track(BabyApplication.appContext, "app_to_background");
            appState.markEnteredBackground();
            Prefs.putLong("ad_background_time", System.currentTimeMillis());
        }
    }
}
