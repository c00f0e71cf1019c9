package com.selnoto.android.ui.tool.invitation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.InvitationHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Edits the couple's names and the wedding hotel of one invitation; the hotel's place is picked on
 * the map. Saved on the server first, then locally, and returned as RESULT_OK.
 */
public class InvitationWeddingInfoActivity extends BaseActivity implements View.OnClickListener {

    private final int addressRequestCode = 1;
    private EditText etBridegroom;
    private EditText etBride;
    private EditText etHotel;
    private Invitation invitation;
    private double latitude;
    private double longitude;

    public static void startForResult(Activity activity, int invitationId, int requestCode) {
        Intent intent = new Intent(activity, InvitationWeddingInfoActivity.class);
        intent.putExtra("id", invitationId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_wedding_info);
        etBridegroom = findView(R.id.et_bridegroom);
        etBride = findView(R.id.et_bride);
        etHotel = findView(R.id.et_hotel);
        findView(R.id.tv_location).setOnClickListener(this);
        findView(R.id.tv_ok).setOnClickListener(this);

        invitation = InvitationHelper.loadInvitation(getIntent().getIntExtra("id", 0));
        etBridegroom.setText(invitation.getBridegroom());
        etBride.setText(invitation.getBride());
        etHotel.setText(invitation.getHotel());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_location) {
            InvitationWeddingAddressActivity.start(this, etHotel.getText().toString(), latitude, longitude, addressRequestCode);
        } else {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
            latitude = data.getDoubleExtra("lat", 0);
            longitude = data.getDoubleExtra("lng", 0);
        }
    }

    private void save() {
        invitation.setBridegroom(etBridegroom.getText().toString());
        invitation.setBride(etBride.getText().toString());
        invitation.setHotel(etHotel.getText().toString());
        Map<String, Object> info = new HashMap<>();
        info.put("bridegroom", invitation.getBridegroom());
        info.put("bride", invitation.getBride());
        info.put("hotel", invitation.getHotel());
        info.put("latitude", latitude);
        info.put("longitude", longitude);
        showProgress();
        HttpClient.getInstance().post(String.format(ApiUrls.wechatInvitationWeddingInfoUrl, invitation.getId()), info, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                hideProgress();
                InvitationHelper.saveInvitation(invitation);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
                showToast("保存失败");
            }
        });
    }
}
