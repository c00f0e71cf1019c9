/*
 * Sizes an ImageView so that its height keeps the drawable's aspect ratio at whatever width the
 * parent offers.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RectangularImageView extends ImageView {

    public RectangularImageView(Context context) {
        super(context);
    }

    public RectangularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout preview keeps ImageView's own measuring.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The width spec's size is used whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable drawable = getDrawable();
        // Integer maths, e.g. a 400x300 drawable at width 800 gives 600. A missing drawable, or
        // one with no intrinsic size (-1 or 0), falls back to the default measure.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int h = (drawable.getIntrinsicHeight() * width / (drawable.getIntrinsicWidth()));
        // The width spec passes through unchanged while the computed height is forced EXACTLY, so
        // the layout's own height setting has no effect once a drawable with a size is set.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
}
