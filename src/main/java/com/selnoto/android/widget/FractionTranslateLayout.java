/*
 * Moves the frame by a fraction of its own width or height, and hides it when the fraction is
 * exactly 1 or -1. Both setters write the same alpha, so the most recent call decides whether the
 * frame is visible.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FractionTranslateLayout extends FrameLayout {

    private float fractionX;

    public FractionTranslateLayout(Context context) {
        super(context);
    }

    public FractionTranslateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getFractionX() {
        return fractionX;
    }

    public void setFractionX(float fractionX) {
        this.fractionX = fractionX;
        int width = getWidth();
        // Before layout the width is 0, so the translation stays 0. For example, a width of 400
        // with a fraction of -0.25 moves the frame 100 px to the left.
        setTranslationX(width > 0 ? width * fractionX : 0.0f);
        // Only the exact end values hide the frame; for values in between, the alpha is reset to 1
        // when it is not already 1.
        if (fractionX == 1.0f || fractionX == -1.0f) {
            setAlpha(0.0f);
        } else if ((fractionX < 1.0f || fractionX > -1.0f) && getAlpha() != 1.0f) {
            setAlpha(1.0f);
        }
    }

    private float fractionY;

    public float getFractionY() {
        return fractionY;
    }

    public void setFractionY(float fractionY) {
        this.fractionY = fractionY;
        int height = getHeight();
        setTranslationY(height > 0 ? height * fractionY : 0.0f);

        if (fractionY == 1.0f || fractionY == -1.0f) {
            setAlpha(0.0f);
        } else if ((fractionY < 1.0f || fractionY > -1.0f) && getAlpha() != 1.0f) {
            setAlpha(1.0f);
        }
    }
}
