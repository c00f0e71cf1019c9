/*
 * Collects a name and mobile number for a free service-scheme request about a merchant, optionally
 * tied to one of its mall services. It hands them to GetServiceSchemeFinishActivity, which does
 * the submitting. The form is prefilled from the logged-in user and checked by validateInput on
 * submit. The screen closes only when the finish screen reports RESULT_OK under
 * REQUEST_CODE_FINISH. A recent booking count is fetched on open and shown with the number
 * highlighted.
 */
package com.selnoto.android.ui.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;

public class GetServiceSchemeActivity extends ToolbarActivity {

    private static final int REQUEST_CODE_FINISH = 0;

    private MiniMallService service;

    private MiniMerchant merchant;

    private EditText nameInput;
    private EditText phoneInput;
    private TextView countView;


    /**
     * Sends the service together with its own merchant, so initViews gets both extras.
     */
    public static void start(Context context, MiniMallService service) {
        Intent intent = new Intent(context, GetServiceSchemeActivity.class);
        intent.putExtra("mallService", service);
        intent.putExtra("merchant", service.getMerchant());
        context.startActivity(intent);
    }

    /**
     * Merchant-only entry: no mallService extra is added, so service stays null after initViews.
     */
    public static void start(Context context, MiniMerchant merchant) {
        Intent intent = new Intent(context, GetServiceSchemeActivity.class);
        intent.putExtra("merchant", merchant);
        context.startActivity(intent);
    }


    /** ================ Lifecycle ================ **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_service_scheme);

        initViews();

        setTitle("免费获取服务方案");
        loadBookingCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FINISH:
                // RESULT_OK comes from the finish screen's showResult. Any other result, such as a
                // rejected submit, leaves this form open for another try.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_commit:
                if (validateInput()) {
                    submit();
                }
                break;
        }
    }


    /** ================ Validate ================ **/
    private boolean validateInput() {
        // Checks run in order and stop at the first failure with a toast: empty name, then empty
        // mobile, then mobile format via StringUtils.isValidMobile.
        if (nameInput.getText().length() == 0) {
            CustomToast.show(this, "称呼不能为空");
            return false;
        }
        if (phoneInput.getText().length() == 0) {
            CustomToast.show(this, "手机不能为空");
            return false;
        }
        if (!StringUtils.isValidMobile(phoneInput.getText().toString())) {
            CustomToast.show(this, "手机格式不正确");
            return false;
        }
        return true;
    }


    /** ================ 界面部分 ================ **/
    private void initViews() {
        service = (MiniMallService) getIntent().getSerializableExtra("mallService");
        merchant = (MiniMerchant) getIntent().getSerializableExtra("merchant");

        nameInput = (EditText) findView(R.id.et_book_name);
        phoneInput = (EditText) findView(R.id.tv_book_phone);

        countView = (TextView) findView(R.id.tv_book_count);

        // Logged-in users get their stored name and mobile prefilled, and both stay editable.
        if (DalneLixApplicationLike.isLogin()) {
            MiniCustomer user = DalneLixApplicationLike.user;
            nameInput.setText(user.getName());
            phoneInput.setText(user.getMobile());
        }

        // Each hint is cleared while its field has focus and restored when focus leaves.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInput.setHint("");
                } else {
                    nameInput.setHint("怎么称呼您");
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInput.setHint("");
                } else {
                    phoneInput.setHint("请输入常用手机");
                }
            }
        });

    }


    /** ================ 数据部分 ================ **/
    private void loadBookingCount() {
        showProgress();
        HttpClient.getInstance().get(ApiUrls.mallRecentCountUrl, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer result) {
                // Hides the progress shown at the start of loadBookingCount.
                hideProgress();
                String info = String.format("本月已有%1$d人成功获取", result);
                // indexOf finds where the formatted count sits in the sentence. For result 25,
                // "25" starts at index 4, right after the four-character prefix, so the span
                // covers indices 4 to 6.
                int start = info.indexOf(result + "");
                SpannableStringBuilder style = new SpannableStringBuilder(info);
                // Colours only the number's characters with text_main_color.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)),
                        start, start + (result + "").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                countView.setText(style);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                hideProgress();
            }
        });
    }

    private void submit() {
        // Passes REQUEST_CODE_FINISH so the outcome returns to onActivityResult.
        GetServiceSchemeFinishActivity.start(this, nameInput.getText().toString(), phoneInput.getText().toString(), merchant, service, REQUEST_CODE_FINISH);

    }

}
