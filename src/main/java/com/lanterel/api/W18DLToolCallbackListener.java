package com.lanterel.api;

/**
 * Download events, called on the download thread with the file name.
 */
public interface W18DLToolCallbackListener {
    void downloadStartRtn(String file);

    /**
     * progress is 0..1.
     */
    void downloadProgressRtn(String file, float progress);

    /**
     * speed is bytes per second.
     */
    void downloadSpeedRtn(String file, long speed);

    void downloadSuccessRtn(String file);

    void downloadFailRtn(String file);

    void downloadCancelRtn(String file);
}
