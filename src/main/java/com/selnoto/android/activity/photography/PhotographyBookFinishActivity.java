/*
 * Submits a photo consultation booking as soon as the screen opens and reports the outcome.
 * onCreate shows a loading state through initView, then submitOrder posts the order carried in the
 * launching intent, and its callback either switches to the success state through showSuccess or
 * closes the screen. Only the success path sets RESULT_OK, so the caller can tell a completed
 * booking from any other exit.
 */
package com.selnoto.android.activity.photography;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;

@Deprecated
public class PhotographyBookFinishActivity extends BaseActivity {

    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_SPECIAL = 1;
    public final static int TYPE_SELF_DRIVING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        submitOrder();
    }

    public void onClick(View view) {
        view.getId();
    }

    private void initView() {
        setContentView(R.layout.activity_photography_book_finish);
        setTitle("正在预约");
        showProgress();
    }

    private void submitOrder() {
        // The server answers with a plain string: exactly "success" means the booking went
        // through, and any other text is treated as the reason it failed.
        ApiClient.post("/photoConsultOrder", (MiniPhotoConsultOrder) getIntent().getSerializableExtra("photoConsultOrder"), null, new JsonCallback<String>(String.class) {
            @Override
            public void onSuccess(String result) {
                if ("success".equals(result)) {
                    showSuccess();
                } else {
                    // The reply text becomes the dialog message, and dismissing the dialog in any
                    // way finishes the activity.
                    new AlertDialog.Builder(PhotographyBookFinishActivity.this, R.style.AlertDialog)
                            .setCancelable(true)
                            .setTitle("预约失败")
                            .setMessage(result)
                            .setPositiveButton("确定", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure() {
                // When the request fails, the screen closes without a message and without setting
                // a result.
                PhotographyBookFinishActivity.this.finish();
            }
        });
    }

    private void showSuccess() {
        setTitle("预约成功");
        hideProgress();
        // Marks the booking as done for the caller; the screen itself stays open showing the
        // success title.
        setResult(RESULT_OK);
    }
}
