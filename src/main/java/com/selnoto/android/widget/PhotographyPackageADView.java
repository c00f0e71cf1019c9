/*
 * Serves as the base for ad cards backed by a MiniAdSetting: the constructor keeps the setting,
 * gives the card a white selector background and makes the whole card tappable. A tap opens either
 * the photo package detail screen or the trip-shoot package detail screen, chosen from the
 * setting's product and from which package object the setting carries. Subclasses build the card's
 * content from adSetting and can show prices through formatPrice.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyPackageDetailActivity;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.common.mini.domain.MiniAdSetting;

public abstract class PhotographyPackageADView extends FrameLayout {

    /**
     * Read afresh on every tap rather than at construction, so a subclass that replaces it changes
     * where later taps lead.
     */
    protected MiniAdSetting adSetting;

    public PhotographyPackageADView(Context context, MiniAdSetting adSetting) {
       super(context);

        this.adSetting = adSetting;

        setBackgroundResource(R.drawable.item_selector_white);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null product is treated the same as "package", so ads without a product type
                // still open the package detail page. Any other product value, or a missing
                // package, makes the tap do nothing.
                if (("package".equals(PhotographyPackageADView.this.adSetting.getProduct()) || PhotographyPackageADView.this.adSetting.getProduct() == null)
                        && PhotographyPackageADView.this.adSetting.getMiniPhotoPackage() != null) {
                    Intent intent = new Intent(getContext(), PhotographyPackageDetailActivity.class);
                    intent.putExtra("photoPackage", PhotographyPackageADView.this.adSetting.getMiniPhotoPackage());
                    getContext().startActivity(intent);
                } else if ("tripShootPackage".equals(PhotographyPackageADView.this.adSetting.getProduct())
                        && PhotographyPackageADView.this.adSetting.getMiniPhotoTripShootPackage() != null) {
                    // Reached only for the exact product "tripShootPackage" when its package is
                    // present.
                    Intent intent = new Intent(getContext(), PhotographyTripShootPackageDetailActivity.class);
                    intent.putExtra("tripShootPackage", PhotographyPackageADView.this.adSetting.getMiniPhotoTripShootPackage());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Prefixes the yen sign to the whole number and shrinks just that first character to 10dp, so
     * 1280 shows as "￥1280" with the digits at the text view's own size.
     */
    protected Spannable formatPrice(int price) {
        SpannableString ss = new SpannableString("￥" + price);
        ss.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }
}
