/*
 * Cache files live in cacheDir/video, each named by the MD5 hex of its URL. The caching set allows
 * only one download thread per URL.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频缓存：有完整的本地副本时返回其路径，否则返回原 url 并在后台缓存
 */
public class VideoProxy {
    private final Context context;
    private final File dir;
    private final Set<String> caching = Collections.synchronizedSet(new HashSet<String>());

    public VideoProxy(Context context) {
        this.context = context;
        this.dir = new File(context.getCacheDir(), "video");
    }

    public String getLocalUrl(final String url) {
        // Every URL maps to a 32-character hex name, so query strings and slashes never reach the
        // file system.
        final File file = new File(dir, AppUtils.md5(url.getBytes()));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        // add returns false when a download for this URL has already started in this process, so
        // repeated calls start no second thread.
        if (caching.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApkDownloader.fetch(url, file, null);
                    } catch (IOException e) {
                        // The URL is removed only on failure, so a later call retries. After a
                        // success the file exists, and the check above returns first.
                        caching.remove(url);
                        EventTracker.report(context, e);
                    }
                }
            }).start();
        }
        // This time the caller streams the remote URL. Once fetch has renamed the finished file
        // into place, later calls get the local path. Because only complete files are renamed, an
        // existing file is never partial.
        return url;
    }
}
