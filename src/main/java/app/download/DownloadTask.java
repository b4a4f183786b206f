/*
 * Downloads one file over HTTP, run on an executor thread, into a "<name>_DLTMP" file in the
 * target dir, and renames it to the plain name when the stream ends. Progress goes to the listener
 * as state codes: 103 at start, 104 then 105 about once a second, 100 on success, and 101 or 102
 * when it stops early. cancel() only sets a flag, which run checks before the first read and after
 * each buffer. So a cancel takes effect at the next read boundary, and cancelAndDeleteTemp picks
 * 101 or 102 from that flag. The early returns for missing fields or a temp file that cannot be
 * created come before 103 and send no callback.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 异步下载任务
 */
public class DownloadTask implements Runnable {

	private DownloadFile dlFile = null;
	/**
	 * volatile because cancel() is called from another thread while run loops on the executor
	 * thread. The flag is only ever set, never cleared.
	 */
	private volatile boolean cancelled = false;
	private DownloadListener listener = null;

	public DownloadTask(DownloadFile dlFile, DownloadListener listener) {
		super();
		this.dlFile = dlFile;
		this.listener = listener;
	}
	
	/**
	 * 删除临时文件并通知取消(101)或失败(102)
	 */
	private void cancelAndDeleteTemp(File tmpFile) {
		DebugLog.log("XFDLRunnable", "cancelDownloadOpt() DL_NAME = " + dlFile.getName());
		
		//clear tmp file
		if(tmpFile.exists())
			tmpFile.delete();
		
		// The code depends only on the flag, so a timeout or other exception that follows a
		// cancel() still reports 101.
		if (listener != null) {
			listener.onStateChanged(cancelled ? 101 : 102, this);
		}
	}
	
	/**
	 * 取消下载
	 */
	public void cancel() {
		DebugLog.log("XFDLRunnable", "cancelDownload() DL_NAME = " + dlFile.getName());
		
		if (!cancelled) {
			this.cancelled = true;
		}
	}

	/**
	 * 返回下载文件信息
	 */
	public DownloadFile getDlFile() {
		return dlFile;
	}

	
	@Override
	public void run() {
		if (dlFile == null) {
			DebugLog.log("XFDLRunnable", "run() dlFile == null!");
			return;
		}
		
		// Each of these checks returns before any file is touched or any state is reported.
		if (dlFile.getDir() == null || "".equals(dlFile.getDir())) {
			DebugLog.log("XFDLRunnable", "run() dlFile path is null!");
			return;
		}
		
		if (dlFile.getUrl() == null || "".equals(dlFile.getUrl())) {
			DebugLog.log("XFDLRunnable", "run() dlFile url is null!");
			return;
		}
		
		if (dlFile.getName() == null || "".equals(dlFile.getName())) {
			DebugLog.log("XFDLRunnable", "run() dlFile DL_NAME is null!");
			return;
		}
		
		// create file path
		File file = null;
		String filePath = dlFile.getDir();
		file = new File(filePath);
		if (!file.exists())
			file.mkdirs();

		// tmp file
		File tmpFile = null;
		file = null;
		// For example, dir "/sdcard/dl" and name "a.bin" give "/sdcard/dl/a.bin_DLTMP". An
		// existing temp file is reused, and the stream opened below with append false truncates
		// it.
		filePath = dlFile.getDir() + File.separator + dlFile.getName() + "_DLTMP";
		file = new File(filePath);
		if (!file.exists()) {
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				DebugLog.log("XFDLRunnable", "run() create tmp file null!");
				e.printStackTrace();
				return;
			}
		}
		tmpFile = file;

		if (listener != null) {
			// download started
			listener.onStateChanged(103, this);
		}

		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection httpConnection = null;
		long dlTime = 0;
		long dlSizeReaded = 0;
		long dlSizePerSecond = 0;
		long dlSleepSize = 0;

		try {
			URL url = null;
			URLConnection connection = null;
			long fileSize = 0;
			url = new URL(dlFile.getUrl());
			connection = url.openConnection();
			httpConnection = (HttpURLConnection) connection;

			// the whole file is asked for, so the temp file is written from its start
			fos = new FileOutputStream(tmpFile, false);
			long startAt = 0;
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			// The range starts at byte 0, so the whole body is requested every time and nothing is
			// resumed.
			httpConnection.setRequestProperty("RANGE", "bytes=" + startAt + "-");
			// Timeouts are in milliseconds: 3 s to connect and 5 s per read. A read timeout throws
			// SocketTimeoutException, which is caught below and handled through
			// cancelAndDeleteTemp.
			httpConnection.setConnectTimeout(3000);
			httpConnection.setReadTimeout(5000);
			is = httpConnection.getInputStream();

			fileSize = httpConnection.getContentLength();
			
			// A length of -1 means the server sent none, so the size from DownloadFile is used
			// instead. If both are 0 or less, the temp file is deleted and 102 is reported.
			if (fileSize <= 0) {
				DebugLog.log("XFDLRunnable", "httpConnection.getContentLength() fileSize = " + fileSize + "  filename = " + dlFile.getName());
				
				// The fallback size only feeds the progress fraction. The loop reads until the
				// stream ends whatever either size says.
				fileSize = dlFile.getFileSize();
				DebugLog.log("XFDLRunnable", "dlFile.getFile_Size = " + dlFile.getFileSize() + "  filename = " + dlFile.getName());
				
				if (fileSize <= 0) {
					cancelAndDeleteTemp(tmpFile);
					return;
				}
			}

			byte buffer[] = new byte[4096];
			if (buffer.length <= 0) {
				DebugLog.log("XFDLRunnable", "run() new buf error！");
				return;
			}
			
			int offset = 0;
			dlTime = System.currentTimeMillis();
			DebugLog.log("XFDLRunnable", "start download : " + dlFile.getUrl());

			if (cancelled) {
				cancelAndDeleteTemp(tmpFile);
				return;
			}

			// download
			while ((offset = is.read(buffer)) != -1) {
				fos.write(buffer, 0, offset);
				dlSizeReaded += offset;

				long dlTimeNew = System.currentTimeMillis();
				// Speed is the bytes read since the last report, over an interval of just over a
				// second. For example, 1,500,000 bytes read, 1,000,000 at the last report and
				// fileSize 3,000,000 give speed 500,000 and progress 0.5.
				if (dlTimeNew - dlTime > 1000) { // 1s
					dlSizePerSecond = dlSizeReaded - dlSleepSize;
					float progress = dlSizeReaded * 1.0f / fileSize;
					dlFile.setProgress(progress);
					dlFile.setSpeed(dlSizePerSecond);
					dlSleepSize = dlSizeReaded;

					DebugLog.log("XFDLRunnable", "DL_NAME: " + dlFile.getName() 
							+ "\n[fileSize     = " + fileSize + "]" 
							+ "\n[dlSizeReaded = " + dlSizeReaded + "]" 
							+ "\n[dlSizeInSec  = " + dlSizePerSecond + "]"
							+ "\n[dlProgress   = " + progress + "]");
					
					if (listener != null) {
						// progress, then speed
						listener.onStateChanged(104, this);
						listener.onStateChanged(105, this);
					}
					
					dlTime = dlTimeNew;
				}

				// Checked after each write of at most 4096 bytes, so a cancel waits at most for
				// one read or its 5 s timeout.
				if (cancelled) {
					cancelAndDeleteTemp(tmpFile);
					return;
				}
			}
			
			if (!cancelled) {
				// success
				tmpFile.renameTo(new File(dlFile.getDir() + File.separator + dlFile.getName()));
				if (listener != null) {
					listener.onStateChanged(100, this);
				}
			}
			
		} catch (SocketTimeoutException exHttpTime) {
			DebugLog.log("XFDLRunnable", "SocketTimeoutException() DL_NAME = " + dlFile.getName());

			cancelAndDeleteTemp(tmpFile);

		} catch (ConnectTimeoutException exHttpTime) {
			DebugLog.log("XFDLRunnable", "ConnectTimeoutException() DLB_NAME = " + dlFile.getName());

			cancelAndDeleteTemp(tmpFile);

		} catch (Exception ex) {
			DebugLog.log("XFDLRunnable", "other Exception() DL_NAME = " + dlFile.getName());

			cancelAndDeleteTemp(tmpFile);

		} finally {
			// finally also runs after the returns inside try, so the connection and both streams
			// are released on every path after they open. Close errors are swallowed.
			if (httpConnection != null)
				httpConnection.disconnect();
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException ex) {
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
					fos = null;
				} catch (IOException ex) {
				}
			}
		}
	}

}
