/*
 * Static helpers for the device and the package: a foreground check through the running-process
 * list, the version name, the device ID, an MD5 of the signing certificate, download paths and the
 * install intent. Lookups that fail answer "" instead of throwing.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.selrevan.baby.BabyApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AppUtils {
    /**
     * 本应用进程是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This can be null. In the tests the list comes from the ActivityManager shadow.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this process's entry counts. A missing entry, or any importance other than
                // FOREGROUND (CACHED, for example), gives false.
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, so callers can concatenate or send the result
            // directly.
            return "";
        }
    }

    /**
     * 设备ID，没有电话权限时为空
     */
    public static String getImei(Context context) {
        try {
            // A null ID and a missing phone permission both end up as "".
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 签名证书的 MD5
     */
    public static String getAppKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed.
            return md5(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns 32 lowercase hex characters, two for each digest byte. %02x applied to a byte adds
     * 256 to negative values, so -1 becomes "ff" and 10 becomes "0a".
     */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getDownloadPath(String url) {
        File dir = BabyApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file name is the URL's last path segment: "…/files/baby-2.0.apk" becomes "<Downloads
        // dir>/baby-2.0.apk". Two URLs with the same last segment share one file. ApkDownloader
        // and DownloadNotifier both call this method, so they agree on the path.
        return new File(dir, Uri.parse(url).getLastPathSegment()).getAbsolutePath();
    }

    public static void installApk(Context context, String path) {
        context.startActivity(installIntent(path));
    }

    static Intent installIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // This flag lets the intent be started from a context that is not an Activity, such as the
        // application context or a notification's PendingIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
