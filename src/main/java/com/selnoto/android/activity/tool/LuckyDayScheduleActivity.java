/*
 * Lets the user pick a date and submit a consultation order for the hotel given by the "hotelId"
 * extra, prefilling the date text from the "date" extra. The reset button opens a date dialog that
 * rejects dates more than a day old and writes the chosen day into the date text as yyyy-MM-dd.
 * The determine button submits only for a logged-in user; otherwise it starts login with request
 * code 2, and onActivityResult retries the submit on success. determine() parses the date text
 * back into a Date, posts the order, and routes the outcome through handler, which closes the
 * loading dialog and shows the success screen or a toast.
 */
package com.selnoto.android.activity.tool;

import com.selnoto.android.ui.personal.ProtocolActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.activity.hotel.ConsultSuccessActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.SelectDateDialog;
import com.selnoto.common.mini.domain.MiniOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LuckyDayScheduleActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private TextView date;
    private TextView reset;
    private TextView protocol;
    private TextView determine;
    private int hotelId;
    /**
     * Starts as the current time and only changes when the dialog reports a pick, so it seeds the
     * dialog's initial selection but is not parsed from the "date" extra; the submitted date
     * always comes from the date text.
     */
    private Date selectedDate = new Date();
    private LoadingDialog loadingDialog;
    private SimpleDateFormat formater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_luckyday_schedule);
        setTitle("查询档期");
        loadingDialog = new LoadingDialog(this);
        // formater and loadingDialog must exist before initView(), because initView() may call
        // performClick() and open the dialog, whose listener formats with formater.
        formater = new SimpleDateFormat("yyyy-MM-dd");
        initView();
    }

    private void initView() {
        date = (TextView) findViewById(R.id.tool_luckyday_schedule_date);
        date.setText(getIntent().getStringExtra("date"));
        reset = (TextView) findViewById(R.id.tool_luckyday_schedule_reset);
        reset.setOnClickListener(this);
        protocol = (TextView) findViewById(R.id.tool_luckyday_schedule_protocol);
        protocol.setOnClickListener(this);
        determine = (TextView) findViewById(R.id.tool_luckyday_schedule_determine);
        determine.setOnClickListener(this);

        // Defaults to 0 when the extra is absent; a nonzero id opens the date dialog straight
        // away.
        hotelId = getIntent().getIntExtra("hotelId", 0);
        if (hotelId != 0) {
            reset.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_luckyday_schedule_reset:
                new SelectDateDialog(this, R.style.CustomDialog, new SelectDateDialog.OnDateSelectListener() {

                    @Override
                    public void OnDateSelect(Date date) {
                        selectedDate = date;
                        LuckyDayScheduleActivity.this.date.setText(formater.format(date));
                    }
                }, new SelectDateDialog.DateSelectFilter() {
                    // Built once for each dialog and reused for every rejected date.
                    Toast toast = Toast.makeText(LuckyDayScheduleActivity.this.getApplicationContext(), "过去虽美好，但我们还是展望将来吧！", Toast.LENGTH_SHORT);

                    @Override
                    public boolean allowDate(Date date) {
                        // Dates earlier than 24 hours ago are rejected
                        Date now = new Date(new Date().getTime() - 24 * 60 * 60 * 1000);
                        // For example, at 10:00 on the 5th the cutoff is 10:00 on the 4th, so the
                        // 4th at midnight is rejected and the 5th at midnight is allowed.
                        if (date.before(now)) {
                            toast.show();
                            return false;
                        }
                        return true;
                    }
                }).setSelectedDate(selectedDate).show();
                break;
            case R.id.tool_luckyday_schedule_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tool_luckyday_schedule_determine:
                if (DalneLixApplicationLike.isLogin()) {
                    determine();
                } else {
                    // Request code 2 must match the case in onActivityResult that calls
                    // determine().
                    startActivityForResult(new Intent(this, LoginActivity.class), 2);
                }
                break;
            default:
                break;
        }
    }

    private void determine() {
        MiniOrder order = new MiniOrder();
        // Reached only after isLogin() succeeds or after the login screen returns RESULT_OK, so
        // the user object is expected to be set.
        order.setCid(DalneLixApplicationLike.user.getId());
        order.setInterestedHotelId1(hotelId);
        order.setSource("Android");
        order.setEntrance(getIntent().getStringExtra("entrance"));
        try {
            // If the text does not parse, nothing is sent and the date dialog is opened instead.
            order.setChosenDate(formater.parse(date.getText().toString()));
        } catch (ParseException e1) {
            e1.printStackTrace();
            reset.performClick();
            return;
        }
        // Shown only after parsing succeeds, so the early return above leaves no dialog open;
        // handler dismisses it for both outcomes.
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", DalneLixApplicationLike.user.getMobile());
        // The callbacks never touch views; they post message 1 for success or 2 for failure, and a
        // false response counts as failure.
        AppClient.post("/order", order, params, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(Boolean response) {
                if (response) {
                    handler.sendEmptyMessage(1);
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there; any what other
     * than 1 or 2 only dismisses the dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    startActivity(new Intent(LuckyDayScheduleActivity.this, ConsultSuccessActivity.class));
                    break;
                case 2:
                    Toast.makeText(LuckyDayScheduleActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the screen unchanged and submits nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    determine();
                    break;

                default:
                    break;
            }

        }
    }
}
