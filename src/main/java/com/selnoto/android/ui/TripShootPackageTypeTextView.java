/*
 * Shows a trip-shoot package's type as a tinted label, and hides the view when the type is empty.
 * The tint comes from getTypeColor, which maps the type text to one of three color resources, so
 * equal type strings always get the same color.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnelix.lib.widget.TintedDrawable;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

public class TripShootPackageTypeTextView extends TextView {
    public TripShootPackageTypeTextView(Context context) {
        super(context);
    }

    public TripShootPackageTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a non-null package; a null or empty type hides the label instead of showing a blank
     * one.
     */
    public void setup(MiniPhotoTripShootPackage tripShootPackage) {
        if (!TextUtils.isEmpty(tripShootPackage.getType())) {
            setVisibility(VISIBLE);
            setBackgroundDrawable(new TintedDrawable(
                    getResources().getDrawable(R.drawable.bg_trip_shoot_package_label),
                    getResources().getColor(getTypeColor(tripShootPackage.getType()))));
            setText(tripShootPackage.getType());
        }
        else {
            setVisibility(GONE);
        }
    }

    /**
     * Order matters: getTypeColor indexes this array by remainder, and empty types fall back to
     * entry 0.
     */
    private static final int[] TYPE_COLORS = {
            R.color.trip_shoot_package_type_blue,
            R.color.trip_shoot_package_type_cyan,
            R.color.trip_shoot_package_type_red
    };

    // 按类型文字的字符和选取颜色
    public static int getTypeColor(String type) {
        // The char codes are summed and then reduced modulo 3. For example, "AB" gives 65 + 66 =
        // 131, and 131 % 3 = 2, which selects the red entry.
        int colorResId;
        if (TextUtils.isEmpty(type)) {
            colorResId = TYPE_COLORS[0];
        }
        else {
            int hashCode = 0;
            for (int i=0; i<type.length(); i++) {
                hashCode += type.charAt(i);
            }
            int index = hashCode % TYPE_COLORS.length;
            colorResId = TYPE_COLORS[index];
        }
        return colorResId;
    }
}
