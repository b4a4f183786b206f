package app.download;

/**
 * One file to download: saved as dir/name from url; progress (0..1) and speed (bytes/s) are set
 * while it runs.
 */
public class DownloadFile {
    private String name;
    private String url;
    private String dir;
    private long fileSize = 0;
    private float progress = 0;
    private long speed = 0;

    public DownloadFile(String name, String url, String dir) {
        this.name = name;
        this.url = url;
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Expected size, used when the server sends no length; 0 when unknown.
     */
    public long getFileSize() {
        return fileSize;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
