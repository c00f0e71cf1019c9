// Stand-in for the Alibaba Baichuan trade SDK: reloads the page of a session refresh task once
// its session was refreshed.
package com.alibaba.sdk.android.session.refresh;

import android.webkit.WebView;

import com.alibaba.sdk.android.task.TaskWithDialog;

final class ReloadWebViewTask implements Runnable {
    private final TaskWithDialog task;

    ReloadWebViewTask(TaskWithDialog task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            ((WebView) task.getClass().getDeclaredField("webView").get(task)).reload();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
