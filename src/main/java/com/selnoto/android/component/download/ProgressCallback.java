/*
 * Receives bytes downloaded in each one-second window, called on SpeedMonitor's timer thread.
 */
package com.selnoto.android.component.download;

import android.support.annotation.WorkerThread;

public interface ProgressCallback {
    @WorkerThread
    void onBytesPerSecond(long bytes);
}
