package app.config;

import app.device.DeviceSettings;
import app.download.DownloadManager;
import app.download2.ThumbnailManager;
import app.file.pool.FileDataPool;

import com.lanterel.api.W18DLToolCallbackListener;
import com.lanterel.api.W18Global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK core behind W18DVToolApi: finds the camera, holds the connection's parts, watches the
 * camera's status, shows its preview frames and reports to the app as W18RTNMSG broadcasts.
 * Every request is a CameraProtocol GET, made on a worker thread.
 */
public class DeviceController {
    private static final DeviceController instance = new DeviceController();

    public volatile DeviceConfig devConfig;
    public volatile Device device;
    public volatile DeviceSettings deviceSettings;
    public volatile FileDataPool filePool;
    public DownloadManager downloadManager;
    public ThumbnailManager thumbnailManager;
    public String rootPath;

    final ExecutorService pool = Executors.newCachedThreadPool();
    private Context context;
    private ImageView videoView;
    /** The running preview loop's token; null when not streaming. */
    private volatile Object stream;
    private volatile Bitmap frame;
    private int shotWidth = 100;
    private int shotHeight = 100;

    private DeviceController() {
    }

    public static DeviceController getInstance() {
        return instance;
    }

    public void initWithApplication(Application app) {
        init(app);
    }

    public void initWithActivity(Activity activity) {
        init(activity.getApplicationContext());
    }

    private void init(Context ctx) {
        context = ctx;
        rootPath = ctx.getFilesDir() + "/W18";
        downloadManager = new DownloadManager();
        thumbnailManager = new ThumbnailManager(this);
    }

    public void setCallbackListener(W18DLToolCallbackListener listener) {
        downloadManager.setCallbackListener(listener);
    }

    /**
     * Asks for the camera's info at AppConfig.cameraUrl, then at cameraUrlV3; the one that answers
     * is the camera. Broadcasts 53000 when connected, 52993 when neither answers.
     */
    public void searchDevice() {
        pool.execute(() -> {
            for (String base : new String[]{AppConfig.cameraUrl, AppConfig.cameraUrlV3}) {
                JSONObject info = getJson(cmdUrl(base, CameraProtocol.OP_INFO));
                if (info != null) {
                    connect(base, info);
                    return;
                }
            }
            broadcast(W18Global.W18_TYPE_SEARCH_OVERTIME);
        });
    }

    private void connect(String base, JSONObject info) {
        devConfig = new DeviceConfig(info, rootPath);
        Device dev = new Device(this, base);
        filePool = new FileDataPool(this);
        filePool.reset();
        if (thumbnailManager == null) {
            thumbnailManager = new ThumbnailManager(this);
        }
        devConfig.fetch(base);
        deviceSettings = new DeviceSettings(this);
        deviceSettings.init();
        JSONObject status = getJson(cmdUrl(base, CameraProtocol.OP_STATUS));
        if (status != null) {
            dev.status = status;
        }
        device = dev;
        pool.execute(() -> {
            // three missed reads in a row mean the camera is gone
            for (int missed = 0; device == dev; ) {
                pause(1000);
                missed = refresh(dev, false) ? 0 : missed + 1;
                if (missed == 3 && device == dev) {
                    deInitNet();
                }
            }
        });
        broadcast(W18Global.W18_TYPE_UPDATE_DEVICE_STATUS);
    }

    /**
     * Reads the status of dev; while dev is the connected camera, broadcasts 53000 (always, or
     * when anything changed), 49162 (card in or out, or its size), 49165 (card full), 49164
     * (battery asked) and 53249 (a new tip). False when the camera does not answer.
     */
    synchronized boolean refresh(Device dev, boolean always) {
        JSONObject now = getJson(cmdUrl(dev.base, CameraProtocol.OP_STATUS));
        if (now == null) {
            return false;
        }
        JSONObject last = dev.status;
        dev.status = now;
        if (device != dev) {
            return true;
        }
        if (always || !now.toString().equals(last.toString())) {
            broadcast(W18Global.W18_TYPE_UPDATE_DEVICE_STATUS);
        }
        int sdState = now.optInt("sdState");
        boolean out = sdState == W18Global.W18_SDCARD_STATE_SD_UMOUNT;
        if (out != (last.optInt("sdState") == W18Global.W18_SDCARD_STATE_SD_UMOUNT) || now.optLong("tfTotal") != last.optLong("tfTotal")) {
            broadcast(W18Global.W18_TYPE_UPDATE_TFCARD_STATUS);
        }
        if (sdState == W18Global.W18_SDCARD_STATE_SD_DISK_FULL && last.optInt("sdState") != sdState) {
            broadcast(W18Global.W18_TYPE_TFCARD_FULL);
        }
        if (dev.batteryAsked) {
            dev.batteryAsked = false;
            broadcast(W18Global.W18_TYPE_GET_BATTERY, "battery", now.optInt("battery", -2));
        }
        int tip = now.optInt("tip");
        if (tip != 0 && tip != last.optInt("tip")) {
            broadcast(W18Global.W18_TYPE_DY_NOTIFY_TIPS, W18Global.W18_JSON_TAG_DY_TIPS_0_CODE, tip,
                    W18Global.W18_JSON_TAG_DY_TIPS_1_TIPS, now.optString("tipText"));
        }
        return true;
    }

    public boolean isDeviceReady() {
        return device != null;
    }

    public void deInitNet() {
        stream = null;
        frame = null;
        device = null;
        devConfig = null;
        filePool = null;
        deviceSettings = null;
        broadcast(W18Global.W18_TYPE_CONNECT_DEV_LOST);
    }

    public int initVideoView(Context ctx, RelativeLayout container, int width, int height) {
        return initVideoViewCrop(ctx, container, 0, 0, width, height);
    }

    /**
     * Puts the preview view under the container's other children, at that size and margins.
     */
    public int initVideoViewCrop(Context ctx, RelativeLayout container, int left, int top, int width, int height) {
        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView = new ImageView(ctx);
        videoView.setScaleType(ImageView.ScaleType.FIT_XY);
        videoView.setImageBitmap(frame);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        container.addView(videoView, 0, params);
        return 0;
    }

    /**
     * Starts showing the camera's preview frames (about five a second); 53266 on the first one.
     */
    public int startVideoStream() {
        if (device == null) {
            return W18Global.W18_RTN_CODE_DEV_NOTCONNECT;
        }
        if (videoView == null) {
            return W18Global.W18_RTN_CODE_VIDEOVIEW_NOTINIT;
        }
        if (stream != null) {
            return W18Global.W18_RTN_CODE_VIDEO_IS_STREAMING;
        }
        Object token = new Object();
        stream = token;
        pool.execute(() -> {
            boolean first = true;
            while (stream == token) {
                Bitmap bitmap = fetchFrame();
                if (bitmap != null && stream == token) {
                    frame = bitmap;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (videoView != null) {
                            videoView.setImageBitmap(bitmap);
                        }
                    });
                    if (first) {
                        first = false;
                        broadcast(W18Global.W18_TYPE_VIDEOFRAME_SHOW);
                    }
                }
                pause(200);
            }
        });
        return 0;
    }

    public int stopVideoStream() {
        if (stream == null) {
            return W18Global.W18_RTN_CODE_VIDEO_NOT_STREAMING;
        }
        stream = null;
        return 0;
    }

    public int setShotCutSize(int width, int height) {
        shotWidth = width;
        shotHeight = height;
        return 0;
    }

    public int setVideoSize(int width, int height) {
        if (videoView == null) {
            return W18Global.W18_RTN_CODE_VIDEOVIEW_NOTINIT;
        }
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = width;
        params.height = height;
        videoView.setLayoutParams(params);
        return 0;
    }

    /**
     * Saves the shown frame (or a freshly fetched one) at snapshot size as rootPath/shotcut.jpg and
     * broadcasts 49161 with its path; -1 when there is no frame.
     */
    public int getShotCut() {
        return call(() -> {
            Bitmap bitmap = stream != null ? frame : null;
            if (bitmap == null) {
                bitmap = fetchFrame();
            }
            if (bitmap == null) {
                return W18Global.W18_RTN_CODE_FAIL;
            }
            String path = rootPath + "/shotcut.jpg";
            FileOutputStream out = new FileOutputStream(path);
            Bitmap.createScaledBitmap(bitmap, shotWidth, shotHeight, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            broadcast(W18Global.W18_TYPE_SHOTCUT, W18Global.W18_JSON_TAG_SHOTCUT_0_PATH, path);
            return 0;
        });
    }

    private Bitmap fetchFrame() {
        Device dev = device;
        byte[] data = dev == null ? null : fetch(dev.base + CameraProtocol.PREVIEW);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public int refreshFileData() {
        FileDataPool loader = filePool;
        return loader == null ? W18Global.W18_RTN_CODE_DEV_NOTCONNECT : loader.reset();
    }

    /**
     * Reads the status now on a worker thread and broadcasts 53000.
     */
    public int refreshCtrlParams() {
        Device dev = device;
        if (dev == null) {
            return W18Global.W18_RTN_CODE_DEV_NOTCONNECT;
        }
        pool.execute(() -> refresh(dev, true));
        return 0;
    }

    public int deleteDevFile(String name) {
        Device dev = device;
        return dev == null ? W18Global.W18_RTN_CODE_DEV_NOTCONNECT : dev.send(CameraProtocol.OP_DELETE, "name", name);
    }

    /**
     * Asks the camera for the thumbnail of the file at path and hands it to filePool.
     */
    public void requestThumb(String path) {
        Device dev = device;
        FileDataPool loader = filePool;
        if (dev == null || loader == null) {
            return;
        }
        pool.execute(() -> {
            JSONObject answer = getJson(cmdUrl(dev.base, CameraProtocol.OP_THUMB, "path", path));
            if (answer != null && answer.optInt("rc", -1) == 0) {
                loader.putThumb(path.substring(path.lastIndexOf('/') + 1), answer.optString("thumb"));
            }
        });
    }

    /** The file database synced. */
    public void notifyFileSysRefreshed() {
        broadcast(W18Global.W18_TYPE_REFRESH_FILE_SYS_SUCCESS);
    }

    /** The file database sync failed. */
    public void notifyFileSysRefreshFailed() {
        broadcast(W18Global.W18_TYPE_REFRESH_FILE_SYS_FAIL);
    }

    /** The settings were loaded. */
    public void notifySetSysRefreshed() {
        broadcast(W18Global.W18_TYPE_REFRESH_SET_SYS_SUCCESS);
    }

    /**
     * Sends the W18RTNMSG broadcast with rtnMsg json (a JSON object text), to this app only, from
     * the main thread: a screen that asked for it while starting has registered its receiver by then.
     */
    public void broadcastJson(String json) {
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(new Intent(W18Global.W18_BROADCAST_TAG_ACTION)
                .putExtra(W18Global.W18_BROADCAST_TAG_RTNMSG, json).setPackage(context.getPackageName())));
    }

    /**
     * Broadcasts {"type": type} plus the given key, value pairs.
     */
    void broadcast(int type, Object... keyValues) {
        try {
            JSONObject json = new JSONObject().put(W18Global.W18_JSON_TYPE, type);
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            broadcastJson(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs task on a worker thread and waits for its result (-1 if it throws).
     */
    int call(Callable<Integer> task) {
        try {
            return pool.submit(task).get();
        } catch (Exception e) {
            return W18Global.W18_RTN_CODE_FAIL;
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * {base}/cgi/cmd?op=OP&key=value..., values URL-encoded.
     */
    static String cmdUrl(String base, String op, String... params) {
        StringBuilder url = new StringBuilder(base).append(CameraProtocol.CMD).append(op);
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(Uri.encode(params[i + 1]));
        }
        return url.toString();
    }

    /**
     * GETs url; the body, or null on any failure.
     */
    static byte[] fetch(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(2000);
            con.setReadTimeout(4000);
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    static JSONObject getJson(String url) {
        byte[] body = fetch(url);
        try {
            return body == null ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    static boolean getFile(String url, String path) {
        byte[] body = fetch(url);
        if (body == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(body);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
