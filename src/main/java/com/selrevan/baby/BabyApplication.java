/*
 * Process-wide holder: onCreate stores the application context in a static that the unnamed
 * helpers read, and getVideoProxy lazily builds one shared VideoProxy.
 */
package com.selrevan.baby;

import android.app.Application;
import android.content.Context;

import com.selrevan.baby.model.AppInfo;

import unnamed.VideoProxy;

public class BabyApplication extends Application {
    // 服务器下发的应用信息
    public static AppInfo appInfo;
    // 应用上下文
    public static Context appContext;

    private static VideoProxy videoProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // Prefs, AppCache and AppUtils.getDownloadPath all read this static, so they can only work
        // after this line has run.
        appContext = getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling at the same moment still share one instance; the
     * proxy gets the application context, never the caller's own context.
     */
    public static synchronized VideoProxy getVideoProxy(Context context) {
        if (videoProxy == null) {
            videoProxy = new VideoProxy(context.getApplicationContext());
        }
        return videoProxy;
    }
}
