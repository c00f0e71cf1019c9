/*
 * Sends a consultation request for a merchant, and optionally one of its services, then shows the
 * merchant's logo, name and category as confirmation. onCreate fills the fields from the Intent
 * extras and the views first, then posts the request at once, because submitConsult reads those
 * fields. Only a true response sets RESULT_OK and keeps the screen open. A failed call or a false
 * response shows a toast and finishes without a result, so the calling form stays open. The screen
 * then offers a call to the merchant or a way back.
 */
package com.selnoto.android.ui.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class MallBookFinishActivity extends ToolbarActivity {

    private String customerName;
    private String customerMobile;
    private MiniMallService service;
    private MiniMerchant merchant;
    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView typeView;

    /**
     * Uses startActivityForResult so the caller learns through RESULT_OK whether the consultation
     * was accepted.
     */
    public static void start(Activity activity, String customerName, String customerMobile, MiniMerchant merchant, MiniMallService service, int requestCode) {
        Intent intent = new Intent(activity, MallBookFinishActivity.class);
        intent.putExtra("name", customerName);
        intent.putExtra("mobile", customerMobile);
        intent.putExtra("merchant", merchant);
        intent.putExtra("service", service);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_book_finish);
        bindData();
        submitConsult();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_book_finish_call:
                // Dials the merchant's real contact phone through a confirmation dialog.
                new PhoneCallDialog(this, merchant.getRealContactPhone()).show();
                break;
            case R.id.mall_book_finish_back:
                finish();
                break;
        }
    }

    /**
     * The merchant extra must be present, since its logo, name and category are read right away
     * with no null check.
     */
    private void bindData() {
        customerName = getIntent().getStringExtra("name");
        customerMobile = getIntent().getStringExtra("mobile");
        merchant = (MiniMerchant) getIntent().getSerializableExtra("merchant");
        service = (MiniMallService) getIntent().getSerializableExtra("service");
        avatarView = (AvatarImageView) findView(R.id.mall_book_finish_avatar);
        nameView = (TextView) findView(R.id.mall_book_finish_name);
        typeView = (TextView) findView(R.id.mall_book_finish_type);
        avatarView.setImageUrl(merchant.getLogoFileUrl());
        nameView.setText(merchant.getComName());
        typeView.setText(categoryLabel(merchant.getCategory()));
    }

    /**
     * The progress indicator stays up until the reply arrives, and the title changes to show that
     * submission is under way.
     */
    private void submitConsult() {
        showProgress();
        setTitle("正在提交咨询...");
        Map<String, Object> params = new HashMap<>();
        params.put("device", "Android");
        // Tells the server which page the request came from: "Service" when a service was passed
        // and "Merchant" otherwise, matching whether serviceId is added below.
        params.put("consultingPage", service == null ? "Merchant" : "Service");
        params.put("name", customerName);
        params.put("mobile", customerMobile);
        params.put("merchantId", merchant.getId());
        if (service != null) {
            params.put("serviceId", service.getId());
        }
        HttpClient.getInstance().request(ApiUrls.mallOrderAddUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                CustomToast.show(MallBookFinishActivity.this, "提交咨询失败");
                finish();
            }

            @Override
            public void onSuccess(Boolean response) {
                // Success hides the progress and records RESULT_OK without closing, so the
                // confirmation stays visible until the user leaves.
                if (response) {
                    hideProgress();
                    setTitle("咨询成功");
                    setResult(RESULT_OK);
                } else {
                    // A false reply is handled like a network failure: a toast, then the screen
                    // closes with no OK result.
                    CustomToast.show(MallBookFinishActivity.this, "提交咨询失败");
                    finish();
                }
            }
        });
    }

    /**
     * Maps a service category to its display label, giving an empty string for null or any
     * category not listed in the switch.
     */
    public static String categoryLabel(MiniMallService.ServiceCategory category) {
        if (category == null) {
            return "";
        }
        switch (category) {
            case Video:
                return "婚礼摄像";
            case Host:
                return "主持司仪";
            case FollowShoot:
                return "婚礼摄影";
            case MakeupModelling:
                return "化妆造型";
            case Planning:
                return "婚礼策划";
        }
        return "";
    }
}
