/*
 * An ad card for a photo package or a trip-shoot package, showing the ad image with the product's
 * name and price. The product type decides which package supplies these values. With no matching
 * package the name is empty and the price is 0, and the layout is inflated either way.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

public class PhotographyPackageADNormalView extends PhotographyPackageADView {
    public PhotographyPackageADNormalView(Context context, MiniAdSetting adSetting) {
        super(context, adSetting);

        String name = "";
        int price = 0;

        // A null product is treated as a plain photo package; any other unknown product keeps the
        // empty defaults.
        if ("package".equals(this.adSetting.getProduct()) || this.adSetting.getProduct() == null) {
            MiniPhotoPackage photoPackage = adSetting.getMiniPhotoPackage();
            if (photoPackage != null) {
                name = photoPackage.getName();
                price = photoPackage.getPrice();
            }
        } else if ("tripShootPackage".equals(this.adSetting.getProduct())) {
            MiniPhotoTripShootPackage tripShootPackage = adSetting.getMiniPhotoTripShootPackage();
            if (tripShootPackage != null) {
                name = tripShootPackage.getName();
                price = tripShootPackage.getPrice();
            }
        }

        inflate(context, R.layout.photography_package_ad_normal, this);

        ((NetworkDraweeView) findViewById(R.id.image)).setImageUrl(adSetting.getImageUrl());
        ((TextView) findViewById(R.id.name)).setText(name);
        ((TextView) findViewById(R.id.price)).setText(formatPrice(price));
    }
}
