/*
 * Handles the Boolean reply to a verification code request from SendCodeClickListener. True shows
 * a toast and starts a CountdownTask on the code view, run on a newly created cached thread pool;
 * false shows a failure toast. The progress bar is hidden after either reply and after a request
 * failure.
 */
package com.selnoto.android.ui.circle;

import android.view.View;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.CountdownTask;

import java.util.concurrent.Executors;

class SendCodeCallback extends JsonCallback<Boolean> {

    final SendCodeClickListener sendCodeListener;

    SendCodeCallback(SendCodeClickListener sendCodeListener, Class successDataType) {
        super(successDataType);
        this.sendCodeListener = sendCodeListener;
    }

    @Override
    public void onSuccess(Boolean result) {
        this.handleSendCodeResult(result);
    }


    public void handleSendCodeResult(Boolean success) {
        // The Boolean is unboxed here, so the reply must be non-null.
        if (success) {
            ToastUtil.makeText(sendCodeListener.deleteListener.activity, "验证码将发送到你的手机，请注意查收", Toast.LENGTH_SHORT).show();
            new CountdownTask(sendCodeListener.codeView).executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            ToastUtil.makeText(sendCodeListener.deleteListener.activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
        }
        sendCodeListener.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(okhttp3.Call call, Exception e) {

        sendCodeListener.progressBar.setVisibility(View.GONE);
    }

}
