/*
 * Shows a coupon's name, discount price and customer description in an untitled dialog. The cancel
 * button only dismisses it, while the confirm button opens a web page for claiming that coupon and
 * then dismisses the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniHddCoupon;

import java.util.HashMap;
import java.util.Map;

/**
 * 摄影护照的领取优惠券
 */
public class HddCouponDialog extends ActivityDialog {

	public HddCouponDialog(final Context context, final MiniHddCoupon coupon) {
		super(context, R.style.PhotographyCouponDialog);

		// The title feature has to be dropped before setContentView installs the layout, because
		// Android rejects window feature requests after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setCanceledOnTouchOutside(true);

		setContentView(R.layout.dialog_photography_coupon);
		((TextView) findViewById(R.id.dialog_photography_coupon_name)).setText(coupon.getName());
		((TextView) findViewById(R.id.dialog_photography_coupon_price)).setText("￥" + coupon.getDiscountPrice());
		((TextView) findViewById(R.id.dialog_photography_coupon_description)).setText(coupon.getDescriptionToCustomer());

		findViewById(R.id.dialog_photography_coupon_negative).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				HddCouponDialog.this.dismiss();
			}
		});

		findViewById(R.id.dialog_photography_coupon_positive).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The coupon id fills the %d slot, so id 42 yields
				// /views/coupon_get.html?couponId=42. The from=Android pair goes to
				// AppClient.buildUrl separately, and the title is passed as the literal marker
				// #auto_title#.
				Map<String, Object> params = new HashMap<>();
				params.put("from", "Android");
				WebActivity.openWithTitle(context, AppClient.buildUrl(String.format("/views/coupon_get.html?couponId=%d", coupon.getId()), params), "#auto_title#");
				HddCouponDialog.this.dismiss();
			}
		});
	}

}
