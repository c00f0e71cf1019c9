/*
 * Lets the user send a free-text error report about one hotel. The submit button checks for text,
 * sends users who aren't signed in to login first, and submits when login returns OK. The report
 * goes to "/errorReport/add"; the success toast shows and the screen closes once the server
 * accepts it, and otherwise a failure toast shows and the form stays open with its text.
 */
package com.selnoto.android.activity.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.common.mini.domain.MiniErrorReport;

public class HotelErrorReportActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView submitButton;

    private int hotelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_error_report);
        // Falls back to hotel id 1 when the caller passes no "hotelId" extra.
        hotelId = getIntent().getIntExtra("hotelId", 1);
        setTitle("报告错误");
        initViews();
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.hotel_error_report_content);
        submitButton = (TextView) findViewById(R.id.hotel_error_report_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_error_report_btn:
                // Empty text stops here with a toast; any non-empty text is accepted.
                if (contentEdit.getText().length() == 0) {
                    ToastUtil.makeText(this, "请先填写错误内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (DalneLixApplicationLike.isLogin()) {
                    submitReport();
                } else {
                    // Request code 1 ties the login result back to onActivityResult, which then
                    // submits the report.
                    LoginActivity.startForResult(this, null, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submits only when this screen's login request returns OK, so a cancelled login leaves
        // the form open with its text.
        if (resultCode == RESULT_OK && requestCode == 1) {
            submitReport();
        }
    }

    /**
     * Must only run with a signed-in user, because it reads the user id from the global user.
     */
    private void submitReport() {
        MiniErrorReport report = new MiniErrorReport();
        report.setCid(DalneLixApplicationLike.user.getId());
        report.setHotelId(hotelId);
        report.setContent(contentEdit.getText().toString());

        // Success closes the screen; an explicit false or a failure keeps the form open.
        ApiClient.post("/errorReport/add", report, null, new ApiCallback<Boolean>(Boolean.class) {

            @Override
            public void onSuccess(Boolean success) {
                if (success != null && !success) {
                    ToastUtil.makeText(HotelErrorReportActivity.this, "报错提交失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                ToastUtil.makeText(HotelErrorReportActivity.this, "报错提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure() {
                ToastUtil.makeText(HotelErrorReportActivity.this, "报错提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
