/*
 * Runs download tasks one at a time in the order they were added, rejecting a task whose URL is
 * already queued. The running task stays at the head of the queue until the task calls finish,
 * which removes it and starts the next one. Every change to the queue locks on the queue object.
 */
package com.selnolio.incomingcall.download;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadQueue {
	private static DownloadQueue _Instance = new DownloadQueue();
	private final Queue<DownloadTask> mDownloadQueue = new LinkedList<DownloadTask>();
	private DownloadTask mCurrentTask = null;

	public static DownloadQueue getInstance() {
		return _Instance;
	}

	private DownloadQueue() {
		_Instance = this;
	}

	private void runNextTask() {
		if (mDownloadQueue.size() > 0) {
			// peek, not poll: the running task stays in the queue, so add still sees its URL as a
			// duplicate, and finish removes it later.
			mCurrentTask = mDownloadQueue.peek();
			mCurrentTask.start();
		}
	}

	public boolean add(DownloadTask downloadTask) {
		boolean result = true;
		synchronized (mDownloadQueue) {
			// URLs are compared with equals, the running head included; a match returns false at
			// once and adds nothing.
			if (mDownloadQueue.size() > 0) {
				for (DownloadTask task : mDownloadQueue) {
					if (task.getDownloadUrl().equals(
							downloadTask.getDownloadUrl())) {
						return false;
					}
				}
			}
			if (isDownloaded(downloadTask)) {
				result = false;
			} else {
				downloadTask.setDownloadQueue(this);
				mDownloadQueue.add(downloadTask);
				// A new task starts right away only when nothing is running; otherwise finish will
				// reach it in turn.
				if (mCurrentTask == null) {
					runNextTask();
				}
			}
		}
		return result;
	}

	public void finish(DownloadTask downloadTask, boolean result) {
		synchronized (mDownloadQueue) {
			mDownloadQueue.remove(downloadTask);
			// Clearing the current task lets runNextTask start the new head; on an empty queue
			// nothing starts and the next add begins at once.
			mCurrentTask = null;
			runNextTask();
		}
	}

	/**
	 * 目前不判断是否已下载，始终返回 false
	 * 
	 * @param downloadTask
	 * @return
	 */
	public boolean isDownloaded(DownloadTask downloadTask) {
		return false;
	}

	/**
	 * Only takes the task out of the queue; it neither stops the task nor changes mCurrentTask.
	 */
	public void remove(DownloadTask downloadTask) {
		synchronized (mDownloadQueue) {
			mDownloadQueue.remove(downloadTask);
		}
	}
}
