/*
 * Shows a trip shoot package's type as a colored label, or hides the view when the type is empty.
 * The color comes from three color resources, picked by a stable sum over the type's characters,
 * so the same type text always gets the same color.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

public class TripShootPackageTypeTextView extends TextView {

    private static final int[] colorResIds = {R.color.trip_shoot_package_type_blue, R.color.trip_shoot_package_type_cyan, R.color.trip_shoot_package_type_red};

    public TripShootPackageTypeTextView(Context context) {
        super(context);
    }

    public TripShootPackageTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(MiniPhotoTripShootPackage mptsp) {
        if (!TextUtils.isEmpty(mptsp.getType())) {
            setVisibility(VISIBLE);
            // mptsp must be non-null. The label drawable is wrapped with the color chosen for this
            // type, and the type is read again for the text.
            setBackgroundDrawable(new ColorTransitionDrawable(getResources().getDrawable(R.drawable.bg_trip_shoot_package_label), getResources().getColor(getColorResIdForType(mptsp.getType()))));
            setText(mptsp.getType());
        } else {
            setVisibility(GONE);
        }
    }

    public static int getColorResIdForType(String type) {
        if (TextUtils.isEmpty(type)) {
            return colorResIds[0];
        }
        // Sums the char codes and takes the remainder by 3. For "AB", 65 + 66 = 131 and 131 % 3 =
        // 2, which picks the red resource. An empty or null type gets the blue one.
        int sum = 0;
        for (int i = 0; i < type.length(); i++) {
            sum += type.charAt(i);
        }
        return colorResIds[sum % colorResIds.length];
    }

}
