package app.download2;

/**
 * Reports how a ThumbnailTask ended: finished, answered by an earlier finished record, or
 * cancelled.
 */
public interface ThumbnailListener {
    void onTaskDone(ThumbnailTask task);
    void onTaskReplaced(ThumbnailTask task, ThumbnailTask record);
    void onTaskCancelled(ThumbnailTask task);
}
