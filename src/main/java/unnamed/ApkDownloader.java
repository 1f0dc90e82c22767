/*
 * Streams a URL into a file through one shared OkHttpClient. download runs fetch on a new thread
 * and logs any failure. fetch writes into a .tmp file, reports whole-percent steps to the optional
 * callback, then renames the file into place. VideoProxy calls fetch directly and passes no
 * callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApkDownloader {
    /**
     * Shared by every call, so all downloads reuse one connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 在后台线程把 url 下载到 AppUtils.getDownloadPath(url)
     */
    public static void download(final Context context, final String url, final DownloadCallback callback) {
        // A failure only reaches EventTracker; the callback gets no error call and never receives
        // done = true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(AppUtils.getDownloadPath(url)), callback);
                } catch (IOException e) {
                    EventTracker.report(context, e);
                }
            }
        }).start();
    }

    /**
     * 先写入临时文件，下载完整后再改名为 target
     */
    static void fetch(String url, File target, DownloadCallback callback) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        // The result is ignored; if the directory cannot be made, the FileOutputStream below fails
        // and the error comes out as an IOException.
        target.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            ResponseBody body = response.body();
            // This is -1 when the server sends no length.
            long total = body.contentLength();
            long downloaded = 0;
            long reportedPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // Reports only when the whole percentage changes. For example, with total
                    // 100000 and 8192-byte reads the calls come at 8%, 16%, 24% and so on. The
                    // downloaded < total test skips the final 100% step here, and it stops a total
                    // of 0 or -1 from reaching the division, so a download of unknown length gets
                    // no progress calls.
                    if (callback != null && downloaded < total && downloaded * 100 / total != reportedPercent) {
                        reportedPercent = downloaded * 100 / total;
                        callback.onProgress(downloaded, total, false);
                    }
                }
            }
            // The rename happens only after the stream has closed, so the target never holds a
            // partial file.
            if (!tmp.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
            if (callback != null) {
                // The final call passes downloaded as the total, so it is correct even when the
                // length was unknown.
                callback.onProgress(downloaded, downloaded, true);
            }
        } finally {
            // After a successful rename tmp no longer exists; after any failure this removes the
            // partial file.
            tmp.delete();
        }
    }
}
