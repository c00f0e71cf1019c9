/*
 * Collects a customer's name and mobile number for a consultation about a mall merchant,
 * optionally tied to one of its services, and hands them to MallBookFinishActivity. Either static
 * starter puts the merchant, and optionally the service, into the Intent, and initViews reads them
 * back in onCreate. It prefills the fields from the logged-in user and shows the merchant's first
 * store gift. A tap on the submit button validates the fields before the finish screen opens for a
 * result, and a success result from that screen closes this form as well.
 */
package com.selnoto.android.ui.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;

public class MallBookActivity extends ToolbarActivity {

    /**
     * Sent with the finish screen's launch and checked in onActivityResult to recognise that
     * screen's reply.
     */
    private static final int REQUEST_CODE_BOOK = 0;

    private MiniMallService service;
    private MiniMerchant merchant;
    private EditText nameInput;
    private EditText mobileInput;
    private TextView giftView;

    /**
     * Takes the merchant from the service itself, so the caller only supplies the service, while
     * initViews reads the service back under the key "mallService".
     */
    public static void startWithService(Context context, MiniMallService service) {
        Intent intent = new Intent(context, MallBookActivity.class);
        intent.putExtra("mallService", service);
        intent.putExtra("merchant", service.getMerchant());
        context.startActivity(intent);
    }

    /**
     * Leaves the service extra unset, so initViews gets null for it and the consultation is filed
     * against the merchant alone.
     */
    public static void startWithMerchant(Context context, MiniMerchant merchant) {
        Intent intent = new Intent(context, MallBookActivity.class);
        intent.putExtra("merchant", merchant);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_book);
        setTitle("提交咨询");
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The finish screen reports success, so this form is no longer needed
        if (requestCode == REQUEST_CODE_BOOK && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the submit button's id is handled; clicks from any other view fall through and do
     * nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_book_ok:
                submit();
                if (service == null) {

                }
                break;
        }
    }

    private void initViews() {
        service = (MiniMallService) getIntent().getSerializableExtra("mallService");
        merchant = (MiniMerchant) getIntent().getSerializableExtra("merchant");
        nameInput = (EditText) findView(R.id.mall_book_name);
        mobileInput = (EditText) findView(R.id.mall_book_mobile);
        giftView = (TextView) findView(R.id.mall_book_gift);

        // Prefill happens only when logged in; otherwise both fields start empty and the user
        // types them.
        if (DalneLixApplicationLike.isLogin()) {
            MiniCustomer user = DalneLixApplicationLike.user;
            nameInput.setText(user.getName());
            mobileInput.setText(user.getMobile());
        }

        // A null or empty gift list hides the view entirely, and when several gifts exist only the
        // first is shown.
        if (merchant != null && merchant.getStoreGiftList() != null && !merchant.getStoreGiftList().isEmpty()) {
            giftView.setVisibility(View.VISIBLE);
            giftView.setText(merchant.getStoreGiftList().get(0).getStoreGift());
        } else {
            giftView.setVisibility(View.GONE);
        }
    }

    private void submit() {
        if (validateInput()) {
            MallBookFinishActivity.start(this, nameInput.getText().toString(), mobileInput.getText().toString(), merchant, service, REQUEST_CODE_BOOK);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears per tap.
     */
    private boolean validateInput() {
        if (nameInput.getText().length() == 0) {
            CustomToast.show(this, "请填写称呼");
            return false;
        }
        if (mobileInput.getText().length() == 0) {
            CustomToast.show(this, "请填写手机号");
            return false;
        }
        // Requires exactly 11 digits starting with 1, so "13800000000" passes while "1380000000"
        // (10 digits) or "+8613800000000" fails.
        if (!mobileInput.getText().toString().matches("^1[0-9]{10}$")) {
            CustomToast.show(this, "手机格式不正确");
            return false;
        }
        return true;
    }
}
