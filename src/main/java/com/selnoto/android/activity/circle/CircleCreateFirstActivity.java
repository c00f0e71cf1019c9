/*
 * Collects the first part of a new wedding circle: the user's role (groom or bride), both names
 * and a wedding date. One MiniCircle is built per activity instance, keyed by the app-wide user's
 * mobile when that user is set and dated today. The date picker edits that circle in place. Next
 * copies the trimmed names into it and sends it, with the chosen role, to the next screen for a
 * result. An OK result from that screen is passed on to this activity's caller.
 */
package com.selnoto.android.activity.circle;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ViewUtil;
import com.selnoto.common.mini.domain.MiniCircle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CircleCreateFirstActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the next screen; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CODE = 0;
    private TextView groomView;
    private TextView brideView;
    private EditText groomNameEdit;
    private EditText brideNameEdit;
    private TextView weddingDateView;
    /**
     * Holds the selected role label; it stays null until a role button is tapped, which
     * validateInput treats as not yet chosen.
     */
    private String identity;
    /**
     * Shared by the date picker and Next: both write into this one object, which is then sent
     * whole in the intent.
     */
    private MiniCircle circle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create_first);
        setTitle("填写婚礼信息");
    }

    /**
     * Runs on every start, but the circle and its default date are built only once, so returning
     * from another screen keeps the picked date; the typed names survive only because they are
     * read from the views when Next is pressed.
     */
    protected void onStart() {
        super.onStart();
        if (circle == null) {
            this.initCircle();
        }
        // Views are looked up after the circle exists and again on every start; onClick and
        // validateInput reach them only through these fields.
        this.bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_create_groom:
                // Both drawables are set so exactly one role shows as selected; the bride case
                // mirrors this.
                ViewUtil.setDrawable(groomView, R.drawable.circle_join_identity_groom_selected);
                ViewUtil.setDrawable(brideView, R.drawable.circle_join_identity_bride_normal);
                identity = "新郎";
                break;
            case R.id.circle_create_bride:
                ViewUtil.setDrawable(groomView, R.drawable.circle_join_identity_groom_normal);
                ViewUtil.setDrawable(brideView, R.drawable.circle_join_identity_bride_selected);
                identity = "新娘";
                break;
            case R.id.circle_create_time_layout:
                // The picker opens on the circle's current date: only getYear needs +1900, because
                // the deprecated Date getters and DatePickerDialog both use 0-based months. The
                // listener is null, so only the Done button below writes a date.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(CircleCreateFirstActivity.this,
                        null,
                        this.circle.getWeddingDate().getYear() + 1900, this.circle.getWeddingDate().getMonth(), this.circle.getWeddingDate()
                        .getDate());
                datePickerDialog.setCanceledOnTouchOutside(true);
                final DatePicker datePicker = datePickerDialog.getDatePicker();
                // 这里限定了日期
                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based, so 11 is December and the bound is the last day of
                // 2037; the lower bound is the first day of 1700. Both keep the current time of
                // day.
                calendar.set(2037, 11, 31);
                datePicker.setMaxDate(calendar.getTime().getTime());
                calendar.set(1700, 0, 1);
                datePicker.setMinDate(calendar.getTime().getTime());
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // Undoes the 1900 offset. The label and the circle are updated together,
                        // so the text that validateInput checks matches the date that is sent.
                        Date weddingDate = new Date(year - 1900, month, day);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        CircleCreateFirstActivity.this.weddingDateView.setText(sdf.format(weddingDate));
                        CircleCreateFirstActivity.this.circle.setWeddingDate(weddingDate);
                    }
                });
                // Cancel has an empty listener; the dialog just closes and the circle keeps its
                // previous date.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                datePickerDialog.show();
                break;
            case R.id.circle_create_next:
                // Names are read from the edits only now and are trimmed the same way
                // validateInput tested them.
                if (validateInput()) {
                    circle.setGroom(groomNameEdit.getText().toString().trim());
                    circle.setBride(brideNameEdit.getText().toString().trim());
                    Intent intent = new Intent(this, CircleCreateSecondActivity.class);
                    intent.putExtra("circle", circle);
                    intent.putExtra("identity", identity);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Passes the next screen's data unchanged to this screen's caller and closes,
                    // so both screens leave together.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    private void initCircle() {
        circle = new MiniCircle();

        if (DalneLixApplicationLike.user != null) {
            circle.setKey(String.valueOf(DalneLixApplicationLike.user.getMobile()));
        }
        circle.setWeddingDate(new Date());
    }

    private void bindViews() {
        groomView = (TextView) findViewById(R.id.circle_create_groom);
        brideView = (TextView) findViewById(R.id.circle_create_bride);
        groomNameEdit = (EditText) findViewById(R.id.circle_create_name_groom);
        brideNameEdit = (EditText) findViewById(R.id.circle_create_name_bride);
        weddingDateView = (TextView) findViewById(R.id.circle_create_time);
    }

    /**
     * Checks role, groom name, bride name and then date, in that order, and shows a toast only for
     * the first failure. Whitespace-only names count as empty. In this class the date text is
     * written only by the picker's Done button.
     */
    private boolean validateInput() {
        if (identity == null) {
            CustomToast.makeText(this, "请选择你的身份", CustomToast.LENGTH_SHORT).show();
        } else if (groomNameEdit.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "请填写新郎名字", CustomToast.LENGTH_SHORT).show();
        } else if (brideNameEdit.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "请填写新娘名字", CustomToast.LENGTH_SHORT).show();
        } else if (weddingDateView.getText().toString().equals("")) {
            CustomToast.makeText(this, "请设置婚礼时间", CustomToast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
}
