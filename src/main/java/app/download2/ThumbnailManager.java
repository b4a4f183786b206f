/*
 * Runs thumbnail and file-size tasks on a pool with ten core threads. At most 20 tasks are tracked
 * at once, and a request for a name and size already tracked is refused. A finished task is added
 * to an in-memory list and appended as one text line to xf.cache under rootPath/cache, and that
 * file is read back at construction. The shared listener takes each task out of runningTasks when
 * it is done, replaced or cancelled. Done and replaced results are broadcast as JSON through the
 * controller. The monitor of runningTasks is the one lock shared by the add methods, isRunning,
 * isQueueFull and shutdown.
 */
package app.download2;

import app.config.DeviceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailManager {
    /**
     * Created in the constructor and set to null by shutdown; each add method creates a new pool
     * if it finds null, so the manager can be used again after shutdown.
     */
    private ExecutorService executor;
    /**
     * Holds tasks from submission until the listener removes them, so it counts tasks waiting in
     * the executor queue as well as those running. Its monitor also guards the check-then-add
     * sequences and the iterations below.
     */
    private List<ThumbnailTask> runningTasks;
    private DeviceController controller;
    private File cacheFile;
    private String cacheDir;
    /**
     * Filled from xf.cache, or started empty when the file is new; findTask searches it.
     */
    private List<ThumbnailTask> finishedTasks;
    public ThumbnailManager(DeviceController controller) {
        Logger.log("XFExtTool");
        this.controller = controller;
        // A synchronized list makes only single calls atomic, which is why every scan and compound
        // check below also locks on this list.
        runningTasks = Collections.synchronizedList(new LinkedList<>());
        executor = Executors.newScheduledThreadPool(10);
        cacheDir = controller.rootPath + File.separator + "cache";

        File targetFile = new File(cacheDir);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }
        // An existing file is loaded into finishedTasks; a new empty file starts an empty list.
        cacheFile = new File(cacheDir + File.separator + "xf.cache");
        if(!cacheFile.exists()){
            try {
                cacheFile.createNewFile();
                finishedTasks = Collections.synchronizedList(new LinkedList<>());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            loadRecords();
        }
    }

    /**
     * Each task is given this callback. All three paths remove the task from runningTasks, which
     * frees a place under the limit of 20.
     */
    private ThumbnailListener listener = new ThumbnailListener() {
        @Override
        public void onTaskDone(ThumbnailTask task) {
            // A completed task is kept in memory, written to the cache file and broadcast before
            // its place is freed.
            finishedTasks.add(task);
            appendRecord(task);
            notifyTaskDone(task);
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        }
        @Override
        public void onTaskReplaced(ThumbnailTask task, ThumbnailTask record) {
            // The broadcast carries record rather than task, and nothing is added to finishedTasks
            // or to the cache file.
            notifyTaskDone(record);
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        }

        @Override
        public void onTaskCancelled(ThumbnailTask task) {
            // A cancelled task is neither recorded nor broadcast.
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        }
    };

    private void notifyTaskDone(ThumbnailTask task) {
        controller.broadcastJson(task.toJson());
    }

    /**
     * Opens the file in append mode for each record and writes one line in UTF-8. The trailing tab
     * ends up in the last field and is removed by trim() in loadRecords.
     */
    private void appendRecord(ThumbnailTask task) {
        String str = task.toRecordString() + "\t\n";
        try {
            FileOutputStream fout = new FileOutputStream(cacheFile, true);
            fout.write(str.toString().getBytes("utf-8"));
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the records to the list already in memory rather than replacing it.
     */
    private void loadRecords() {
        if (finishedTasks == null) {
            finishedTasks = Collections.synchronizedList(new LinkedList<>());
        }
        FileReader freader = null;
        try {
            freader = new FileReader(cacheFile.getPath());
            BufferedReader br = new BufferedReader(freader);
            String line;
            while ((line = br.readLine()) != null) {
                // Blank lines and lines shorter than 10 characters are skipped before splitting.
                if(line.trim().equals("")||line.length() < 10){
                    continue;
                }
                // each record holds five fields separated by ";;"; a line with fewer is skipped
                String[] sArr = line.split(";;");
                // Fields after the fifth are ignored. For example, "a;;b;;c;;d;;e" followed by a
                // tab gives five fields, and the last one trims to "e".
                if (sArr.length < 5) {
                    continue;
                }
                ThumbnailTask task = new ThumbnailTask(
                        sArr[0].trim(), sArr[1].trim(), sArr[2].trim(),
                        sArr[3].trim(), sArr[4].trim() );
                finishedTasks.add(task);
            }
            br.close();
            freader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (freader != null) {
                    freader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns -1 and deletes nothing while any task is tracked. Otherwise it deletes every entry
     * directly inside the cache directory, recreates an empty cache file and returns 0.
     * File.delete does not remove a directory that is not empty.
     */
    public int clearCache() {
        if (runningTasks.size() > 0) {
            Logger.log("XFExtTool", "extool is running can not clean cache now!");
            return -1;
        }
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        for(int i=0; i<files.length; i++){
            files[i].delete();
        }
        // The cache file was normally just deleted, so this takes the branch that creates a new
        // file. If the delete failed, the file's records are loaded again.
        cacheFile = new File(cacheDir + File.separator + "xf.cache");
        if(!cacheFile.exists()){
            try {
                cacheFile.createNewFile();
                finishedTasks = Collections.synchronizedList(new LinkedList<>());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            loadRecords();
        }
        return 0;
    }

    /**
     * Scans finishedTasks in order and returns the first task with the same name, width and
     * height, or null when none matches.
     */
    public ThumbnailTask findTask(ThumbnailTask task) {
        int size = finishedTasks.size();
        String thisName = task.getName();
        for (int i = 0; i < size; i++) {
            ThumbnailTask item = finishedTasks.get(i);
            if (item.getName().equals(thisName) && task.getWidth() == item.getWidth() && task.getHeight() == item.getHeight()) {
                return item;
            }
        }
        return null;
    }
    /**
     * The request is dropped without notice when 20 tasks are running. The full and running
     * checks and the add share one lock, so two callers cannot both start the same name and size
     * or pass the limit.
     */
    public void addSizedTask(int width, int height, String fileName, String url, String thumbUrl, String lowResUrl) {
        Logger.log("XFExtTool");
        synchronized (runningTasks) {
            if (isQueueFull()) {
                return;
            }
            if (!isRunning(fileName,width,height)){
                // Duplicates are keyed by name together with width and height, so the same file
                // may run at two different sizes.
                ThumbnailTask task = new ThumbnailTask(this, fileName, url, cacheDir, thumbUrl, lowResUrl);
                task.setSize(width, height);
                task.setCallback(listener);
                // New tasks go to the front of the list. This order does not affect execution
                // order, which the executor decides.
                runningTasks.add(0, task);
                // The executor is null only after shutdown.
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(10);
                }
                executor.submit(task);
            }else {
                Logger.log("XFExtTool",fileName + " exist in runnables");
            }
        }
    }
    public void addFileTask(String fileName, String url) {
        Logger.log("XFExtTool");
        synchronized (runningTasks) {
            if (isQueueFull()) {
                return;
            }
            // The duplicate check uses -1 by -1 as the size key, so it finds an earlier file task
            // only if that task reports those dimensions.
            if (!isRunning(fileName,-1,-1)){
                ThumbnailTask task = new ThumbnailTask(this, fileName, url, "", "", "");
                task.setSizeOnly(true);
                task.setCallback(listener);
                runningTasks.add(0, task);
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(10);
                }
                executor.submit(task);
            }else {
                Logger.log("XFExtTool",fileName + " exist in runnables");
            }
        }
    }
    public void addThumbTask(String fileName, String url, String thumbUrl, String lowResUrl) {
        Logger.log("XFExtTool");
        synchronized (runningTasks) {
            if (isQueueFull()) {
                return;
            }
            // No size is set on this task, so the 200 by 200 duplicate key matches only if
            // ThumbnailTask reports those dimensions by default.
            if (!isRunning(fileName,200, 200)) {
                ThumbnailTask task = new ThumbnailTask(this, fileName, url, cacheDir, thumbUrl, lowResUrl);
                task.setCallback(listener);
                runningTasks.add(0, task);
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(10);
                }
                executor.submit(task);
            } else {
                Logger.log("XFExtTool", fileName + " exist in runnables");
            }
        }
    }
    /**
     * Takes the lock itself; when called from an add method, which already holds it, the monitor
     * is simply re-entered.
     */
    public boolean isRunning(String fileName, int width, int height) {
        synchronized (runningTasks) {
            int size = runningTasks.size();
            for (int i = 0; i < size; i++) {
                ThumbnailTask task = runningTasks.get(i);
                if (task.getName().equals(fileName) && task.getHeight() == height && task.getWidth() == width) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * With ten core threads, tasks beyond ten wait in the executor queue but still count here; the
     * 21st request is dropped.
     */
    public boolean isQueueFull() {
        synchronized (runningTasks) {
            int max = 20;
            if (runningTasks.size() >= max) {
                Logger.log("XFExtTool", "isMaxRunnaleSize() ~~~~~~~~~~");
                return true;
            }
            return false;
        }
    }

    public int shutdown() {
        // Under the lock the add methods hold, so none of them submits to a nulled executor.
        synchronized (runningTasks) {
            if (executor != null) {
                // shutdownNow interrupts running tasks and discards queued ones. The cleared list
                // resets the limit, and later remove calls from listener callbacks return false on
                // the missing tasks. finishedTasks and the cache file are left as they are.
                executor.shutdownNow();
                executor = null;
            }
            if (runningTasks != null) {
                runningTasks.clear();
            }
        }
        return 0;
    }

}
