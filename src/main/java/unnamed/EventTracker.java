/*
 * Both methods only write to Logcat under the tag EventTracker; errors are logged with their stack
 * trace.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * 统计事件（只写日志，统计服务不在本应用内）
 */
public class EventTracker {
    public static void track(Context context, String event) {
        Log.i("EventTracker", "event " + event);
    }

    public static void report(Context context, Throwable error) {
        Log.e("EventTracker", "error", error);
    }
}
