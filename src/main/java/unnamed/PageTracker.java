/*
 * Logs the resume and pause of an activity by its simple class name, under the tag PageTracker.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * 页面统计（只写日志，统计服务不在本应用内）
 */
public class PageTracker {
    public static void onResume(Activity activity) {
        Log.i("PageTracker", "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i("PageTracker", "pause " + activity.getClass().getSimpleName());
    }
}
