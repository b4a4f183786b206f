package app.download;

import com.lanterel.api.W18DLToolCallbackListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues download tasks and forwards their state changes to the callback listener.
 */
public class DownloadManager implements DownloadListener {

	private static String TAG = "XFDLTool";

    private List<DownloadTask> taskList = Collections.synchronizedList(new LinkedList<DownloadTask>());
    private W18DLToolCallbackListener callbackListener = null;
    private DownloadTask currentTask = null;
    /**
     * One worker thread, so queued tasks run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newScheduledThreadPool(1);

    // --- DownloadListener callback dispatch ---

    @Override
    public void onStateChanged(int state, DownloadTask task) {
        // Runs on the worker thread, so callbackListener is invoked there too. Unknown codes are
        // ignored.
        switch (state) {
            case 103: // start
                this.notifyStart(task);
                break;
            case 104: // progress
                this.notifyProgress(task);
                break;
            case 105: // speed
                this.notifySpeed(task);
                break;
            case 100: // success
                this.notifySuccess(task);
                break;
            case 102: // fail
                this.notifyFailed(task);
                break;
            case 101: // cancel
                this.notifyCancelled(task);
                break;
            default:
                break;
        }
    }

    private void notifyStart(DownloadTask task) {
        DebugLog.log(TAG, "callbackDLStart() DL_NAME = " + task.getDlFile().getName());
        // Only the task that last reported start is tracked. That is the one exitDownload
        // cancels.
        currentTask = task;
        if (callbackListener != null) {
            callbackListener.downloadStartRtn(task.getDlFile().getName());
        }
    }

    private void notifyProgress(DownloadTask task) {
        DebugLog.log(TAG, "callbackDLProgress() DL_NAME = " + task.getDlFile().getName() + " progress = " + task.getDlFile().getProgress());
        if (callbackListener != null) {
            callbackListener.downloadProgressRtn(task.getDlFile().getName(), /* 下载百分比进度 0~1 */ task.getDlFile().getProgress());
        }
    }

    private void notifySpeed(DownloadTask task) {
        DebugLog.log(TAG, "callbackDLSpeed() DL_NAME = " + task.getDlFile().getName() + " speed = " + task.getDlFile().getSpeed());
        if (callbackListener != null) {
            callbackListener.downloadSpeedRtn(task.getDlFile().getName(),/* 下载速度 */ task.getDlFile().getSpeed());
        }
    }

    private void notifySuccess(DownloadTask task) {
        DebugLog.log(TAG, "callbackDLSuccess() DL_NAME = " + task.getDlFile().getName());
        currentTask = null;
        synchronized (taskList) {
            // Removing the task on every end state lets a file with the same name be queued again.
            taskList.remove(task);
            if (callbackListener != null) {
                callbackListener.downloadSuccessRtn(task.getDlFile().getName());
            }
        }
    }

    private void notifyFailed(DownloadTask task) {
        DebugLog.log(TAG, "callbackDLFail() DL_NAME = " + task.getDlFile().getName());
        currentTask = null;
        synchronized (taskList) {
            taskList.remove(task);
            DebugLog.log(TAG, "callbackDLFail()000 DL_NAME = " + task.getDlFile().getName());
            if (callbackListener != null) {
                DebugLog.log(TAG, "callbackDLFail()111 DL_NAME = " + task.getDlFile().getName());
                callbackListener.downloadFailRtn(task.getDlFile().getName());
                DebugLog.log(TAG, "callbackDLFail()222 DL_NAME = " + task.getDlFile().getName());
            }
        }
    }

    private void notifyCancelled(DownloadTask task) {
        DebugLog.log(TAG, "callbackDLCancel() DL_NAME = " + task.getDlFile().getName());
        currentTask = null;
        synchronized (taskList) {
            taskList.remove(task);
            if (callbackListener != null) {
                callbackListener.downloadCancelRtn(task.getDlFile().getName());
            }
        }
    }

    // --- Public API ---

    public void setCallbackListener(W18DLToolCallbackListener listener) {
        callbackListener = listener;
    }

    public void downloadFromParams(String dlName, String dlURL, String dlPath) {
        DownloadFile dlFile = new DownloadFile(dlName, dlURL, dlPath);
        downloadFile(dlFile);
    }

    public void downloadFile(DownloadFile dlFile) {
        DebugLog.log(TAG, "downloadFile() dlFile.DL_NAME = " + dlFile.getName());

        // Duplicates are matched by name alone. A request with the same name but another dir or
        // URL is logged and dropped. The check and the add share one lock, so two callers cannot
        // both queue the same name.
        synchronized (taskList) {
            if (!isDownloading(dlFile)) {
                DownloadTask task = new DownloadTask(dlFile, this);
                taskList.add(task);

                // exitDownload clears the executor, so the next download creates a new
                // single-thread pool.
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(1);
                }
                executor.submit(task);
            } else {
                DebugLog.log(TAG, "downloadFile() dlFile.DL_NAME = " + dlFile.getName() + " EXIST!");
            }
        }
    }

    public void exitDownload() {
        DebugLog.log(TAG, "exitDownload()");
        if (currentTask != null) {
            currentTask.cancel();
        }

        // shut down and drop the executor to release resources
        if (executor != null) {
            // shutdownNow interrupts the running thread and discards tasks not yet started.
            // Discarded tasks get no callback, so they are dropped from taskList here and their
            // names can be queued again; the cancelled task reports its own end.
            executor.shutdownNow();
            executor = null;
            taskList.retainAll(Collections.singletonList(currentTask));
        }
    }

    // --- Private helpers ---

    private boolean isDownloading(DownloadFile dlFile) {
        // Called with taskList locked, so the walk below sees no concurrent removal. An empty
        // list means nothing is queued or running.
        int count = taskList.size();
        if (count <= 0)
            return false;

        boolean bFound = false;

        for (int i = 0; i < count; i++) {
            DownloadTask dlRunnable = taskList.get(i);
            if (dlFile.getName().equals(dlRunnable.getDlFile().getName())) {
                bFound = true;
                break;
            }
        }
        return bFound;
    }
}
