/*
 * Full-screen splash ad opened over the current screen. It requests the ad into splash_container
 * at once. It closes itself when the ad is dismissed, when no ad comes back, or when the skip view
 * is tapped, which returns to the screen it was started over. The ad SDK drives the listener
 * methods below, and none of them starts another screen.
 */
package com.selrevan.baby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import unnamed.AdSwitch;
import unnamed.Config;

//闪屏广告
public class FlashAdActivity extends Activity implements SplashADListener {
    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private long fetchStartTime = 0;
    private TextView skipView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int timeoutMs = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splansh);
        skipView = findViewById(R.id.skip_view);
        // The skip view starts hidden; onADTick only changes its text.
        skipView.setVisibility(View.GONE);
        splashContainer = this.findViewById(R.id.splash_container);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // With the switch off, the screen closes without requesting an ad.
        if (AdSwitch.isAdEnabled()) {
            this.loadSplashAd(this, this.splashContainer, this.skipView, Config.getAppId(), Config.getFlashAdPosId(), this, 0);
        } else {
            this.finish();
        }
    }

    private void loadSplashAd(final Activity activity, final ViewGroup container, final View skipContainer, final String appId, final String adId, final SplashADListener listener, final int fetchTimeout) {
        this.fetchStartTime = System.currentTimeMillis();
        this.splashAd = new SplashAD(activity, adId, listener, fetchTimeout);
        this.splashAd.fetchAndShowIn(container);
    }

    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds the remaining time to whole seconds: 2600 ms gives 2.6 and so 3, and 2400 ms
        // gives 2.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    public void onADLoaded(long expireTimestamp) {
    }

    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        finish();
    }

    public void onNoAD(AdError error) {
        // Like onADDismissed, a failed load just closes this screen, with no retry.
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so keys cannot leave the ad. It closes only through the
        // callbacks or the skip view.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }


}
