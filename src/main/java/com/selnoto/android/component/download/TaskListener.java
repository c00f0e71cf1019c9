/*
 * Callbacks a DownloadTask sends to its owner; DownloadManager2's TaskEventHandler handles them on
 * worker threads.
 */
package com.selnoto.android.component.download;

public interface TaskListener {
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, long size);

    void onFail(DownloadTask task, Exception e);

    void onFinish(DownloadTask task);
}
