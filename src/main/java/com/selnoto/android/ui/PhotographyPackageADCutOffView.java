/*
 * Ad view for a photo package that fills the cut-off layout with the ad image, package name,
 * package count and formatted price. When the setting has no package, nothing is inflated and the
 * view stays an empty frame with the base class's background and click handling.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

public class PhotographyPackageADCutOffView extends PhotographyPackageADView {


    public PhotographyPackageADCutOffView(Context context, MiniAdSetting setting) {
        super(context, setting);
        MiniPhotoPackage miniPhotoPackage = setting.getMiniPhotoPackage();
        if (miniPhotoPackage != null) {
            inflate(context, R.layout.photography_package_ad_cut_off, this);
            NetworkDraweeView imageView = (NetworkDraweeView) findViewById(R.id.image);
            imageView.setImageUrl(setting.getImageUrl());
            TextView name = (TextView) findViewById(R.id.name);
            name.setText(miniPhotoPackage.getName());
            TextView count = (TextView) findViewById(R.id.count);
            // Appending an empty string turns the count into its decimal text, so 12 becomes "12".
            count.setText(miniPhotoPackage.getCount() + "");
            TextView price = (TextView) findViewById(R.id.price);
            price.setText(formatPrice(miniPhotoPackage.getPrice()));
        }
    }
}
