/* Stand-in for the Tencent ad SDK (not served by any registry): it serves no ad. */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    /**
     * Logs only; real SDK initializes.
     */
    public static void init(Context context, String appId) {
        Log.i("GDTAdSdk", "init " + appId + " (stand-in, serves no ad)");
    }
}
