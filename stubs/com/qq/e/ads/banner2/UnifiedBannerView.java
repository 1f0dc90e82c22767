/* Stand-in for the Tencent ad SDK (not served by any registry): it serves no ad. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Always reports no ad at once, while the SDK requests one.
     */
    public void loadAD() {
        listener.onNoAD(new AdError(5004, "no ad: ad SDK stand-in"));
    }
}
