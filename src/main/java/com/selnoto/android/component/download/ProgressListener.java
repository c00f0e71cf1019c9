/*
 * Sink for per-read byte counts; release stops any background work the listener holds.
 */
package com.selnoto.android.component.download;

public abstract class ProgressListener {
    public abstract void release();

    public abstract void onProgress(DownloadTask task, long size);
}
