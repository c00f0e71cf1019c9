/*
 * Submits a photography consultation order as soon as the screen opens, then shows either a
 * success area or a failure dialog. start passes the order as a serializable extra. onCreate binds
 * the views and then calls submitOrder, which reads that extra back and posts it. A "success" body
 * leads to showSuccessView, sometimes only after a BookFinishDialog closes; any other body or a
 * network error leads to showFailureDialog, which closes the screen. The caller learns the outcome
 * from the result code, which is RESULT_OK only on success.
 */
package com.selnoto.android.ui.photography;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.SubmittedFooter;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;

import okhttp3.Call;

import java.io.IOException;

/**
 * PackageName : com.selnoto.android.ui.photography
 */
public class PhotographySchemeGetFinishActivity extends ToolbarActivity {

    private TextView tipsView;
    private LinearLayout successArea;

    private SubmittedFooter footer;
    private boolean orderSucceeded;

    /**
     * Starts the screen for a result so the caller can tell a successful submission (RESULT_OK)
     * from a closed one; the key photoConsultOrder must match the one read in submitOrder.
     */
    public static void start(Activity from, MiniPhotoConsultOrder order, int requestCode) {
        Intent intent = new Intent(from, PhotographySchemeGetFinishActivity.class);
        intent.putExtra("photoConsultOrder", order);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_photography_scheme_finish);
        // The views must be bound before submitOrder, because its callback makes successArea and
        // footer visible.
        initView();
        if (savedInstanceState == null) {
            submitOrder();
        } else if (savedInstanceState.getBoolean("orderSucceeded")) {
            orderSucceeded = true;
            setTitle("提交成功");
            showSuccessView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("orderSucceeded", orderSucceeded);
    }

    private void initView() {
        // The toolbar shows no up arrow, so the toolbar's only way out is the submit_finish menu
        // item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle("提交中");
        footer = (SubmittedFooter) findView(R.id.footer);
        successArea = (LinearLayout) findView(R.id.ll_success_area);
        tipsView = (TextView) findView(R.id.tv_tips);
        String tips = "您的专属摄影顾问将在24小时内联系您，\n请保持手机畅通哦！";
        SpannableStringBuilder spb = new SpannableStringBuilder(tips);
        ForegroundColorSpan secondSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)); // 单独设置前景色
        // The span starts where the substring is found and covers 5 characters, exactly its
        // length; if the text is edited so the substring is gone, indexOf yields -1 and setSpan
        // throws.
        spb.setSpan(secondSpan, tips.indexOf("24小时内"), tips.indexOf("24小时内") + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsView.setText(spb);
    }

    private void submitOrder() {
        showProgress();
        final MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) getIntent().getSerializableExtra("photoConsultOrder");
        HttpClient.getInstance().post(ApiUrls.photoConsultOrderUrl, order, null, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                // Only the exact body "success" counts; any other text, an empty one included,
                // goes to the failure dialog.
                if ("success".equals(result)) {
                    orderSucceeded = true;
                    setTitle("提交成功");
                    // && binds tighter than ||, so the dialog appears when nobody is logged in, or
                    // when the order's mobile equals the logged-in user's; in both cases the
                    // success view waits until the dialog is dismissed.
                    if (DalneLixApplicationLike.isLogin() && order.getMobile().equals(DalneLixApplicationLike.user.getMobile()) || !DalneLixApplicationLike.isLogin()) {
                        BookFinishDialog dialog = new BookFinishDialog(PhotographySchemeGetFinishActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showSuccessView();
                            }
                        });
                        dialog.show();
                    } else {
                        showSuccessView();
                    }

                } else {
                    showFailureDialog();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // hideProgress is not called here because showFailureDialog hides the progress
                // itself.
                showFailureDialog();
            }
        });
    }

    /**
     * Dismissing the dialog by button or by cancel finishes the activity without setting a result,
     * so the caller receives RESULT_CANCELED.
     */
    private void showFailureDialog() {
        hideProgress();
        new AlertDialog.Builder(PhotographySchemeGetFinishActivity.this, R.style.AlertDialog)
                .setCancelable(true)
                .setTitle("预约失败")
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    private void showSuccessView() {
        setResult(RESULT_OK);
        successArea.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.consult_submitted, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit_finish) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
