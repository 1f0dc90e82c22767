/*
 * Builds a "manufacturer model Android release" string from the Build fields.
 */
package unnamed;

import android.os.Build;

public class DeviceInfo {
    public static String get() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
