/*
 * Progress listener for ApkDownloader.fetch: done is true only on the final call, where total
 * equals downloaded.
 */
package unnamed;

public abstract class DownloadCallback {
    protected abstract void onProgress(long downloaded, long total, boolean done);
}
