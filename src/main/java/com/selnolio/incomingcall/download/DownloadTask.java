package com.selnolio.incomingcall.download;

import android.os.AsyncTask;
import android.util.Log;

import com.selnolio.incomingcall.model.StringIntPair;

import de.greenrobot.event.EventBus;

public class DownloadTask {

	/**
	 * Each file is split into this many byte ranges.
	 */
	private static int DOWNLOAD_THREAD_COUNT = 3;
	DownloadQueue mDownloadQueue = null;
	String url = null;
	long fileSize;
	long downloadedSize = 0;
	/**
	 * Set under the lock when the task ends, so its end or error is reported once.
	 */
	boolean ended = false;
	
	/**
	 * 返回值 -1时为错误 100时为完成 大于这两个值时为进度
	 */
	HttpDownloadTool mHttpDownloadTool;
	private HttpDownloadTool.DownloadHttpToolListener updateListener = new HttpDownloadTool.DownloadHttpToolListener() {

		@Override
		public void onUpdate(int threadId, String urlstr, int compeleteSize) {
			// A negative size means a segment failed: the other segments stop, the task ends as an
			// error and -1 is published for the url.
			if (compeleteSize < 0) {
				synchronized (DownloadTask.this) {
					if (ended)
						return;
					ended = true;
				}
				mHttpDownloadTool.pause();
				endWithError(urlstr);
				return;
			} else {
				// Segments report from different pool threads, so the shared total is updated and
				// checked under a lock: only the update that completes the file ends the task.
				synchronized (DownloadTask.this) {
					downloadedSize += compeleteSize;
					// downloadProgress fires only when the running total is an exact multiple of
					// 65536.
					if (downloadedSize % 65536 == 0) {
						if (onDownloadListener != null)
							onDownloadListener.downloadProgress(downloadedSize);
					}
					// Published percent is offset by 1, e.g. 500 of 1000 bytes gives 51; 100 is sent
					// separately on completion.
					EventBus.getDefault().post(new StringIntPair(urlstr,(int) (downloadedSize * 100 / fileSize + 1)));
					if (downloadedSize >= fileSize && !ended) {
						ended = true;
						mHttpDownloadTool.compelete();
						if (onDownloadListener != null) {
							onDownloadListener.downloadEnd();
						}
						if (mDownloadQueue != null) {
							mDownloadQueue.finish(DownloadTask.this, true);
						}
						EventBus.getDefault().post(new StringIntPair(urlstr,100));
					}
				}
			}
		}
	};
	OnDownloadListener onDownloadListener;

	/**
	 * Tells the listener, frees the queue for the next task and publishes -1 for the url.
	 */
	private void endWithError(String url) {
		if (onDownloadListener != null)
			onDownloadListener.downloadError();
		if (mDownloadQueue != null)
			mDownloadQueue.finish(this, false);
		EventBus.getDefault().post(new StringIntPair(url,-1));
	}

	public interface OnDownloadListener {

		public void downloadStart(long size);

		public void downloadProgress(long progress);

		public void downloadEnd();

		public void downloadError();
	}

	public DownloadTask( String localPath, String fileName, String url) {
		this.url = url;
		mHttpDownloadTool = new HttpDownloadTool(DOWNLOAD_THREAD_COUNT, url,
				localPath, fileName, updateListener);
	}

	public void delete() {
		mHttpDownloadTool.delete();
	}

	public String getDownloadUrl() {
		return url;
	}

	public void pause() {
		mHttpDownloadTool.pause();
	}

	/**
	 * delete removes the partial file, so ready sees it missing, drops the saved rows and starts
	 * over.
	 */
	public void reset() {
		mHttpDownloadTool.delete();
		start();
	}

	public void setDownloadQueue(DownloadQueue loadQueue) {
		mDownloadQueue = loadQueue;
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}
	
	public void start() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mHttpDownloadTool.ready();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs after ready has finished on the background thread.
				fileSize = mHttpDownloadTool.getFileSize();
				// A size of 0 or less means the length was unknown or the request failed; the task
				// is reported as an error and the queue moves on.
				if (fileSize > 0) {
					// Resumes from the byte count saved in the database.
					downloadedSize = mHttpDownloadTool.getCompeleteSize();
					ended = false;
					Log.d("Tag", "downloadedSize::" + downloadedSize);
					if (onDownloadListener != null) {
						onDownloadListener.downloadStart(fileSize);
					}
					EventBus.getDefault().post(new StringIntPair(url,0));
					mHttpDownloadTool.start();
				} else {
					mHttpDownloadTool.compelete();
					endWithError(url);
				}

			}

		}.execute();
	}

}
