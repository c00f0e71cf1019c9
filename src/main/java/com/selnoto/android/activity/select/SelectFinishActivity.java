/*
 * Confirms that the submission was accepted, optionally shows a paid notice, and marks the result
 * as OK for the caller that started it for a result.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFinishActivity extends BaseActivity {

    private View paidView;
    private MiniPhotoFollowOrder order;

    public static void start(Activity activity, MiniPhotoFollowOrder order, boolean isPaid, int requestCode) {
        Intent intent = new Intent(activity, SelectFinishActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("isPaid", isPaid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_finish);
        bindViews();
        showSuccessAndFinish();
    }

    private void bindViews() {
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        paidView = $(R.id.select_finish_paid);
        // If the isPaid extra is missing, it defaults to true, so the paid view is shown.
        paidView.setVisibility(getIntent().getBooleanExtra("isPaid", true) ? View.VISIBLE : View.GONE);
    }

    private void showSuccessAndFinish() {
        setTitle("提交成功");
        // This only stores RESULT_OK. The caller receives it in onActivityResult whenever this
        // screen is closed, because nothing here calls finish.
        setResult(RESULT_OK);
    }

}
