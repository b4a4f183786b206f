package app.download2;

/**
 * Reports how a ThumbnailTask ended: finished, replaced by another task, or cancelled.
 */
public interface DownloadListener {
    void onTaskDone(ThumbnailTask task);
    void onTaskReplaced(ThumbnailTask oldTask, ThumbnailTask newTask);
    void onTaskCancelled(ThumbnailTask task);
}
