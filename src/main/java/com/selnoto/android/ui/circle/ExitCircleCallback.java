/*
 * Handles the Boolean reply to an exit request from ConfirmExitClickListener. True removes the
 * circle from the activity's joined list, refreshes that adapter, drops the circle from
 * CircleManager and shows a toast; false changes nothing. The loading dialog is hidden whether the
 * reply is true or false or the request fails.
 */
package com.selnoto.android.ui.circle;

import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.JsonCallback;

import okhttp3.Call;

class ExitCircleCallback extends JsonCallback<Boolean> {

    final ConfirmExitClickListener confirmListener;

    ExitCircleCallback(ConfirmExitClickListener confirmListener, Class successDataType) {
        super(successDataType);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(Boolean result) {
        this.handleExitResult(result);
    }


    public void handleExitResult(Boolean success) {
        // The Boolean is unboxed here, so the reply must be non-null.
        if (success) {
            confirmListener.deleteListener.activity.joinCircles.remove(confirmListener.deleteListener.circle);
            confirmListener.deleteListener.activity.joinAdapter.notifyDataSetChanged();
            CircleManager.getInstance().removeCircle(confirmListener.deleteListener.circle);
            ToastUtil.makeText(confirmListener.deleteListener.activity, "退出婚礼圈成功", Toast.LENGTH_SHORT).show();
        }
        confirmListener.deleteListener.activity.loadingDialog.dismiss();
    }

    @Override
    public void onFailure(Call call, Exception e) {

        confirmListener.deleteListener.activity.loadingDialog.dismiss();

    }


}
