/*
 * Queues download requests and runs each as an OkHttpDownloadTask on a pool of three threads,
 * holding work back while the current network ranks below the preferred one. Requests go through
 * enqueueAll either into runningTasks or into pendingTasks. The inner TaskEventHandler receives
 * every task's callbacks on worker threads. It drops the task from runningTasks, then requeues it,
 * pauses everything or reports the outcome. A connectivity receiver registered in the constructor
 * resumes or pauses work as the network changes. release unregisters that receiver and shuts the
 * executor down, so the instance can't take new work afterwards.
 */
package com.selnoto.android.component.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.dalnelix.lib.random.LogUtil;
import com.selnoto.android.util.NetworkTypeHelper;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
	/**
	 * At most three tasks download at once; further tasks wait in the executor's queue but are
	 * already counted in runningTasks.
	 */
	private static final int MAX_CONCURRENT = 3;

	private TaskListener taskListener;
	private final List<DownloadTask> runningTasks;
	private final List<DownloadRequest> pendingTasks;
	private final Context context;
	private ExecutorService executor = Executors.newFixedThreadPool(MAX_CONCURRENT);

	private DownloadManagerCallback callback;
	private ProgressListener progressListener;

	/**
	 * Together with currentNetwork, this decides isNetworkAllowed by rank; the default of wifi
	 * means only wifi downloads.
	 */
	private NetworkType preferredNetwork;
	private NetworkType currentNetwork;
    private BroadcastReceiver networkReceiver;

	private static final String TAG = "Download Manager";

	/**
	 * Runs on executor threads and locks on the manager before touching runningTasks, the same
	 * lock the public synchronized methods hold.
	 */
	private class TaskEventHandler implements TaskListener {
		@Override
		public void onStart(DownloadTask task) {
			LogUtil.logDebug(TAG, "start -> " + task.getRequest().url);
		}

		@Override
		public void onProgress(DownloadTask task, long size) {
			LogUtil.logVerbose(TAG, "download -> " + task.getRequest().url + "\nsize -> " + size);
			if (progressListener != null) {
				progressListener.onProgress(task, size);
			}
		}

		@Override
		public void onFinish(DownloadTask task) {
			LogUtil.logDebug(TAG, "finish -> " + task.getRequest().url);
			synchronized (DownloadManager2.this) {
				runningTasks.remove(task);
			}

			// Cancelled tasks are not reported as finished, although DownloadTask.complete already
			// suppresses onFinish for them.
			if (callback != null && !task.isCancelled()) {
				callback.onTaskFinished(task.getRequest());
			}
			checkIdle();
		}

		@Override
		public void onFail(DownloadTask task, Exception e) {
			LogUtil.logDebug(TAG, "fail -> " + task.getRequest().url + "\n" + "message -> " + e.getMessage());

            synchronized (DownloadManager2.this) {
                runningTasks.remove(task);
            }

            // expected error, should retry this request
            if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
				synchronized (pendingTasks) {
                    pendingTasks.add(task.getRequest());
                }
            } else if (
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    && (e.getCause() instanceof ErrnoException)
                    && (((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC)) ||

                ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    && (e instanceof IOException)
                    && (e.getMessage() != null)
                    && (e.getMessage().contains("ENOSPC")))
                ) {
                // storage full
                if (!task.isCancelled()) {
                    // Stops every running task and moves its request to pending, so no other
                    // download keeps filling the disk.
                    pauseAll();
                    if (callback != null) {
                        callback.onStorageFull();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onTaskFailed(task.getRequest());
                }
            }
			checkIdle();
		}
	}

	public DownloadManager2(final Context context) {
		this.context = context;
		this.runningTasks = new LinkedList<>();
		this.pendingTasks = new LinkedList<>();
		this.taskListener = new TaskEventHandler();

		this.preferredNetwork = NetworkType.wifi;

        this.networkReceiver = new NetworkChangeReceiver();

        // The helper's codes map 0 to none, 1 to wifi and anything else to mobile;
        // NetworkChangeReceiver repeats this mapping.
        int networkType = NetworkTypeHelper.getNetworkType(context);
        if (networkType == 0) {
            currentNetwork = NetworkType.none;
        } else if (networkType == 1) {
            currentNetwork = NetworkType.wifi;
        } else
            currentNetwork = NetworkType.mobile;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(networkReceiver, filter);
    }

    public void setMobileDataEnabled(boolean value) {
        // Mobile has rank 1, so enabling it admits wifi (2) and mobile (1); disabling admits only
        // wifi.
        this.preferredNetwork = value ? NetworkType.mobile : NetworkType.wifi;
    }

    public synchronized void enqueue(DownloadRequest request) {
		List<DownloadRequest> l = new ArrayList<>(1);
		l.add(request);
		enqueueAll(l);
	}

	public synchronized void enqueueAll(List<DownloadRequest> requests) {
		// Copies the argument, so resumePending can pass a list that this method does not share
		// with pendingTasks.
		List<DownloadRequest> myRequests = new ArrayList<>(requests);

		if (isNetworkAllowed()) {
			for (DownloadRequest request : myRequests) {
				// Removes an equal pending entry first, so the same request isn't held both
				// pending and running.
				pendingTasks.remove(request);
				startTask(request);
			}
		} else {
			// While the network is disallowed, requests only wait, and the owner is told the
			// current network so it can explain the delay.
			pendingTasks.addAll(myRequests);
            if (callback != null) {
                callback.onNetworkChanged(currentNetwork);
            }
        }

		// Fires onQueueEmpty if both lists are empty, for example after an empty list is enqueued.
		checkIdle();
	}

	public synchronized void resumePending() {
		// Empties pendingTasks before re-enqueueing, so a still-disallowed network puts each
		// request back exactly once.
		List<DownloadRequest> t = new LinkedList<>(pendingTasks);
		pendingTasks.clear();
		enqueueAll(t);
	}

	public synchronized void cancelAll() {
		for (DownloadTask t : runningTasks) {
			t.cancel();
			// delete partial file
			File file = new File(t.getRequest().filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		runningTasks.clear();
	}

	public synchronized void pauseAll() {
		// Unlike cancelAll, requests are kept as pending and no file is deleted here.
		for (DownloadTask t : runningTasks) {
			pendingTasks.add(t.getRequest());
			t.cancel();
		}
		runningTasks.clear();
	}

	public synchronized void release() {
		if (progressListener != null) {
			progressListener.release();
		}
		cancelAll();
		pendingTasks.clear();
        // Must pair with the registration in the constructor; calling release twice would
        // unregister a receiver that is no longer registered.
        context.unregisterReceiver(networkReceiver);
		executor.shutdown();
    }

	public void setCallback(DownloadManagerCallback callback) {
		this.callback = callback;
	}

	public void setProgressListener(ProgressListener newListener) {
		// Passing the current listener again is a no-op, so it isn't released while still in use.
		if (progressListener == newListener) {
			return;
		}

		if (progressListener != null) {
			progressListener.release();
		}
		progressListener = newListener;
	}

	private void startTask(DownloadRequest request) {
		DownloadTask task = new OkHttpDownloadTask(request, taskListener);
		// DownloadTask.equals compares fileName, so a request whose fileName matches a running
		// task is silently not started.
		if (!runningTasks.contains(task)) {
			runningTasks.add(task);
			executor.execute(task);
			LogUtil.logDebug(TAG, "execute -> " + task.getRequest().url);
		}
	}

	private void checkIdle() {
		// Runs after every enqueue, finish and failure, so the owner may see onQueueEmpty more
		// than once.
		if (isIdle()) {
			if (callback != null) {
				callback.onQueueEmpty();
			}
		}
	}

	private void onNetworkChanged() {
		// When wifi drops to mobile and the preferred network is wifi, rank 1 < 2 pauses all work;
		// returning to wifi resumes it.
		if (isNetworkAllowed()) {
			if (!pendingTasks.isEmpty()) {
				resumePending();
			}
		} else {
		    pauseAll();
            if (callback != null) {
                callback.onNetworkChanged(currentNetwork);
            }
        }
    }

	private boolean isIdle() {
		return runningTasks.isEmpty() && pendingTasks.isEmpty();
    }

	private boolean isNetworkAllowed() {
		// Example: current none (0) against preferred mobile (1) gives false, so everything
		// queues.
		return currentNetwork.rank() >= preferredNetwork.rank();
	}

	public synchronized boolean isDownloading(String url) {
		for (DownloadTask task : runningTasks) {
			if (task.getRequest().url.equals(url)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPending(String url) {
		for (DownloadRequest request : pendingTasks) {
			if (request.url.equals(url)) {
				return true;
			}
		}
		return false;
	}

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int networkType = NetworkTypeHelper.getNetworkType(context);
            NetworkType newNetwork = null;
            if (networkType == 0) {
                newNetwork = NetworkType.none;
            } else if (networkType == 1) {
                newNetwork = NetworkType.wifi;
            } else
                newNetwork = NetworkType.mobile;

            // Only a change of category acts, so repeated broadcasts for the same kind of network
            // do nothing.
            if (newNetwork != currentNetwork) {
                currentNetwork = newNetwork;
                onNetworkChanged();
            }
		}
	}

    public enum NetworkType {
        none, wifi, mobile;

        /**
         * The three constants each return their own rank, so the default branch isn't reached.
         */
        public int rank() {
            switch (this) {
                case wifi:
                    return 2;
                case mobile:
                    return 1;
                case none:
                    return 0;
                default:
                    return -1;
            }
        }
    }
}
