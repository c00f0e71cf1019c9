/*
 * Ad view showing the image, name and price of either a photo package or a trip-shoot package,
 * chosen by the setting's product value. A null product is treated as "package". Any other product
 * value, or a missing package object, leaves the name empty and the price 0. The layout is
 * inflated in every case.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

public class PhotographyPackageADNormalView extends PhotographyPackageADView {

    public PhotographyPackageADNormalView(Context context, MiniAdSetting setting) {
        super(context, setting);
        // Defaults used when no package matches; the price then shows as "￥0".
        String name = "";
        int price = 0;
        if ("package".equals(setting.getProduct()) || setting.getProduct() == null) {
            MiniPhotoPackage miniPhotoPackage = setting.getMiniPhotoPackage();
            if (miniPhotoPackage != null) {
                name = miniPhotoPackage.getName();
                price = miniPhotoPackage.getPrice();
            }
        } else if ("tripShootPackage".equals(setting.getProduct())) {
            MiniPhotoTripShootPackage tripShootPackage = setting.getMiniPhotoTripShootPackage();
            if (tripShootPackage != null) {
                name = tripShootPackage.getName();
                price = tripShootPackage.getPrice();
            }
        }
        inflate(context, R.layout.photography_package_ad_normal, this);
        NetworkDraweeView imageView = (NetworkDraweeView) findViewById(R.id.image);
        imageView.setImageUrl(setting.getImageUrl());
        TextView nameView = (TextView) findViewById(R.id.name);
        nameView.setText(name);
        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(formatPrice(price));
    }
}
