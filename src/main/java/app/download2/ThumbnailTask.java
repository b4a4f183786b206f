/*
 * Builds a fixed-size JPEG thumbnail for one named file inside a cache directory or, in size-only
 * mode, only measures the file. A task from the six-argument constructor is run as a Runnable. It
 * first asks its ThumbnailManager for an existing matching task, then checks its inputs and picks
 * a route. Names containing ".MP4" fall back from a downloaded preview image to a frame of a
 * low-resolution video and then to a frame of the full url. Other http urls are downloaded to a
 * temporary file and decoded, and other urls are decoded from the local path. Outcomes reach the
 * ThumbnailListener as onTaskReplaced, onTaskDone or onTaskCancelled, and name, size and cachePath
 * are then serialised by toJson or toRecordString.
 */
package app.download2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.Log;

import com.lanterel.api.W18Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailTask implements Runnable {
    private ThumbnailManager manager;
    private String name;
    private String url;
    /**
     * -1 until getFileSize runs; it can also stay -1 afterwards for an http url whose length the
     * server does not report.
     */
    private int size = -1;
    private String cacheDir;
    /**
     * Stays empty until a thumbnail is saved, so a size-only task reports an empty "thumburl" in
     * toJson.
     */
    private String cachePath = "";
    /**
     * Defaults of 200x200 are used both as the decode target and inside the cache file names, for
     * example "name+200x200".
     */
    private int width = 200;
    private int height = 200;
    private boolean sizeOnly = false;
    private ThumbnailListener callback;
    /**
     * For videos, a preview image tried before any frame extraction; for other http files, it
     * replaces url as the download source when it is non-empty.
     */
    private String thumbUrl;
    private String lowResUrl;


    /**
     * Restores a task from the five fields of toRecordString, in the same order: name, width,
     * height, size, cachePath. Integer.parseInt throws NumberFormatException on non-numeric text,
     * and manager and url stay null here.
     */
    public ThumbnailTask(String name, String width, String height, String size, String cachePath) {
        this.name = name;
        this.size = Integer.parseInt(size);
        this.cachePath = cachePath;
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
    }

    /**
     * Width and height keep their 200x200 defaults unless setSize is called before run.
     */
    public ThumbnailTask(ThumbnailManager manager, String name, String url, String cacheDir, String thumbUrl,
                         String lowResUrl) {
        this.manager = manager;
        this.name = name;
        this.url = url;
        this.cacheDir = cacheDir;
        this.thumbUrl = thumbUrl;
        this.lowResUrl = lowResUrl;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Must be called before run, because run builds both the temporary and the final file names
     * from these values.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCallback(ThumbnailListener callback) {
        this.callback = callback;
    }

    /**
     * Passes the new task together with the one the manager already holds, so the listener can
     * choose which to keep.
     */
    private void notifyDuplicate(ThumbnailTask task, ThumbnailTask record) {
        if (callback != null)
            callback.onTaskReplaced(task, record);
    }

    private void notifySuccess() {
        if (callback != null)
            callback.onTaskDone(this);
    }

    private void notifyFailed() {
        if (callback != null)
            callback.onTaskCancelled(this);
    }

    /**
     * For a size-only run the dimensions are set to -1, because it produces no image. A later
     * setSize would replace them.
     */
    public void setSizeOnly(boolean sizeOnly) {
        this.sizeOnly = sizeOnly;
        if (sizeOnly) {
            this.width = -1;
            this.height = -1;
        }
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    /**
     * "thumburl" carries cachePath, which is the saved thumbnail file once a route has succeeded.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", W18Global.W18_TYPE_REFRESH_FILE_THUMB);
            obj.put("name", name);
            obj.put("size", size);
            obj.put("thumburl", cachePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Example: name "a.jpg", 200x200, size 5120 and cachePath "/c/a.jpg+200x200" give
     * "a.jpg;;200;;200;;5120;;/c/a.jpg+200x200", which the five-string constructor reads back.
     */
    public String toRecordString() {
        String str = name + ";;" + width + ";;" + height + ";;" + size + ";;" + cachePath;
        Logger.log("XFExtRunnable", "toRecordStr:" + str);
        return str;
    }


    @Override
    public void run() {
        // The duplicate check runs before any validation, so a matching task is reported as
        // replaced even when this one has no name or url.
        ThumbnailTask old = manager.findTask(this);
        if (old != null) {
            Logger.log("XFExtRunnable", name + " extinfos exit in records");
            notifyDuplicate(this, old);
            return;
        }

        if (name == null || "".equals(name)) {
            Logger.log("XFExtRunnable", "name is null");
            notifyFailed();
            return;
        }

        if (url == null || "".equals(url)) {
            Logger.log("XFExtRunnable", "url is null");
            notifyFailed();
            return;
        }
        // A size-only run writes no files, so it needs no cache directory.
        if (!sizeOnly && (cacheDir == null || "".equals(cacheDir))) {
            Logger.log("XFExtRunnable", "path_dir_cache is null");
            notifyFailed();
            return;
        }

        // Matches ".MP4" anywhere in the name without regard to case, so "clip.mp4" and
        // "clip.Mp4.bak" both take the video route.
        boolean video = name.toUpperCase().contains(".MP4") ? true : false;

        // Success is reported even when getFileSize returns -1 or 0; the listener sees that value
        // in size.
        if (sizeOnly) {
            size = getFileSize();
            notifySuccess();
            return;
        }

        // Both output names are checked before anything is written. Example: cacheDir "/data/c"
        // with name "../x" resolves to "/data/x+200x200", which does not start with "/data/c/", so
        // the task is cancelled.
        if (!isInsideCacheDir(this.cacheDir + File.separator + this.name + "+" + this.width + "x" + this.height)
                || !isInsideCacheDir(this.cacheDir + File.separator + this.name + "_tmbtmp_" + this.width + "x"
                + this.height)) {
            Logger.log("XFExtRunnable", "name outside path_dir_cache:" + name);
            notifyFailed();
            return;
        }

        if (video) {
            Logger.log("XFExtRunnable", "rptest --- get video size start:" + name);
            size = getFileSize();
            Logger.log("XFExtRunnable", "rptest --- get size end:" + name);

            // A video whose size is unknown (-1) or zero is cancelled before any thumbnail source
            // is tried.
            if (size <= 0) {
                Log.e("XFExtRunnable", "thumbtest - 直接失败size小于等于0" + name);
                Logger.log("XFExtRunnable", "size <= 0");
                notifyFailed();
                return;
            }

            boolean thumbFromThumbUrl = false;
            boolean thumbFromLowResUrl = false;
            // Video sources are tried in order: download `thumbUrl`, then a frame from
            // `lowResUrl`, then a frame from the full `url`. Failures in the first two are only
            // logged and fall through, so only the last one cancels the task; a cache file that
            // cannot be opened for writing cancels it at once.
            if (!("".equals(this.thumbUrl)) || !("".equals(this.lowResUrl))) {
                if (this.thumbUrl != null && !("".equals(this.thumbUrl))) {
                    Log.e("XFExtRunnable", "thumbtest - 从缩略图获取缩略图开始" + name);
                    String tempPath = this.cacheDir + File.separator + this.name + "_tmbtmp_" + this.width + "x" + this.height;

                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fileOutputStream = null;
                    // Missing parent directories are created first, so that createNewFile below
                    // can succeed on a fresh cache directory.
                    File tempFile = new File(tempPath);
                    File parentFile = tempFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    try {
                        // The temporary file is recreated empty, so the append-mode stream below
                        // starts writing at offset 0 rather than after stale bytes.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile.createNewFile();

                        Logger.log("XFExtRunnable", "rptest --- get video thumburl start:" + name);

                        // 创建连接
                        conn = (HttpURLConnection) new URL(this.thumbUrl).openConnection();

                        fileOutputStream = new FileOutputStream(tempPath, true);// 文件输出流

                        // 下载位置
                        long startPos = 0;
                        // "bytes=0-" asks for the whole body, starting at the first byte.
                        String sProperty = "bytes=" + startPos + "-";
                        // 设置下载位置
                        conn.setRequestProperty("User-Agent", "NetFox");
                        conn.setRequestProperty("RANGE", sProperty);
                        // 设置连接超时
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);

                        is = conn.getInputStream();// 获得输入流

                        // 读取流并写入文件
                        byte[] buf = new byte[(1024 * 4)];

                        // 连接就绪,写入文件
                        if (buf.length <= 0) {// 若长度不大于零
                            Logger.log("XFExtRunnable", "new buf error！name:" + name);
                            Log.e("XFExtRunnable", "thumbtest -  从缩略图失败-长度小于0" + name);
                        } else {
                            int len;
                            Logger.log("XFExtRunnable", "rptest --- get video thumburl start:" + name + " 111111111");
                            // Copies until the stream ends, with no size limit; a timeout surfaces
                            // as an IOException and falls through to the next source.
                            while ((len = is.read(buf)) != -1)
                                fileOutputStream.write(buf, 0, len);

                            Logger.log("XFExtRunnable", "rptest --- get video thumburl start:" + name + " 2222222");

                            // Decodes the downloaded image from the temporary file and scales it
                            // to the task's width and height.
                            Bitmap cutBitmap = decodeThumbnail(tempPath, this.width, this.height);

                            if (cutBitmap == null) {
                                Logger.log("XFExtRunnable", "cutBitmap == null name:" + name);
                                Log.e("XFExtRunnable", "thumbtest -  从缩略图失败-转换缩略图失败" + name);
                            } else {
                                this.cachePath = this.cacheDir + File.separator + this.name + "+" + this.width + "x" +
                                        this.height;

                                if (!saveBitmap(cutBitmap, this.cachePath, false)) {
                                    notifyFailed();
                                    return;
                                }
                                // The temporary file is removed only on success; after a failure
                                // it stays until the next run recreates it.
                                tempFile.delete();
                                cutBitmap.recycle();
                                thumbFromThumbUrl = true;
                                Logger.log("XFExtRunnable", "rptest --- get video thumburl end:" + name);
                                notifySuccess();
                                Log.e("XFExtRunnable", "thumbtest -  从缩略图成功" + name);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("XFExtRunnable", "thumbtest -  从缩略图失败-exception" + name);
                    } finally {
                        if (conn != null) {
                            Log.e("XFExtRunnable", "run finally? --- " + name);
                            conn.disconnect();
                        }
                        // 关闭输入流
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            if (fileOutputStream != null) {// 若文件输出流还开着
                                fileOutputStream.flush();
                                fileOutputStream.close();// 关闭输出流
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Reached both when no preview URL was given and when the preview download or
                // decode failed.
                if (!thumbFromThumbUrl) {
                    if (this.lowResUrl != null && !("".equals(this.lowResUrl))) {
                        Log.e("XFExtRunnable", "thumbtest -  从小分辨率视频获取开始." + name);
                        // A frame is taken from the low-resolution video, either remote or local,
                        // so the full-size url does not have to be opened.
                        Bitmap cutBitmap = extractFrame(this.lowResUrl, this.width, this.height);
                        if (cutBitmap != null) {
                            this.cachePath = this.cacheDir + File.separator + this.name + "+" + this.width + "x" +
                                    this.height;

                            Logger.log("XFExtRunnable", "path_cache:" + cachePath);
                            if (!saveBitmap(cutBitmap, this.cachePath, false)) {
                                notifyFailed();
                                return;
                            }
                            cutBitmap.recycle();
                            Logger.log("XFExtRunnable", "success!");
                            thumbFromLowResUrl = true;
                            notifySuccess();
                            Logger.log("XFExtRunnable", "rptest --- get video thumb by sec video end name:" + name);
                            Log.e("XFExtRunnable", "thumbtest -  从小分辨率成功" + name);
                        } else {
                            Log.e("XFExtRunnable", "thumbtest -  从小分辨率失败--createvideothumbail nill!" + name);
                            Logger.log("XFExtRunnable", "createVideoThumbnail by secvideourl cutBitmap == null");
                        }
                    }
                }
            }

            // Last resort, which also covers a video with neither a preview nor a low-resolution
            // URL. Only this route cancels the task when it yields no frame.
            if (!thumbFromLowResUrl && !thumbFromThumbUrl) {
                Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有！！！ " + name);
                Bitmap cutBitmap = extractFrame(this.url, this.width, this.height);
                if (cutBitmap == null) {
                    Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有！！！ error cutbitmapnulll" + name);
                    Logger.log("XFExtRunnable", "cutBitmap == null");
                    notifyFailed();
                    return;
                }
                this.cachePath = this.cacheDir + File.separator + this.name + "+" + this.width + "x" + this
                        .height;

                Logger.log("XFExtRunnable", "path_cache:" + cachePath);
                if (!saveBitmap(cutBitmap, this.cachePath, false)) {
                    notifyFailed();
                    return;
                }
                cutBitmap.recycle();
                Logger.log("XFExtRunnable", "success!");
                notifySuccess();
                Logger.log("XFExtRunnable", "rptest --- get video thumb end name:" + name);
                Log.e("XFExtRunnable", "thumbtest - 总有视频  缩略图没有 小视频没有 - 最后也成功了！！！" + name);
            }


        } else {
            // A url is downloaded when it contains "http" anywhere; any other url is treated as a
            // local file path.
            if (video || this.url.contains("http")) {
                String tempPath = this.cacheDir + File.separator + this.name + "_tmbtmp_" + this.width + "x" + this.height;

                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                File tempFile = new File(tempPath);
                File parentFile = tempFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // Unlike the video route, a failure to create the temporary file cancels the task
                // at once.
                try {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFailed();
                    return;
                }
                // Measures the size through its own connection to url, even when thumbUrl is the
                // one downloaded below.
                size = getFileSize();
                try {
                    Logger.log("XFExtRunnable", "rptest --- get picture thumb start:" + name);
                    URL thumbSource;
                    // An empty or missing `thumbUrl` means the original `url` itself is
                    // downloaded and scaled.
                    if (this.thumbUrl == null || "".equals(this.thumbUrl)) {
                        thumbSource = new URL(this.url);
                        Logger.log("XFExtRunnable", "rptest --- get picture thumb start:" + name + " use url:" +
                                this.url);
                    } else {
                        thumbSource = new URL(this.thumbUrl);
                        Logger.log("XFExtRunnable", "rptest --- get picture thumb start:" + name + " use thumburl:" +
                                this.thumbUrl);
                    }
                    conn = (HttpURLConnection) thumbSource.openConnection();

                    fileOutputStream = new FileOutputStream(tempPath, true);// 文件输出流

                    // 下载位置
                    long startPos = 0;
                    String sProperty = "bytes=" + startPos + "-";
                    // 设置下载位置
                    conn.setRequestProperty("User-Agent", "NetFox");
                    conn.setRequestProperty("RANGE", sProperty);
                    // 设置连接超时
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    is = conn.getInputStream();// 获得输入流

                    // 读取流并写入文件
                    byte[] buf = new byte[(1024 * 4)];

                    // 连接就绪,写入文件
                    if (buf.length <= 0) {// 若长度不大于零
                        Logger.log("XFExtRunnable", "new buf error！");
                        notifyFailed();
                        return;
                    } else {
                        int len;
                        while ((len = is.read(buf)) != -1)
                            fileOutputStream.write(buf, 0, len);

                        // A null result means the downloaded bytes could not be decoded as an
                        // image, and that cancels the task.
                        Bitmap cutBitmap = decodeThumbnail(tempPath, this.width, this.height);
                        if (cutBitmap == null) {
                            Logger.log("XFExtRunnable", "cutBitmap == null");
                            notifyFailed();
                            return;
                        } else {
                            this.cachePath = this.cacheDir + File.separator + this.name + "+" + this.width + "x" +
                                    this.height;

                            if (!saveBitmap(cutBitmap, this.cachePath, false)) {
                                notifyFailed();
                                return;
                            }
                            tempFile.delete();
                            cutBitmap.recycle();
                            Logger.log("XFExtRunnable", "rptest --- get picture thumb end:" + name);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    notifyFailed();
                    return;
                } catch (SocketTimeoutException e) {
                    Logger.log("XFExtRunnable", "rptest --- time our exception:" + name);
                    e.printStackTrace();
                    notifyFailed();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFailed();
                    return;
                } finally {
                    if (conn != null) {
                        Log.e("XFExtRunnable", "run finally? --- " + name);
                        conn.disconnect();
                    }
                    // 关闭输入流
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fileOutputStream != null) {// 若文件输出流还开着
                            fileOutputStream.flush();
                            fileOutputStream.close();// 关闭输出流
                        }
                    } catch (IOException ignored) {
                    }
                }
            } else {
                Logger.log("XFExtRunnable", "local jpg --- url:" + url);
                // For a local file, size is the file length and is 0 when the path does not exist;
                // decoding then yields null and the task is cancelled.
                size = getFileSize();
                Bitmap cutBitmap = decodeThumbnail(this.url, this.width, this.height);
                if (cutBitmap == null) {
                    Logger.log("XFExtRunnable", "cutBitmap == null");
                    notifyFailed();
                    return;
                }
                this.cachePath = this.cacheDir + File.separator + this.name + "+" + this.width + "x" + this.height;
                if (!saveBitmap(cutBitmap, this.cachePath, false)) {
                    notifyFailed();
                    return;
                }
                cutBitmap.recycle();
            }

            // Reached only when the download or local branch returned nothing early, so success is
            // reported once per run.
            notifySuccess();
        }

    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Appending the separator keeps a sibling such as "/data/cache2" from matching the base
     * "/data/cache". An IOException counts as outside.
     */
    private boolean isInsideCacheDir(String path) {
        try {
            String base = new File(cacheDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Remote sources are opened through the header-map overload on API 14 and above, while local
     * paths are made absolute first. Any RuntimeException from the retriever leaves the bitmap
     * null, which callers treat as no frame. The retriever is released in every case.
     */
    private Bitmap extractFrame(String filepath, int width, int height) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {

            if (filepath.contains("http")) {
                if ((Build.VERSION.SDK_INT >= 14)) {
                    media.setDataSource(filepath, new HashMap<String, String>());
                } else {
                    media.setDataSource(filepath);
                }
            } else {

                filepath = new File(filepath).getAbsolutePath();
                media.setDataSource(filepath);
            }

            // Asks the retriever for a representative frame, since no time is given.
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException error) {
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }

        if (bitmap != null) {
            // Centre-crops to exactly width x height, and OPTIONS_RECYCLE_INPUT frees the
            // full-size frame.
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils
                    .OPTIONS_RECYCLE_INPUT);
        }

        return bitmap;
    }


    /**
     * Two passes: the first decodes only the bounds, and the second decodes with a sample size
     * taken from the smaller of the two integer ratios, so that both sides stay at least the
     * target size. Example: a 4000x3000 image for 200x200 gives ratios 20 and 15 and inSampleSize
     * 15, which BitmapFactory rounds down to 8, giving 500x375; extractThumbnail then centre-crops
     * that to 200x200. A source smaller than the target gives ratio 0, which becomes 1.
     */
    private Bitmap decodeThumbnail(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        int srcHeight = opts.outHeight;
        int srcWidth = opts.outWidth;
        int ratioWidth = srcWidth / w;
        int ratioHeight = srcHeight / h;
        int ratio = ratioWidth < ratioHeight ? ratioWidth : ratioHeight;
        opts.inSampleSize = ratio > 0 ? ratio : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Overwrites any existing file at `path`. JPEG at quality 100 is used unless `autofit` asks
     * for PNG, and every call here passes false. Returns false when the file cannot be opened.
     */
    private boolean saveBitmap(Bitmap bitmap, String path, boolean autofit) {
        File file = new File(path);
        File parentFile = file.getParentFile();
        // Creates the cache directory when it is missing, so the first saved thumbnail can be
        // written.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        // The old thumbnail is deleted before the new one is written, so a smaller output leaves
        // no trailing bytes from an earlier file.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        bitmap.compress(autofit ? Bitmap.CompressFormat.PNG :
                Bitmap.CompressFormat.JPEG, 100, fos);

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * A `url` containing "http" is sized from the response content length, which is -1 when the
     * server does not send one or does not answer within the 5 s timeouts. Otherwise it is the local file length, which is 0 when the file
     * does not exist.
     */
    private int getFileSize() {
        int size = -1;
        if (!url.contains("http")) {
            size = (int) new File(url).length();
        } else {
            HttpURLConnection con = null;
            try {
                // A malformed URL or an I/O error is only logged here, and the size then stays at
                // its initial -1.
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                size = con.getContentLength();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    Log.e("XFExtRunnable", "run finally file size? --- " + name);
                    con.disconnect();
                }
            }
        }

        Logger.log("XFExtRunnable", "name: " + name + " size:" + size);
        return size;
    }

    /**
     * The labels match the log tag and the field names used in the log messages in run.
     */
    @Override
    public String toString() {
        return "XFExtRunnable{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", size=" + size +
                ", path_dir_cache='" + cacheDir + '\'' +
                ", path_cache='" + cachePath + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
