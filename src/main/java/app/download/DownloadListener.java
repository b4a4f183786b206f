package app.download;

/**
 * Callback interface for download state changes.
 */
public interface DownloadListener {
    /**
     * state is 100 success, 101 cancel, 102 fail, 103 start, 104 progress or 105 speed. Calls come
     * from the download thread.
     */
    void onStateChanged(int state, DownloadTask task);
}
