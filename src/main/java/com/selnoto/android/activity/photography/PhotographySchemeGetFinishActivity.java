/*
 * Submits the consult order handed over by the form and shows the outcome. onCreate sets up the
 * static views, then posts the order from the intent extra. A "success" reply sets RESULT_OK and
 * reveals the success area and footer, in some cases only after a BookFinishDialog. Any other
 * reply, or a failed request, shows an alert whose dismissal finishes the screen without that
 * result.
 */
package com.selnoto.android.activity.photography;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.SubmittedFooter;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;

public class PhotographySchemeGetFinishActivity extends BaseActivity3 {
    private SubmittedFooter footer;
    private LinearLayout successArea;
    private TextView tipsView;
    private boolean orderSucceeded;

    /**
     * Takes an Activity because the screen is started for result; the request code comes back to
     * the caller's onActivityResult.
     */
    public static void start(Activity context, MiniPhotoConsultOrder consultOrder, int requestCode) {
        Intent intent = new Intent(context, PhotographySchemeGetFinishActivity.class);
        intent.putExtra("photoConsultOrder", consultOrder);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_photography_scheme_finish);
        initViews();
        if (savedInstanceState == null) {
            submitOrder();
        } else if (savedInstanceState.getBoolean("orderSucceeded")) {
            orderSucceeded = true;
            setTitle("提交成功");
            showSuccess();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("orderSucceeded", orderSucceeded);
    }

    private void initViews(){
        // The up button is hidden, so the screen is left through the submit_finish menu item or
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle("提交中");
        footer = (SubmittedFooter) $(R.id.footer);
        successArea = (LinearLayout) $(R.id.ll_success_area);
        tipsView = (TextView) $(R.id.tv_tips);
        String tips = "您的专属摄影顾问将在24小时内联系您，\n请保持手机畅通哦！";
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        // The highlight length of 5 matches the five characters of the searched phrase, so
        // changing the tip text means keeping the search string and the length in step.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), tips.indexOf("24小时内"), tips.indexOf("24小时内") + 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsView.setText(builder);
    }

    private void submitOrder() {
        showLoadingPB();
        Class<String> resultType = String.class;
        final MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) getIntent().getSerializableExtra("photoConsultOrder");
        ApiClient.requestWithBody("/photoConsultOrder", order, null, new ApiCallback<String>(resultType) {
            @Override
            public void onSuccess(String result) {
                hideLoadingPB();
                // Only the exact body "success" counts as success; any other body goes through the
                // same onFailure path as a failed request.
                if ("success".equals(result)) {
                    orderSucceeded = true;
                    setTitle("提交成功");
                    // The success dialog appears when nobody is logged in, or when the submitted
                    // mobile equals the logged-in user's. In that case showSuccess waits until the
                    // dialog is dismissed; otherwise the success area is shown at once.
                    if ((DalneLixApplicationLike.isLogin() && order.getMobile().equals(DalneLixApplicationLike.user.getMobile())) || !DalneLixApplicationLike.isLogin()) {
                        new BookFinishDialog(PhotographySchemeGetFinishActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showSuccess();
                            }
                        }).show();
                    } else {
                        showSuccess();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                hideLoadingPB();
                // Finishing on dismiss without setResult gives the caller a non-OK result, so its
                // form stays open for another attempt.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotographySchemeGetFinishActivity.this, R.style.AlertDialog);
                builder.setCancelable(true).setTitle("预约失败").setPositiveButton("确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).show();
            }
        });
    }

    private void showSuccess() {
        // RESULT_OK is what lets the form that launched this screen close itself once this screen
        // ends.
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
        switch (item.getItemId()) {
            // Closing here delivers whatever result showSuccess set; before success, that result
            // is not OK.
            case R.id.submit_finish:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
