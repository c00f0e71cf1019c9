/*
 * Adapts the async HTTP client's text callbacks into two calls for subclasses. A successful
 * response is logged and its body is handed to onSuccess(String). A failure is logged, passed to
 * the optional onRequestFailure hook and then reported to the user through the activity that
 * AppSession returns as the top one. Every branch of the failure path ends in exactly one onFinish
 * call, so a subclass can reset its loading state there.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.LogUtil;
import com.prireno.R;
import com.selnoto.android.util.AppSession;

import cz.msebera.android.httpclient.Header;

public abstract class ApiResponseHandler extends TextHttpResponseHandler {

    /**
     * Status of the latest response, written by both callbacks before any subclass code runs.
     */
    private int statusCode;

    /**
     * When false, failures show no dialog or toast but still reach onRequestFailure and onFinish.
     */
    private boolean showErrorDialog;

    /**
     * Error feedback is on by default.
     */
    public ApiResponseHandler() {
        this(true);
    }

    public ApiResponseHandler(boolean showErrorDialog) {
        this.showErrorDialog = showErrorDialog;
    }

    public abstract void onSuccess(String content);
    protected void onRequestFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {}
    public abstract void onFinish();

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        this.statusCode = statusCode;
        e.printStackTrace();
        LogUtil.logError("AppClient Response", statusCode + " Failure --> " + errorResponse);
        onRequestFailure(statusCode, headers, errorResponse, e);
        final Activity topActivity = AppSession.getTopActivity();
        // Feedback needs both the flag and a non-null top activity; without either, onFinish is
        // called straight away.
        if (showErrorDialog && topActivity != null) {
            // These client errors show the server's body as the message, so a 401 whose body is
            // "Token expired" shows that text. Here onFinish waits until the dialog is dismissed
            // by the button, the back key or an outside touch.
            if (statusCode == 400 || statusCode == 401 || statusCode == 403) {
                new AlertDialog.Builder(topActivity, R.style.AlertDialog)
                        .setCancelable(true)
                        .setMessage(errorResponse)
                        .setPositiveButton("确定", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onFinish();
                            }
                        })
                        .show();
            } else if (statusCode == 500) {
                CustomToast.makeText(topActivity, "服务异常", Toast.LENGTH_SHORT).show();
                onFinish();
            } else {
                // Any other code, such as 404 or 0, gets the "网络异常" toast and finishes
                // immediately.
                CustomToast.makeText(topActivity, "网络异常", Toast.LENGTH_SHORT).show();
                onFinish();
            }
        } else {
            onFinish();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        this.statusCode = statusCode;
        LogUtil.logDebug("AppClient Response", "Success --> " + response);
        onSuccess(response);
    }
}
