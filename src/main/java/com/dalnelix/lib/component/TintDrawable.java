package com.dalnelix.lib.component;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Draws another drawable in one colour.
 */
public class TintDrawable extends LayerDrawable {

    public TintDrawable(Drawable drawable, int color) {
        super(new Drawable[]{drawable.mutate()});
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
