/*
 * Screen that submits a photography consult order as soon as it opens and then shows the result.
 * The order arrives as a Serializable Intent extra and is posted to the consult-order API. A
 * "success" reply leads to showSuccess, which reveals the success views and sets RESULT_OK for the
 * caller that started this screen for a result. A request failure, or dismissing the failure
 * dialog shown for any other reply, closes the screen without setting a result.
 */
package com.selnoto.android.ui.tripshoot;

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
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.SubmittedFooter;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;

import okhttp3.Call;

public class TripShootSchemeGetFinishActivity extends ToolbarActivity {

    private LinearLayout successArea;
    private TextView tipsView;
    private SubmittedFooter footer;
    private boolean orderSucceeded;

    /**
     * Started for a result so the caller can tell from RESULT_OK whether the order went through.
     */
    public static void start(Activity context, MiniPhotoConsultOrder photoConsultOrder, int requestCode) {
        Intent intent = new Intent(context, TripShootSchemeGetFinishActivity.class);
        intent.putExtra("photoConsultOrder", photoConsultOrder);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_trip_shoot_scheme_finish);
        initViews();
        if (savedInstanceState == null) {
            submitOrder();
        } else if (savedInstanceState.getBoolean("orderSucceeded")) {
            orderSucceeded = true;
            showSuccess();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("orderSucceeded", orderSucceeded);
    }

    private void initViews() {
        // Up navigation is hidden; the screen is left through the submit_finish menu item or the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle("提交成功");
        footer = (SubmittedFooter) findView(R.id.footer);
        successArea = (LinearLayout) findView(R.id.ll_success_area);
        tipsView = (TextView) findView(R.id.tv_tips);
        SpannableStringBuilder builder = new SpannableStringBuilder("您的专属摄影顾问将在24小时内联系您，\n沟通拍摄事宜。");
        int color = getResources().getColor(R.color.text_main_color);
        String tip = "您的专属摄影顾问将在24小时内联系您，\n沟通拍摄事宜。";
        // The span colours only the phrase "24小时内", which is five characters long, so its index
        // plus 5 ends right after it. The builder and tip use identical text, so the index is
        // valid for both.
        builder.setSpan(new ForegroundColorSpan(color), tip.indexOf("24小时内"), tip.indexOf("24小时内") + 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsView.setText(builder);
    }

    private void submitOrder() {
        showProgress();
        // The same order object is read again in onSuccess to compare its mobile with the
        // logged-in user.
        final MiniPhotoConsultOrder photoConsultOrder = (MiniPhotoConsultOrder) getIntent().getSerializableExtra("photoConsultOrder");
        HttpClient.getInstance().post(ApiUrls.photoConsultOrderUrl, photoConsultOrder, null, new StringCallback() {

            @Override
            public void onFailure(Call e, Exception exception) {
                // A failed request closes the screen without setResult, so the caller receives the
                // default cancelled result.
                finish();
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                // Any reply other than the literal "success" is treated as an error message and
                // shown in the dialog below.
                if ("success".equals(result)) {
                    orderSucceeded = true;
                    // The BookFinishDialog is shown when nobody is logged in, or when the order's
                    // mobile matches the logged-in user's. In both cases showSuccess waits until
                    // that dialog is dismissed. For a logged-in user booking with a different
                    // mobile, success is shown at once.
                    if ((DalneLixApplicationLike.isLogin() && photoConsultOrder.getMobile().equals(DalneLixApplicationLike.user.getMobile())) || !DalneLixApplicationLike.isLogin()) {
                        new BookFinishDialog(TripShootSchemeGetFinishActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showSuccess();
                            }
                        }).show();
                    } else {
                        showSuccess();
                    }
                } else {
                    new AlertDialog.Builder(TripShootSchemeGetFinishActivity.this, R.style.AlertDialog)
                            .setCancelable(true)
                            .setTitle("预约失败")
                            .setMessage(result)
                            .setPositiveButton("确定", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Sets RESULT_OK and makes the success area and footer visible; it runs only after a "success"
     * reply.
     */
    private void showSuccess() {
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
        int id = item.getItemId();
        switch (id) {
            case R.id.submit_finish:
                // Finishing here keeps whatever result showSuccess may already have set.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
