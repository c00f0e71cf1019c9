/*
 * An ad card for a photo package that shows the package's image, name, count and price. When the
 * ad has no photo package, nothing is inflated and the card stays empty.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

public class PhotographyPackageADCutOffView extends PhotographyPackageADView {
    public PhotographyPackageADCutOffView(Context context, MiniAdSetting adSetting) {
        super(context, adSetting);
        MiniPhotoPackage photoPackage = adSetting.getMiniPhotoPackage();
        if (photoPackage == null) {
            return;
        }

        // The count is turned into a string before setText, because setText with an int would look
        // up a string resource instead of showing the number.
        inflate(context, R.layout.photography_package_ad_cut_off, this);

        ((NetworkDraweeView) findViewById(R.id.image)).setImageUrl(adSetting.getImageUrl());
        ((TextView) findViewById(R.id.name)).setText(photoPackage.getName());
        ((TextView) findViewById(R.id.count)).setText(photoPackage.getCount() + "");
        ((TextView) findViewById(R.id.price)).setText(formatPrice(photoPackage.getPrice()));
    }
}
