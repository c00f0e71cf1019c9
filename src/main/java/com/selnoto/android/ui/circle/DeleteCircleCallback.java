/*
 * Handles the reply to a delete request sent by ConfirmDeleteClickListener. Only the exact text
 * "success" counts as done. In that case the circle is removed from the activity's created list,
 * the adapter is refreshed, the circle is dropped from CircleManager and a toast confirms it. Any
 * other reply text is shown as a toast as it stands. The loading dialog is hidden after success,
 * after other replies and after a failure.
 */
package com.selnoto.android.ui.circle;

import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.StringCallback;

import okhttp3.Call;

class DeleteCircleCallback extends StringCallback {

    final ConfirmDeleteClickListener confirmListener;

    DeleteCircleCallback(ConfirmDeleteClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(String result) {
        if (result.equals("success")) {
            confirmListener.deleteListener.activity.createCircles.remove(confirmListener.deleteListener.circle);
            confirmListener.deleteListener.activity.createAdapter.notifyDataSetChanged();
            CircleManager.getInstance().removeCircle(confirmListener.deleteListener.circle);
            ToastUtil.makeText(confirmListener.deleteListener.activity, "删除婚礼圈成功", Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.makeText(confirmListener.deleteListener.activity, result, Toast.LENGTH_SHORT).show();
        }
        confirmListener.deleteListener.activity.loadingDialog.dismiss();
    }

    @Override
    public void onFailure(Call call, Exception e) {

        confirmListener.deleteListener.activity.loadingDialog.dismiss();

    }
}
