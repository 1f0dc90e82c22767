/*
 * Ad switches read as strings from Prefs, where only the exact value "1" turns a switch on, plus
 * the check of how long the app has been in the background.
 */
package unnamed;

public class AdSwitch {
    public static boolean isAdEnabled() {
        return "1".equals(Prefs.getString("enable_ad"));
    }

    public static boolean isBannerAdEnabled() {
        return "1".equals(Prefs.getString("enable_banner_ad"));
    }

    /**
     * 距离进入后台是否已超过 switch_bacdground_displaytime 秒
     */
    public static boolean isIntervalElapsed(long now, long before) {
        final String seconds = Prefs.getString("switch_bacdground_displaytime");
        // An unset or empty value gives 0 ms, so any now >= before counts as elapsed. For example
        // "5" gives 5000 ms, and now - before = 6000 returns true. A non-numeric value throws
        // NumberFormatException out of this method.
        final long interval = Prefs.isSet(seconds) ? Long.parseLong(seconds.trim()) * 1000 : 0;
        return now - before >= interval;
    }
}
