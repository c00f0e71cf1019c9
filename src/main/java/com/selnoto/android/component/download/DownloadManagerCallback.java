/*
 * Events that DownloadManager2 reports to its owner: finished, failed or storage-blocked tasks,
 * network changes that hold work back, and an emptied queue.
 */
package com.selnoto.android.component.download;

import android.support.annotation.WorkerThread;

public interface DownloadManagerCallback {
    @WorkerThread
    void onQueueEmpty();

    @WorkerThread
    void onNetworkChanged(DownloadManager2.NetworkType currentNetwork);

    @WorkerThread
    void onTaskFinished(DownloadRequest request);

    @WorkerThread
    void onStorageFull();

    @WorkerThread
    void onTaskFailed(DownloadRequest request);
}
