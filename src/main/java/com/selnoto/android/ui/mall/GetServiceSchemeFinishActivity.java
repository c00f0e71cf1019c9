/*
 * Submits a consultation order built from the name, mobile, merchant and optional service it is
 * started with, then shows a success page. onCreate stores the extras in initViews and posts at
 * once in submitConsult. On success, showResult sets RESULT_OK, which the starting form uses to
 * close itself. It also picks the follow-up section from the current city's merchant business
 * type. A rejected submit or a request error finishes the screen with no result set.
 */
package com.selnoto.android.ui.mall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.widget.SubmittedFooter;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

public class GetServiceSchemeFinishActivity extends ToolbarActivity{

    private String name;
    private String mobile;

    private MiniMerchant merchant;

    private MiniMallService service;

    private SubmittedFooter footer;
    private LinearLayout successArea;
    private LinearLayout contactMerchantLayout;

    private TextView tipsView;
    private TextView contentView;

    /**
     * Started for a result so the caller learns whether the submission went through. merchant must
     * be given; service may be null.
     */
    public static void start(Activity context ,String name, String mobile, MiniMerchant merchant,MiniMallService service, int requestCode) {
        Intent intent = new Intent(context, GetServiceSchemeFinishActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("mobile", mobile);
        intent.putExtra("merchant", merchant);
        intent.putExtra("service", service);
        context.startActivityForResult(intent,requestCode);
    }


    /** ================ Lifecycle ================ **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_service_scheme_finish);

        // initViews must run first, because submitConsult reads the extras it stores and
        // showResult uses the views it finds.
        initViews();
        submitConsult();
    }


    /** ================ 界面部分 ================ **/
    private void initViews(){
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        merchant = (MiniMerchant) getIntent().getSerializableExtra("merchant");
        service = (MiniMallService) getIntent().getSerializableExtra("service");
        // The up arrow is hidden, so the screen is left through the menu item or the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        footer = (SubmittedFooter)findView(R.id.footer);
        successArea = (LinearLayout)findView(R.id.ll_success_area);
        contactMerchantLayout = (LinearLayout)findView(R.id.ll_contact_merchant);
        tipsView = (TextView)findView(R.id.tv_tips);
        contentView = (TextView)findView(R.id.tv_content);

    }


    /** ================ 数据部分 ================ **/
    private void submitConsult() {
        showProgress();
        setTitle("正在提交咨询...");
        Map<String,Object> params = new HashMap<>();
        params.put("device","Android");
        // consultingPage is "Service" when a service came with the intent and "Merchant"
        // otherwise. serviceId is sent only in the first case.
        params.put("consultingPage",service == null ? "Merchant" : "Service");
        params.put("name",name);
        params.put("mobile",mobile);
        // merchant is dereferenced unconditionally, so every start must supply one.
        params.put("merchantId",merchant.getId());
        if (service != null) {
            params.put("serviceId",service.getId());
        }
        HttpClient.getInstance().post(ApiUrls.mallOrderAddUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    hideProgress();
                    // Taken when no user is logged in, or when the entered mobile equals the
                    // logged-in user's. For example, a guest, or a user with mobile A who entered
                    // A, sees BookFinishDialog first, and showResult runs when it is dismissed. A
                    // logged-in user who entered another number sees the result at once.
                    if ((!DalneLixApplicationLike.isLogin() || mobile.equals(DalneLixApplicationLike.user.getMobile())) || !DalneLixApplicationLike.isLogin()) { // 用户没有登录，或者用户使用的手机是当前登录的手机
                        new BookFinishDialog(GetServiceSchemeFinishActivity.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                showResult();
                            }
                        }).show();
                    } else {
                        showResult();
                    }
                } else {
                    // A false reply shows a toast and closes without RESULT_OK, so the form screen
                    // stays open.
                    CustomToast.show(GetServiceSchemeFinishActivity.this, "提交失败");
                    finish();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Request errors close the screen silently, and the form stays open because no
                // result was set.
                finish();
            }
        });
    }

    private void showResult() {
            setTitle("提交成功");
            // RESULT_OK is what makes GetServiceSchemeActivity finish once this screen closes.
            setResult(Activity.RESULT_OK);
            successArea.setVisibility(View.VISIBLE);
            // Direct-business cities show the tips and hide the merchant contact row. Other cities
            // show the contact row instead.
            if (CityManager.getCurrentCity().getMerchantBusiness().equals(MiniCity.Business.direct)) {
                tipsView.setVisibility(View.VISIBLE);
                contactMerchantLayout.setVisibility(View.GONE);
                contentView.setText("请等待顾问的来电！");
            } else {
                tipsView.setVisibility(View.GONE);
                contactMerchantLayout.setVisibility(View.VISIBLE);
                contentView.setText("服务团队已收到请求！");
            }
            footer.setVisibility(View.VISIBLE);
    }


    /** ================ 菜单 ================ **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.consult_submitted, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The submit_finish item closes the screen, and any result already set by showResult is
        // delivered.
        if (item.getItemId() == R.id.submit_finish) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_contact_merchant:
                // Opens a call dialog for the merchant's real contact phone.
                new PhoneCallDialog(this, merchant.getRealContactPhone()).show();
                break;
        }
    }

}
