/*
 * First step of creating a circle: the user picks an identity (groom or bride), enters both names
 * and picks a wedding date. A validated MiniCircle with names, date and key is passed with the
 * identity to CircleCreateSecondActivity for a result. When that step returns RESULT_OK, this
 * activity passes the same data back to its caller and finishes. The circle is built once, on the
 * first onStart, so a picked date survives trips to other screens, and the views are looked up
 * again on each start.
 */
package com.selnoto.android.ui.circle;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniCircle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CircleCreateFirstActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * The only request code; onActivityResult acts only on this one.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Built lazily in onStart; it carries the picked date, which is the picker's starting value
     * each time it opens.
     */
    private MiniCircle circle;
    private TextView groomView, brideView, weddingDateView;
    private EditText groomNameEdit, brideNameEdit;
    /**
     * Null until a role is tapped, and validateInput blocks the next step while it is null.
     */
    private String identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create_first);
        setTitle("填写婚礼信息");
    }

    @Override
    protected void onStart() {
        // The circle is built only on the first start, so coming back from another screen keeps
        // the chosen date. The chosen identity is kept.
        super.onStart();
        if (circle == null) {
            initCircle();
        }
        // Runs on every start, after the circle is known to exist.
        findViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_create_groom:
                ViewUtils.setTopDrawable(groomView,
                        R.drawable.circle_join_identity_groom_selected);
                ViewUtils.setTopDrawable(brideView,
                        R.drawable.circle_join_identity_bride_normal);
                identity = "新郎";
                break;
            case R.id.circle_create_bride:
                ViewUtils.setTopDrawable(groomView,
                        R.drawable.circle_join_identity_groom_normal);
                ViewUtils.setTopDrawable(brideView,
                        R.drawable.circle_join_identity_bride_selected);
                identity = "新娘";
                break;
            case R.id.circle_create_time_layout:
                // The listener is null; the date is read only when the positive button is pressed.
                // Date.getYear() counts from 1900, hence the +1900, and its 0-based month matches
                // what the picker expects.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, null, circle.getWeddingDate().getYear() + 1900,
                        circle.getWeddingDate().getMonth(), circle
                        .getWeddingDate().getDate());
                datePickerDialog.setCanceledOnTouchOutside(true);
                final DatePicker datePicker = datePickerDialog.getDatePicker();
                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based, so 11 is December and 0 below is January; this
                // gives an inclusive range from the first day of the lower year to the last day of
                // the upper year.
                calendar.set(2037, 11, 31);
                datePicker.setMaxDate(calendar.getTime().getTime());
                calendar.set(1700, 0, 1);
                datePicker.setMinDate(calendar.getTime().getTime());
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                int year = datePicker.getYear();
                                int month = datePicker.getMonth();
                                int day = datePicker.getDayOfMonth();

                                // The deprecated Date constructor takes year minus 1900 and a
                                // 0-based month, undoing the offsets the picker uses.
                                Date date = new Date(year - 1900, month, day);
                                // validateInput checks this text for the date step, so a date
                                // counts as entered once it appears here.
                                weddingDateView.setText(new SimpleDateFormat(
                                        "yyyy年MM月dd日").format(date));
                                circle.setWeddingDate(date);
                            }
                        });
                // Cancel does nothing beyond closing, which leaves the earlier date in place.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                datePickerDialog.show();
                break;
            case R.id.circle_create_next:
                if (!validateInput()) {
                    return;
                }
                // Trimmed here, as in validateInput, so surrounding spaces are never stored.
                circle.setGroom(groomNameEdit.getText().toString().trim());
                circle.setBride(brideNameEdit.getText().toString().trim());

                Intent intent = new Intent(this,
                        CircleCreateSecondActivity.class);
                intent.putExtra("circle", circle);
                intent.putExtra("identity", identity);
                // Waits for the second step; its result comes back through onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the second step's data through unchanged and closes, so a successful creation
        // closes both steps. Any other result keeps this screen open with its input.
        if (REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void initCircle() {
        circle = new MiniCircle();
        if (DalneLixApplicationLike.user != null) {
            // The key is the logged-in user's mobile number as a string; with no user, the key is
            // left unset.
            circle.setKey(String.valueOf(DalneLixApplicationLike.user.getMobile()));
        }
        // Defaults to the current moment, which is where the date picker starts.
        circle.setWeddingDate(new Date());
    }

    private void findViews() {
        groomView = (TextView) findViewById(R.id.circle_create_groom);
        brideView = (TextView) findViewById(R.id.circle_create_bride);

        groomNameEdit = (EditText) findViewById(R.id.circle_create_name_groom);
        brideNameEdit = (EditText) findViewById(R.id.circle_create_name_bride);

        weddingDateView = (TextView) findViewById(R.id.circle_create_time);
    }

    private boolean validateInput() {
        // Checks run in this order and stop at the first failure, each with its own toast.
        if (identity == null) {
            CustomToast.makeText(this, "请选择你的身份", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (groomNameEdit.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "请填写新郎名字", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (brideNameEdit.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "请填写新娘名字", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (weddingDateView.getText().toString().equals("")) {
            CustomToast.makeText(this, "请设置婚礼时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
