/*
 * Copies the shipped camera tree into a temp folder, reads each setting's default index and option
 * count from the config file's bracketed sections, seeds the card with 47 dated placeholder files,
 * and writes an SQLite media table from the card, rebuilding it after captures, finished
 * recordings, deletions and formats. One HTTP handler routes requests: /stub changes state, the
 * command path runs an op, the preview path alternates two frames, and other paths serve files
 * with optional byte ranges and throttling. The methods that touch shared state are synchronized
 * on the instance. Call start before port, baseUrl or stop, and stop deletes the temp tree.
 */
package camera.stub;

import static app.config.CameraProtocol.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the Wi-Fi camera (the device is not rebuilt): it answers the requests of
 * app.config.CameraProtocol on 127.0.0.1 from state kept in memory, and serves a temp copy of the
 * camera's file system shipped in stubs/camera (card files made from its placeholders, and a media
 * database it builds itself). Alone: see README. A person changes its state with
 * GET /stub?silent=0|1&amp;sdState=N&amp;tip=N&amp;tipText=..&amp;battery=N&amp;rate=N (answers the status).
 */
public class CameraStandIn {
    /** The shipped file system: property dv2.stub.dir, default stubs/camera (from the repo root). */
    static final File SHIPPED = new File(System.getProperty("dv2.stub.dir", "stubs/camera"));

    private final String devType;
    private final boolean v3;
    private final File root, card, db;
    private final Map<String, Integer> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    private boolean silent;
    private int workState = 3, sdState, battery = 80, mark, tip, seq = 1, frame, rate;
    private String tipText = "", deviceId = "000001", unitName = "Unit 1", policeNum = "P0001";
    private String ssid = "", password = "", url = "";
    private long startedAt, clockOffset, otherData = 12L << 30;

    private CameraStandIn(String devType) throws IOException {
        this.devType = devType;
        v3 = "V3".equals(devType);
        root = Files.createTempDirectory("camera-stand-in").toFile();
        copyTree(SHIPPED, root);
        card = new File(root, CARD);
        delete(new File(card, "DCIM"));
        db = new File(root, v3 ? "data/sunxi.db" : "tmp/data/.data/sqlite/sunxi.db");
        String tag = null;
        for (String l : Files.readAllLines(new File(root, CFG_FILE).toPath())) {
            l = l.trim();
            if (l.startsWith("[")) tag = l.substring(1, l.length() - 1);
            else if (l.startsWith("current=")) defaults.put(tag, Integer.parseInt(l.substring(8)));
            else if (l.startsWith("count=")) counts.put(tag, Integer.parseInt(l.substring(6)));
        }
        values.putAll(defaults);
        // 24 videos (the last one locked), 20 photos, 3 sounds, as a dash cam names them
        long t = time("2024_0101_080000");
        for (int i = 1; i <= 47; i++) {
            int s = i <= 24 ? (i - 1) * 180 : i <= 44 ? 7200 + (i - 25) * 60 : 10800 + (i - 45) * 300;
            add(name(t + s * 1000L, i < 24 ? ".mp4" : i == 24 ? "_IMP.mp4" : i <= 44 ? ".jpg" : ".aac"));
        }
        rebuildDb();
    }

    /** Starts it on 127.0.0.1 at port (0: a free port); devType "V316" or "V3". */
    public static CameraStandIn start(int port, String devType) throws IOException {
        CameraStandIn s = new CameraStandIn(devType);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "camera-stand-in");
            th.setDaemon(true);
            return th;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        delete(root);
    }

    /** Silent: answers nothing but /stub (connections drop), as if the camera vanished. */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized void setSdState(int sdState) {
        this.sdState = sdState;
    }

    public synchronized void setTip(int code, String text) {
        tip = code;
        tipText = text;
    }

    public synchronized void setBattery(int battery) {
        this.battery = battery;
    }

    /** Card files go out at about bytesPerSecond (0: at once), as over a slow Wi-Fi. */
    public synchronized void setRate(int bytesPerSecond) {
        rate = bytesPerSecond;
    }

    /** The answer to op=status (values: setting tag -> current index), plus time (yyyyMMddHHmmss). */
    public synchronized JSONObject status() {
        List<File> m = media();
        long used = otherData;
        for (File f : m) used += f.length();
        long total = sdState == 1 ? 0 : 32L << 30, left = sdState == 1 || sdState == 3 ? 0 : total - used;
        return json("rc", 0, "workState", workState, "sdState", sdState, "tfTotal", total, "tfLeft", left,
                "remainVideo", (int) (left / (2000000 >> values.get("video_resolution"))),
                "remainPic", (int) (left / (4000000 >> values.get("photo_resolution"))),
                "fileCount", sdState == 1 ? 0 : m.size(),
                "countingTime", workState == 0 || workState == 2 ? (int) ((System.currentTimeMillis() - startedAt) / 1000) : 0,
                "battery", battery, "mark", mark, "tip", tip, "tipText", tipText, "deviceId", deviceId,
                "unitName", unitName, "policeNum", policeNum, "ssid", ssid, "password", password, "url", url,
                "time", new SimpleDateFormat("yyyyMMddHHmmss").format(now()), "values", new JSONObject(values));
    }

    private void handle(HttpExchange ex) {
        try {
            String p = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            if (p.equals("/stub")) {
                control(q);
                send(ex, status());
            } else if (isSilent()) {
                return;
            } else if (p.equals(CMD.substring(0, CMD.indexOf('?')))) {
                JSONObject r;
                try {
                    r = command(q);
                } catch (Exception e) {
                    r = json("rc", -1);
                }
                send(ex, r);
            } else if (p.equals(PREVIEW)) {
                file(ex, new File(root, frame++ % 2 == 0 ? "preview.jpg" : "preview2.jpg"), 0);
            } else if (p.startsWith(MEDIA + "/")) {
                file(ex, new File(card, p.substring(MEDIA.length())), rate());
            } else {
                file(ex, new File(root, p), 0);
            }
        } catch (Exception e) {
            // the client went away mid-answer
        } finally {
            ex.close();
        }
    }

    private synchronized int rate() {
        return rate;
    }

    private synchronized boolean isSilent() {
        return silent;
    }

    private synchronized void control(Map<String, String> q) {
        if (q.containsKey("silent")) silent = !"0".equals(q.get("silent"));
        if (q.containsKey("sdState")) sdState = Integer.parseInt(q.get("sdState"));
        if (q.containsKey("tip")) setTip(Integer.parseInt(q.get("tip")), q.getOrDefault("tipText", ""));
        if (q.containsKey("battery")) battery = Integer.parseInt(q.get("battery"));
        if (q.containsKey("rate")) rate = Integer.parseInt(q.get("rate"));
    }

    private synchronized JSONObject command(Map<String, String> q) throws Exception {
        String v = q.getOrDefault("value", "");
        int rc = 0;
        switch (q.getOrDefault("op", "")) {
            case OP_INFO:
                return json("rc", 0, "devType", devType, "producttype", v3 ? "CDR" : "DV",
                        "softwareversion", devType + ".V1.0.3", "hardwareversion", "HW1.0",
                        "manufacturer", "Stand-in", "buildTime", "20240101", "buildByWho", "stub", "updated", "0");
            case OP_STATUS:
                return status();
            case OP_SET:
                Integer n = counts.get(q.get("tag"));
                int i = Integer.parseInt(v);
                if (n == null) rc = -15;
                else if (i < 0 || i >= n) rc = -1;
                else values.put(q.get("tag"), i);
                break;
            case OP_RECORD:
                rc = toggle(0, mark == 1 ? "_IMP.mp4" : ".mp4");
                break;
            case OP_AUDIO:
                rc = toggle(2, ".aac");
                break;
            case OP_CAPTURE:
                rc = cardRc();
                if (rc == 0) {
                    add(name(now(), ".jpg"));
                    rebuildDb();
                }
                break;
            case OP_MARK:
                mark = Integer.parseInt(v) == 0 ? 0 : 1;
                break;
            case OP_BATTERY:
                break;
            case OP_FORMAT:
                if (sdState == 1) return json("rc", -13);
                for (File f : card.listFiles()) delete(f);
                otherData = 0;
                sdState = 0;
                rebuildDb();
                break;
            case OP_RESET:
                values.putAll(defaults);
                break;
            case OP_WIFIOFF:
                setTip(5, "WiFi closing");
                break;
            case OP_TIME:
                clockOffset = new SimpleDateFormat("yyyyMMddHHmmss").parse(v).getTime() - System.currentTimeMillis();
                break;
            case OP_DEVICEID:
                deviceId = v;
                break;
            case OP_UNITNAME:
                unitName = v;
                break;
            case OP_POLICENUM:
                policeNum = v;
                break;
            case OP_PUSH:
                ssid = q.getOrDefault("ssid", "");
                password = q.getOrDefault("password", "");
                url = q.getOrDefault("url", "");
                break;
            case OP_DELETE:
                rc = -1;
                for (File f : media()) {
                    if (f.getName().equals(q.get("name"))) {
                        f.delete();
                        new File(card, thumbOf(rel(f))).delete();
                        rebuildDb();
                        rc = 0;
                    }
                }
                break;
            case OP_THUMB:
                String p = q.getOrDefault("path", "");
                String t = thumbOf(p.startsWith(CARD) ? p.substring(CARD.length()) : p);
                return new File(card, t).isFile() ? json("rc", 0, "thumb", t) : json("rc", -1);
            default:
                rc = -15;
        }
        return json("rc", rc);
    }

    /** Starts state (0 record, 2 audio) when idle; stops it when on, leaving the file on the card. */
    private int toggle(int state, String ext) throws IOException {
        if (workState == state) {
            workState = 3;
            if (sdState != 1) {
                add(name(now(), ext));
                rebuildDb();
            }
            return 0;
        }
        if (workState != 3) return -11;
        int rc = cardRc();
        if (rc == 0) {
            workState = state;
            startedAt = System.currentTimeMillis();
        }
        return rc;
    }

    private int cardRc() {
        return sdState == 1 ? -13 : sdState == 3 ? -14 : 0;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String name(long ms, String ext) {
        return new SimpleDateFormat("yyyy_MMdd_HHmmss").format(ms) + String.format("_%03d", seq++) + ext;
    }

    private static long time(String name) {
        try {
            return new SimpleDateFormat("yyyy_MMdd_HHmmss").parse(name.substring(0, 16)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The card folder of a file, as MediaFileV316.mediaDirFor / MediaFileV3.mediaDirFor name it. */
    private String dirFor(String name) {
        String n = name.toUpperCase();
        if (v3) return n.contains("JPG") ? "photo" : n.contains("MP4") ? "video" : null;
        return n.contains("_IMP") ? "DCIM/LOCK" : n.contains("JPG") ? "DCIM/PHOTO"
                : n.contains("MP4") ? "DCIM/VIDEO" : n.contains("AAC") ? "DCIM/AUDIO" : null;
    }

    /** MediaFileV316's thumbnail rule: same folder, .THUMB/ + name, .mp4 to .jpg. */
    private static String thumbOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return path.replace(name, ".THUMB/" + name).replace(".mp4", ".jpg");
    }

    /** Puts a copy of the shipped placeholder of that kind (and its thumbnail on V316) on the card. */
    private void add(String name) throws IOException {
        String dir = dirFor(name);
        if (dir == null) return;
        String kind = name.endsWith(".mp4") ? "VIDEO" : name.endsWith(".jpg") ? "PHOTO" : "AUDIO";
        File src = new File(SHIPPED, CARD + "/DCIM/" + kind).listFiles(File::isFile)[0];
        copy(src, new File(card, dir + "/" + name));
        if (!v3 && !kind.equals("AUDIO"))
            copy(new File(src.getParentFile(), thumbOf(src.getName())), new File(card, thumbOf(dir + "/" + name)));
    }

    /** The media files on the card, oldest first. */
    private List<File> media() {
        List<File> l = new ArrayList<>();
        for (String d : v3 ? new String[]{"video", "photo"} : new String[]{"DCIM/VIDEO", "DCIM/PHOTO", "DCIM/AUDIO", "DCIM/LOCK"}) {
            File[] fs = new File(card, d).listFiles(File::isFile);
            if (fs != null) l.addAll(Arrays.asList(fs));
        }
        l.sort(Comparator.comparing(File::getName));
        return l;
    }

    private String rel(File f) {
        return card.toPath().relativize(f.toPath()).toString();
    }

    /** Writes the media database anew from the card (V316: MediaFile100, V3: CdrFile). */
    private void rebuildDb() throws IOException {
        File tmp = new File(db.getPath() + ".new");
        tmp.delete();
        db.getParentFile().mkdirs();
        // the driver itself, not DriverManager: each Robolectric sandbox loads its own driver class
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + tmp.getPath(), new java.util.Properties())) {
            c.createStatement().execute(v3 ? "CREATE TABLE CdrFile (path TEXT, time INTEGER, type TEXT, file TEXT)"
                    : "CREATE TABLE MediaFile100 (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type TEXT, file TEXT)");
            PreparedStatement p = c.prepareStatement(v3 ? "INSERT INTO CdrFile VALUES (?, ?, ?, ?)"
                    : "INSERT INTO MediaFile100 (time, type, file) VALUES (?, ?, ?)");
            for (File f : media()) {
                String n = f.getName(), type = n.endsWith(".mp4") ? "video" : n.endsWith(".jpg") ? "photo" : "soundrecord";
                int k = 1;
                if (v3) p.setString(k++, CARD.substring(1) + "/" + rel(f));
                p.setLong(k++, time(n) / 1000);
                p.setString(k++, type);
                p.setString(k, v3 ? n : rel(f));
                p.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
        Files.move(tmp.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Serves a file with Content-Length, and one byte range (206) when asked; rate as setRate. */
    private void file(HttpExchange ex, File f, int rate) throws Exception {
        if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        int from = 0, to = b.length - 1, code = 200;
        Headers h = ex.getResponseHeaders();
        String n = f.getName().toLowerCase(), range = ex.getRequestHeaders().getFirst("Range");
        h.set("Content-Type", n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".aac") ? "audio/aac" : "application/octet-stream");
        h.set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split(",")[0].trim().split("-", -1);
            if (r[0].isEmpty()) {
                from = Math.max(0, b.length - Integer.parseInt(r[1]));
            } else {
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        int len = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD") || len == 0) {
            h.set("Content-Length", "" + len);
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from, step = rate > 0 ? 512 : len; i <= to; i += step) {
                out.write(b, i, Math.min(step, to + 1 - i));
                out.flush();
                if (rate > 0) Thread.sleep(step * 1000L / rate);
            }
        }
    }

    private static void send(HttpExchange ex, JSONObject o) throws IOException {
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static void copyTree(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            copy(from, to);
            return;
        }
        to.mkdirs();
        for (File f : from.listFiles()) copyTree(f, new File(to, f.getName()));
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void delete(File f) {
        File[] l = f.listFiles();
        if (l != null) for (File c : l) delete(c);
        f.delete();
    }

    /** [port] [V3]: default port 8082, V316 layout; prints the base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        CameraStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082, args.length > 1 ? args[1] : "V316");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
