/*
 * Presents a coupon's name, price and customer description. The cancel button dismisses the
 * dialog. The accept button opens the coupon page in WebActivity and then dismisses. Everything is
 * set up in the constructor.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniHddCoupon;

import java.util.HashMap;
import java.util.Map;

public class PhotographyCouponDialog extends Dialog {

    public PhotographyCouponDialog(final Context context, final MiniHddCoupon coupon) {
        super(context, R.style.PhotographyCouponDialog);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_photography_coupon);
        ((TextView) findViewById(R.id.dialog_photography_coupon_name)).setText(coupon.getName());
        ((TextView) findViewById(R.id.dialog_photography_coupon_price)).setText("￥" + coupon.getDiscountPrice());
        ((TextView) findViewById(R.id.dialog_photography_coupon_description)).setText(coupon.getDescriptionToCustomer());
        findViewById(R.id.dialog_photography_coupon_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_photography_coupon_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> param = new HashMap<>();
                param.put("from", "Android");
                // For a coupon id of 42 the path is "/views/coupon_get.html?couponId=42", and
                // from=Android goes to AppClient.buildUrl as an extra parameter.
                WebActivity.openWithTitle(context, AppClient.buildUrl(String.format("/views/coupon_get.html?couponId=%d", coupon.getId()), param), "#auto_title#");
                dismiss();
            }
        });
    }

}
