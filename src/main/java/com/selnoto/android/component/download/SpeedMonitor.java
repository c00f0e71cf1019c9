/*
 * Measures download speed for chosen files. Tracked file names are registered with track, and
 * onProgress adds read sizes only for tasks whose request fileName is tracked. A Timer fires each
 * second: it moves the accumulated count into lastSpeed, resets it, and reports it outside the
 * lock. For example, three 1 KB reads within one second are reported as 3072. release cancels the
 * timer for good, and nothing restarts it.
 */
package com.selnoto.android.component.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedMonitor extends ProgressListener {
    private Timer timer;
    private List<String> trackedNames;
    private ProgressCallback callback;
    private long lastSpeed;
    private long bytesInWindow;

    public SpeedMonitor(ProgressCallback callback) {
        this.trackedNames = new ArrayList<>();
        this.callback = callback;
        this.lastSpeed = 0;
        this.bytesInWindow = 0;

        startTimer();
    }

    public synchronized void track(String name) {
        // Duplicates are allowed and make no difference, since only contains is checked.
        trackedNames.add(name);
    }

    @Override
    public synchronized void onProgress(DownloadTask task, long size) {
        if (trackedNames.contains(task.getRequest().fileName)) {
            bytesInWindow += size;
        }
    }

    private void startTimer() {
        timer = new Timer();
        // The first report comes after one second and the next ones every second after that, on
        // the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SpeedMonitor.this) {
                    lastSpeed = bytesInWindow;
                    bytesInWindow = 0;
                }
                // The callback runs outside the lock, so a slow callback does not block onProgress
                // on download threads.
                if (callback != null) {
                    callback.onBytesPerSecond(lastSpeed);
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
