/*
 * Refreshes the session in the background behind a dialog. It then posts a reload of the given web
 * view to the UI thread, or shows a system-error toast when the refresh returns another code or
 * throws.
 */
package com.alibaba.sdk.android.session.refresh;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.session.impl.CredentialManager;
import com.alibaba.sdk.android.system.SystemTaskExecutor;
import com.alibaba.sdk.android.task.TaskWithDialog;
import com.alibaba.sdk.android.util.CommonUtils;

public final class SessionRefreshTask extends TaskWithDialog {
    WebView webView;

    public SessionRefreshTask(WebView webView) {
        // The web view's context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        super((Activity) webView.getContext());
        this.webView = webView;
    }

    @Override
    protected final Object asyncExecute(Object[] params) {
        ResultCode resultCode = CredentialManager.INSTANCE.refreshSession();
        // Continue on the UI thread when the refresh succeeded or only reported an sid exception
        if (ResultCode.REFRESH_SID_EXCEPTION.equals(resultCode) || ResultCode.SUCCESS.equals(resultCode)) {
            SystemTaskExecutor.taskExecutor.postUITask(new ReloadWebViewTask(this));
        } else {
            CommonUtils.toastSystemException();
        }
        return null;
    }

    @Override
    protected final void doWhenException(Throwable throwable) {
        CommonUtils.toastSystemException();
    }
}
