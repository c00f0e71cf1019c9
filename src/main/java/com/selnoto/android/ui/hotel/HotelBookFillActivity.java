/*
 * Collects a contact name and mobile number for a hotel consultation order, then passes the hotel,
 * the order and those two values to HotelBookFinishActivity, which submits them. initViews reads
 * the hotel and order extras and prefills the fields for a logged-in user, and onClick validates
 * before moving on. The finish screen is started with request code 0. When it returns RESULT_OK,
 * this screen passes RESULT_OK to its own caller and closes, so the whole booking chain closes
 * together.
 */
package com.selnoto.android.ui.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;
import com.selnoto.common.mini.domain.MiniOrder;

public class HotelBookFillActivity extends ToolbarActivity {

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;

    /**
     * Request code used when starting the finish screen; onActivityResult matches on this same
     * value, so the two uses must stay equal.
     */
    private final int defaultResult = 0;

    private EditText nameField;
    private EditText phoneField;

    public static void start(Activity context, MiniHotel hotel, MiniOrder order, int requestCode) {
        Intent intent = new Intent(context, HotelBookFillActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_book);
        initViews();
        setTitle("免费预约酒店");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only RESULT_OK from the finish screen closes this form; a failed or cancelled
            // submission leaves it open for another try.
            case defaultResult:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Field text is read only after validation passes, so the finish screen never
                // receives an empty name or an unchecked number.
                if (validateInput()) {
                    HotelBookFinishActivity.start(this, hotel, order, nameField.getText().toString(), phoneField.getText().toString(), defaultResult);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast: empty name,
     * then empty phone, then a phone that StringUtils.isMobile rejects. The method returns true
     * only when all three pass.
     */
    private boolean validateInput() {
        if (nameField.getText().length() == 0) {
            ToastUtil.show(this, "称呼不能为空");
            return false;
        }

        if (phoneField.getText().length() == 0) {
            ToastUtil.show(this, "手机不能为空");
            return false;
        }

        if (StringUtils.isMobile(phoneField.getText().toString())) {
            return true;
        }

        ToastUtil.show(this, "手机格式不正确");
        return false;
    }

    private void initViews() {
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");

        nameField = (EditText) findView(R.id.et_name);
        phoneField = (EditText) findView(R.id.et_phone);

        // A logged-in user starts with both fields filled from the stored customer and can still
        // edit them.
        if (DalneLixApplicationLike.isLogin()) {
            MiniCustomer user = DalneLixApplicationLike.user;
            nameField.setText(user.getName());
            phoneField.setText(user.getMobile());
        }


        // The hint is cleared while the field has focus and restored when focus leaves; the phone
        // field below follows the same pattern.
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameField.setHint("");
                } else {
                    nameField.setHint("怎么称呼您");
                }
            }
        });

        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneField.setHint("");
                } else {
                    phoneField.setHint("请输入常用手机");
                }
            }
        });
    }

}
