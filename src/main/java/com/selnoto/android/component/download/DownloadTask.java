/*
 * Base runnable for one request. run skips the work when the task was cancelled beforehand;
 * otherwise it calls the subclass's download and then complete, and routes any exception to
 * reportError. Subclasses call markDownloading and reportProgress from inside download and poll
 * isCancelled to stop early. Each callback goes to the TaskListener given at construction. The
 * cancel flag is the only stop signal, and the thread is never interrupted.
 */
package com.selnoto.android.component.download;

public abstract class DownloadTask implements Runnable {
    private final DownloadRequest request;
    private final TaskListener listener;
    private State state;
    /**
     * Set by the manager from another thread; download loops read it between buffer reads.
     */
    private boolean cancelled;

    public enum State {
        wait,
        downloading,
        finish,
        fail
    }

    public DownloadTask(DownloadRequest request, TaskListener listener) {
        this.request = request;
        this.listener = listener;
        this.state = State.wait;
        this.cancelled = false;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        try {
            // A task cancelled before it starts reports nothing to the listener, so the manager
            // gets neither onFinish nor onFail for it.
            if (cancelled) {
                setState(State.finish);
                return;
            }
            setState(State.wait);
            download();
            // Also reached when download returns early because the file is already complete, so
            // that case counts as finished.
            complete();
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * This MUST be called by the {@link #download} method
     */
    public void markDownloading() {
        setState(State.downloading);

        if (listener != null) {
            listener.onStart(this);
        }
    }

    /**
     * This MUST be called by the {@link #download} method
     */
    public void reportProgress(long bytes) {
        if (listener != null) {
            listener.onProgress(this, bytes);
        }
    }

    public void complete() {
        setState(State.finish);

        // cancelled tasks get no finish callback
        if (listener != null && !cancelled) {
            listener.onFinish(this);
        }
    }

    public void reportError(Exception e) {
        if (listener != null) {
            listener.onFail(this, e);
        }
    }

    /**
     * Downloads the request's file; any exception thrown is passed to {@link #reportError}.
     */
    public abstract void download() throws Exception;

    @Override
    public boolean equals(Object o) {
        // Only OkHttpDownloadTask instances can be equal, and only when their request fileName
        // values match; the manager's duplicate check relies on this.
        return (o instanceof OkHttpDownloadTask)
                && this.getRequest().fileName.equals(((OkHttpDownloadTask) o).getRequest().fileName);
    }
}
