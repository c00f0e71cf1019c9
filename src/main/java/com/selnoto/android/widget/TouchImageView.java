/*
 * Brightens the image of a clickable or long-clickable AspectRatioImageView while it is pressed.
 * It puts a color-matrix filter on the drawable on touch down, and a neutral filter on up, on
 * cancel, or on a move outside the view. The superclass still handles every touch, and its result
 * is always returned.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalnelix.lib.view.AspectRatioImageView;

/**
 * 在按下时图片变亮
 */
public class TouchImageView extends AspectRatioImageView {

    /**
     * In a 4×5 color matrix the fifth column is an offset added to each channel, so red, green and
     * blue each gain 20 while alpha is unchanged. A pixel (100, 150, 200) becomes (120, 170, 220),
     * and results clamp at 255.
     */
    public final float[] pressedColorMatrix = {
            1, 0, 0, 0, 20,
            0, 1, 0, 0, 20,
            0, 0, 1, 0, 20,
            0, 0, 0, 1, 0};

    /**
     * Identity matrix, which leaves every pixel unchanged; it undoes the pressed tint.
     */
    public final float[] normalColorMatrix = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
                // Coordinates are relative to this view, so crossing any edge restores the normal
                // look while the gesture continues; moves inside leave the filter as it is.
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
                    colorMatrixColorFilter = new ColorMatrixColorFilter(normalColorMatrix);
                } else {
                    return super.onTouchEvent(event);
                }
            } else {
                return super.onTouchEvent(event);
            }
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(colorMatrixColorFilter);
            }
        }
        return super.onTouchEvent(event);
    }

}
