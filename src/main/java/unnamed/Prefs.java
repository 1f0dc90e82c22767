/*
 * Static access to the private SharedPreferences file "baby", opened on every call through
 * BabyApplication.appContext. Missing keys read as "" or 0. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrevan.baby.BabyApplication;

public class Prefs {
    private static SharedPreferences prefs() {
        return BabyApplication.appContext.getSharedPreferences("baby", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * True only for text that is non-null and non-empty; " " counts as set.
     */
    public static boolean isSet(String value) {
        return !TextUtils.isEmpty(value);
    }
}
