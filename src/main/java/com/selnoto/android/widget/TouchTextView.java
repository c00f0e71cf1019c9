/*
 * Brightens the compound drawables of a clickable or long-clickable TextView while it is pressed.
 * On touch down each non-null compound drawable gets a lightening color filter. The filter is
 * reset on up, on cancel, or on a move outside the view. The text itself is never tinted, and
 * every path returns the superclass's touch result.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 在按下时复合图标变亮
 */
public class TouchTextView extends TextView {

    /**
     * Adds 30 to red, green and blue and keeps alpha, so a channel at 100 becomes 130 and one at
     * 240 clamps to 255.
     */
    public final float[] pressedColorMatrix = {
            1, 0, 0, 0, 30,
            0, 1, 0, 0, 30,
            0, 0, 1, 0, 30,
            0, 0, 0, 1, 0};

    /**
     * Identity matrix, used to undo the pressed tint.
     */
    public final float[] normalColorMatrix = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    public TouchTextView(Context context) {
        super(context);
    }

    public TouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable() || isLongClickable()) {
            ColorMatrixColorFilter colorMatrixColorFilter = null;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                colorMatrixColorFilter = new ColorMatrixColorFilter(pressedColorMatrix);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                colorMatrixColorFilter = new ColorMatrixColorFilter(normalColorMatrix);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Coordinates are local to the view, so dragging past any edge removes the tint;
                // moves inside pass through without touching the filter.
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
                    colorMatrixColorFilter = new ColorMatrixColorFilter(normalColorMatrix);
                } else {
                    return super.onTouchEvent(event);
                }
            } else {
                return super.onTouchEvent(event);
            }
            // The array holds the left, top, right and bottom slots, and any slot without an icon
            // is null.
            Drawable[] drawableArr = getCompoundDrawables();
            for (Drawable drawable : drawableArr) {
                if (drawable != null) {
                    drawable.setColorFilter(colorMatrixColorFilter);
                }
            }
        }
        return super.onTouchEvent(event);
    }

}
