package com.selnoto.android.ui.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCircle;

/**
 * 修改婚礼信息
 */
public class CircleInfoEditActivity extends ToolbarActivity implements View.OnClickListener {

    private MiniCircle circle;
    private EditText groomEdit, brideEdit, addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info_edit);
        setTitle("修改婚礼信息");
        circle = CircleManager.getInstance().getCurrentCircle();
        groomEdit = (EditText) findViewById(R.id.circle_info_edit_groom);
        brideEdit = (EditText) findViewById(R.id.circle_info_edit_bride);
        addressEdit = (EditText) findViewById(R.id.circle_info_edit_address);
        groomEdit.setText(circle.getGroom());
        brideEdit.setText(circle.getBride());
        addressEdit.setText(circle.getHotelAddress());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.circle_info_edit_save) {
            if (groomEdit.length() == 0 || brideEdit.length() == 0) {
                CustomToast.makeText(this, "请填写新郎和新娘的名字", Toast.LENGTH_SHORT).show();
                return;
            }
            circle.setGroom(groomEdit.getText().toString());
            circle.setBride(brideEdit.getText().toString());
            circle.setHotelAddress(addressEdit.getText().toString());
            HttpClient.getInstance().post(ApiUrls.circleUpdateUrl, circle, null, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    if (result != null && result) {
                        CircleManager.getInstance().updateCircle(circle);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        CustomToast.makeText(CircleInfoEditActivity.this, "修改婚礼信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
