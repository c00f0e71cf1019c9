/*
 * Shows a hotel's name with a fixed notice about travel-fare reimbursement, and answers the submit
 * button with a success dialog. onCreate needs a serializable "hotel" extra and must read it
 * before initViews, which puts the name on screen.
 */
package com.selnoto.android.ui.hotel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniHotel;

public class HotelRefundActivity extends ToolbarActivity implements OnClickListener {

    private MiniHotel hotel;
    private TextView submitButton;
    private TextView contentView;
    private TextView nameView;
    private EditText phoneInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_refund);
        Bundle bundle = getIntent().getExtras();
        // The Intent must carry extras, because getExtras returns null otherwise.
        hotel = (MiniHotel) bundle.getSerializable("hotel");
        setTitle("签到");
        initViews();
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.hotel_refund_content);
        nameView = (TextView) findViewById(R.id.hotel_refund_name);
        phoneInput = (EditText) findViewById(R.id.hotel_refund_phone);
        contentView.setText("预约到店可以报销20元车费哦。预约成功后我们将会发送商家地址到你的APP上，在“我的返现”中可以查看返现验证码，请在到店时向商家展示。");
        nameView.setText(hotel.getName());
        submitButton = (TextView) findViewById(R.id.hotel_refund_submit_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered here. The dialog's button just closes it, and this
        // screen sends nothing anywhere.
        if(v.getId() == R.id.hotel_refund_submit_btn){
            AlertDialog.Builder builder = new AlertDialog.Builder(HotelRefundActivity.this, R.style.AlertDialog);
            builder.setTitle("提交成功");
            builder.setMessage("商家地址将会发送到你的手机APP上。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }
}
