/*
 * Turns the library's text HTTP callbacks into two simpler abstract hooks: a no-argument failure
 * and a success that gets only the body. Every failure is logged. When toasting is on, the user is
 * told by status: 400, 401 and 403 show the response body in a dialog on the top activity, while
 * 500 and all other codes show one of two fixed short toasts. The no-argument onFailure is then
 * called, after dismissal when a dialog is shown.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dalnelix.lib.util.Logger;
import com.dalnelix.lib.util.Toaster;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.tool.AppUtil;

import cz.msebera.android.httpclient.Header;

public abstract class BaseTextHttpResponseHandler extends TextHttpResponseHandler {

    /**
     * When false, failures skip every user-facing message and go straight to onFailure().
     */
    private boolean isToast;

    /**
     * The default turns user-facing failure messages on.
     */
    public BaseTextHttpResponseHandler() {
        this(true);
    }

    public BaseTextHttpResponseHandler(boolean isToast) {
        this.isToast = isToast;
    }

    public abstract void onFailure();

    public abstract void onSuccess(String responseString);

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
        Logger.e("AppClient Response", statusCode + " Failure --> " + responseString);
        if (this.isToast) {
            // For these codes, the response body itself becomes the dialog text.
            if (statusCode == 400 || statusCode == 401 || statusCode == 403) {
                final Activity activity = AppUtil.getTopActivity();
                // With no activity to host a dialog, nothing is shown and the hook runs at once.
                if (activity == null) {
                    onFailure();
                }
                else {
                    new AlertDialog.Builder(activity, R.style.AlertDialog)
                            .setCancelable(true)
                            .setMessage(responseString)
                            .setPositiveButton("确定", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    onFailure();
                                }
                            })
                            .show();
                }
            }
            else if (statusCode == 500) {
                // The application-wide instance is the context, so the toast does not need an
                // activity.
                Toaster.makeText(DalneLixApplicationLike.instance, "服务异常", Toast.LENGTH_SHORT).show();
                onFailure();
            }
            else {
                // Every code not matched above, such as 404 or 502, ends here.
                Toaster.makeText(DalneLixApplicationLike.instance, "网络异常", Toast.LENGTH_SHORT).show();
                onFailure();
            }
        }
        else {
            onFailure();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.d("AppClient Response", "Success --> " + responseString);
        // Only the body is forwarded; the status and headers are dropped.
        onSuccess(responseString);
    }

}
