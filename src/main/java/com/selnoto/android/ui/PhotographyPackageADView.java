/*
 * Abstract base for the package ad views. It keeps the ad setting, gives each view a white
 * selector background, and opens the matching detail screen when tapped. A "package" or null
 * product opens the package detail screen, and "tripShootPackage" opens the trip-shoot detail
 * screen. In both cases the package name is logged as a tracking event and the package object is
 * passed as an Intent extra. Subclasses share formatPrice to build their price text.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.prireno.R;
import com.selnoto.android.activity.photography.PhotographyPackageDetailActivity;
import com.selnoto.android.activity.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.common.mini.domain.MiniAdSetting;

public abstract class PhotographyPackageADView extends FrameLayout {

    /**
     * The click listener uses the final constructor parameter rather than this field, so
     * reassigning the field does not change what a click opens.
     */
    protected MiniAdSetting setting;

    public PhotographyPackageADView(Context context, final MiniAdSetting setting) {
        super(context);
        this.setting = setting;
        setBackgroundResource(R.drawable.item_selector_white);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package and trip-shoot branches ignore the click if the matching package is
                // null; any other product ignores the click.
                if (("package".equals(setting.getProduct()) || setting.getProduct() == null)
                        && setting.getMiniPhotoPackage() != null) {// 套餐
                    Intent intent = new Intent(getContext(), PhotographyPackageDetailActivity.class);
                    intent.putExtra("photoPackage", setting.getMiniPhotoPackage());
                    EventTracker.trackEvent(getContext(), "爱逛页套餐", "套餐名", setting.getMiniPhotoPackage().getName());
                    getContext().startActivity(intent);
                } else if ("tripShootPackage".equals(setting.getProduct())
                        && setting.getMiniPhotoTripShootPackage() != null) {// 旅拍
                    Intent intent = new Intent(getContext(), PhotographyTripShootPackageDetailActivity.class);
                    intent.putExtra("tripShootPackage", setting.getMiniPhotoTripShootPackage());
                    EventTracker.trackEvent(getContext(), "爱逛页套餐", "套餐名", setting.getMiniPhotoTripShootPackage().getName());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Prefixes the yuan sign and shrinks only that first character to 10dp. For example, 1999
     * becomes "￥1999", with a small sign and the digits at the TextView's own size.
     */
    protected Spannable formatPrice(int price) {
        String priceStr = "￥" + price;
        SpannableString ss = new SpannableString(priceStr);
        ss.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }

}
