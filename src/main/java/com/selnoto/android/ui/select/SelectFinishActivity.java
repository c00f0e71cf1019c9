/*
 * Confirmation screen shown after a selection is submitted. It titles itself, shows the paid
 * notice only when isPaid is true, and sets its result to RESULT_OK as soon as it is created.
 */
package com.selnoto.android.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

public class SelectFinishActivity extends ToolbarActivity {

    public static void start(Activity activity, MiniPhotoFollowOrder order, boolean isPaid, int requestCode) {
        Intent starter = new Intent(activity, SelectFinishActivity.class);
        starter.putExtra("order", order);
        starter.putExtra("isPaid", isPaid);
        activity.startActivityForResult(starter, requestCode);
    }

    private MiniPhotoFollowOrder order;
    private View paidView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_finish);

        bindViews();
        setupTitleAndResult();
    }

    private void bindViews() {
        this.order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        paidView = findView(R.id.select_finish_paid);
        // A missing isPaid extra defaults to true, so the paid notice shows unless start passed
        // false.
        paidView.setVisibility(getIntent().getBooleanExtra("isPaid", true) ? View.VISIBLE : View.GONE);
    }

    private void setupTitleAndResult() {
        setTitle("提交成功");
        // Because the result is set at creation, the caller receives RESULT_OK however this screen
        // is closed afterwards.
        setResult(RESULT_OK);
    }
}
