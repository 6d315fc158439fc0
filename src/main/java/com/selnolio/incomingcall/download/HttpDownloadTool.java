/*
 * Downloads one HTTP resource in threadCount byte ranges, each fetched by a runnable on a shared
 * thread pool and written at its own offset into a file that was sized beforehand. Each segment's
 * progress is saved as a DownloadInfo row through DownloadDBHelper, and ready() reads those rows
 * back, so a later run resumes where it stopped. ready() does blocking database and network work
 * and must come before start(); getFileSize and getCompeleteSize are filled in by it. Segments
 * report each chunk to the listener as a byte count, 0 for a segment that was already complete,
 * and -1 on failure. pause and delete change the state, which every segment checks after each
 * chunk.
 */
package com.selnolio.incomingcall.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadTool {

	private String urlstr;
	private int threadCount;
	static final String TAG = HttpDownloadTool.class.getSimpleName();
	enum Download_State {
		Downloading, Pause, Ready, Delete
	}
	private List<DownloadInfo> downloadInfos;
	/**
	 * Shared by every tool, so at most five segments download at once across all downloads;
	 * further runnables wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors
			.newFixedThreadPool(5);

	/**
	 * Volatile because pool threads read it after each chunk while other threads change it.
	 */
	volatile Download_State state = Download_State.Ready;
	/**
	 * Sum of the saved segment progress, reset and recomputed by ready().
	 */
	private int globalCompelete = 0;
	DownloadHttpToolListener mListener = null;
	private long fileSize;
	String localPath;
	String fileName;

	public HttpDownloadTool(int threadCount, String urlstr, String localPath,
			String fileName, DownloadHttpToolListener listener) {
		this.threadCount = threadCount;
		this.urlstr = urlstr;
		this.localPath = localPath;
		this.fileName = fileName;
		this.mListener = listener;
	}

	/**
	 * Reads the length, preallocates the file and creates the segment rows. Leaves fileSize at 0
	 * or below when the length is unknown or the file can't be made.
	 */
	private void initFirst() {
		Log.d(TAG, "initFirst");
		URL url = null;
		HttpURLConnection httpURLConnection = null;
		RandomAccessFile raf = null;
		try {

			url = new URL(urlstr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(10 * 1000);
			httpURLConnection.setRequestMethod("GET");
			// getContentLength gives -1 when the server sends no length; the method then returns
			// without creating the file or any rows.
			fileSize = httpURLConnection.getContentLength();
			if (fileSize <= 0) {
				httpURLConnection.disconnect();
				return;
			}
			Log.d(TAG, "fileSize::" + fileSize);
			File local = new File(localPath);
			if (!local.exists()) {
				local.mkdir();
			}
			local = new File(local, fileName);
			if (!local.exists()) {
				local.createNewFile();
			}
			raf = new RandomAccessFile(local, "rwd");
			// Setting the full length first lets each segment seek to its own offset and write on
			// its own; "rwd" writes file content through to storage on each write.
			raf.setLength(fileSize);
			raf.close();
			raf = null;
			httpURLConnection.disconnect();

		} catch (IOException e) {

			e.printStackTrace();
			// Zero tells the caller through getFileSize that setup failed.
			fileSize = 0;

		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (fileSize <= 0) {
			return;
		}
		// 设置每个线程要下载的大小
		long range = fileSize / threadCount;
		DownloadInfo downloadInfo;
		downloadInfos = new ArrayList<DownloadInfo>();
		// Example: fileSize 1000 and threadCount 3 give range 333 and segments 0-332 and 333-665,
		// and the last one, 666-999, takes the remainder.
		for (int i = 0; i < threadCount - 1; i++) {
			downloadInfo = new DownloadInfo(i, range * i, range * (i + 1) - 1,
					0, urlstr);
			downloadInfos.add(downloadInfo);
		}
		downloadInfo = new DownloadInfo(threadCount - 1, (threadCount - 1)
				* range, fileSize - 1, 0, urlstr);
		downloadInfos.add(downloadInfo);
		// The rows must exist before start so that each runnable can save its progress into its
		// own row.
		DownloadDBHelper.getInstance().insertInfos(downloadInfos);
	}

	private static class DownloadRunnable implements Runnable {

		private int threadId;
		private long compeleteSize;
		private long endPos;
		private long startPos;
		private long totalThreadSize;
		private String urlstr;
		final HttpDownloadTool tool;
		private DownloadInfo mInfo = null;

		public DownloadRunnable(HttpDownloadTool mTool, DownloadInfo info) {
			this.tool = mTool;
			mInfo = info;
			threadId = info.getThreadId();
			startPos = info.getStartPos();
			endPos = info.getEndPos();
			// endPos is inclusive: for 0-332 this gives 333 bytes.
			totalThreadSize = endPos - startPos + 1;
			urlstr = info.getUrl();
			compeleteSize = info.getCompeleteSize();
		}

		@Override
		public void run() {
			HttpURLConnection httpURLConnection = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			// A segment finished in an earlier run downloads nothing and still reports once, with
			// 0 bytes.
			if (compeleteSize >= totalThreadSize) {
				if (tool.mListener != null) {
					tool.mListener.onUpdate(threadId, urlstr, 0);
				}
			} else {
				try {
					raf = new RandomAccessFile(tool.localPath + File.separator
							+ tool.fileName, "rwd");
					// Resumes at the first missing byte; with startPos 333 and 100 bytes done, it
					// seeks to 433 and requests bytes=433-665.
					raf.seek(startPos + compeleteSize);
					URL url = new URL(urlstr);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(5 * 1000);
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setRequestProperty("Range", "bytes="
							+ (startPos + compeleteSize) + "-" + endPos);
					is = httpURLConnection.getInputStream();

					byte[] b = new byte[1024 * 8];
					int i = -1;
					while ((i = is.read(b)) != -1) {
						raf.write(b, 0, i);
						compeleteSize += i;
						Log.d(TAG, "Threadid::" + threadId + "    compelete::"
								+ compeleteSize + "    total::"
								+ totalThreadSize);
						if (tool.mListener != null) {
							tool.mListener.onUpdate(threadId, urlstr, i);
						}
						// Checked after the write, so the last chunk read is always written and
						// reported before the loop stops on pause, delete or a full segment.
						if (tool.state != Download_State.Downloading
								|| compeleteSize >= totalThreadSize) {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (tool.mListener != null) {
						tool.mListener.onUpdate(threadId, urlstr, -1);
					}
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (raf != null) {
							raf.close();
						}
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after success, a stop or an error, so the saved count matches the bytes
					// written and the next ready() resumes from there.
					mInfo.setCompeleteSize(compeleteSize);
					DownloadDBHelper.getInstance().updataInfos(mInfo);
				}
			}
		}

	}

	public void compelete() {

	}

	public void delete() {
		// Running segments stop after their current chunk; the rows stay, and ready() discards
		// them once it finds the file missing.
		state = Download_State.Delete;
		compelete();
		File file = new File(localPath + File.separator + fileName);
		file.delete();
	}

	public int getCompeleteSize() {
		return globalCompelete;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void pause() {
		state = Download_State.Pause;
	}

	public void ready() {
		Log.d(TAG, "ready");
		// Reset so that repeated calls do not add the same rows twice.
		globalCompelete = 0;
		downloadInfos = DownloadDBHelper.getInstance().getInfos(urlstr);
		if (downloadInfos.size() == 0) {
			initFirst();
		} else {
			File file = new File(localPath + "/" + fileName);
			// Rows exist but the file is gone: the stale rows are deleted and the download starts
			// over.
			if (!file.exists()) {
				for (DownloadInfo downloadInfo : downloadInfos) {
					DownloadDBHelper.getInstance().delete(downloadInfo);
				}
				initFirst();
			} else {
				DownloadInfo tempInfo = downloadInfos
						.get(downloadInfos.size() - 1);
				// The last segment ends at fileSize - 1, so its end position gives back the size
				// without a network request.
				fileSize = tempInfo.getEndPos() + 1;
				for (DownloadInfo info : downloadInfos) {
					globalCompelete += info.getCompeleteSize();
				}
				Log.d(TAG, "globalCompelete:::" + globalCompelete);
			}
		}
	}

	public void start() {
		Log.d(TAG, "start");
		// Still null when initFirst stopped before creating rows.
		if (downloadInfos == null) {
			return;
		}
		// A second start while downloading would otherwise queue a second runnable for each
		// segment.
		if (state != Download_State.Downloading) {
			state = Download_State.Downloading;
			for (DownloadInfo info : downloadInfos) {
				Log.v(TAG, "startThread");
				DownloadRunnable runnable = new DownloadRunnable(this, info);
				sExecutor.execute(runnable);
			}
		}
	}

	public interface DownloadHttpToolListener {
		public void onUpdate(int threadId, String url, int compeleteSize);
	}

}
