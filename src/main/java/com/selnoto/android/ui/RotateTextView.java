/*
 * A TextView that draws its text rotated by an angle set in XML or by setDegrees, with the default
 * angle 0. onMeasure enlarges the size to the rotated bounding box, and onDraw rotates the canvas
 * about the view's center before normal text drawing.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prireno.R;

/**
 * 带有旋转角度的文本
 */
public class RotateTextView extends TextView {

    private static final int defaultDegrees = 0;

    private float degrees;

    public RotateTextView(Context context) {
        // This path neither reads the angle nor centers the text, so degrees stays 0.
        super(context, null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);

        setGravity(Gravity.CENTER);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        // Index 0 of the styleable is the angle in degrees.
        degrees = arr.getFloat(0, defaultDegrees);
        arr.recycle();
    }

    /**
     * Grows the measured size to the bounding box of the rotated text, e.g. 100x20 at 90 degrees
     * becomes 20x100; the measured size already holds the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        double radian = degrees * Math.PI / 180;

        int rw = (int) (Math.abs(w * Math.cos(radian)) + Math.abs(h * Math.sin(radian)));
        int rh = (int) (Math.abs(w * Math.sin(radian)) + Math.abs(h * Math.cos(radian)));

        setMeasuredDimension(rw, rh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the translate and rotate from affecting later drawing.
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setDegrees(int degrees) {
        // The new angle is used by the next measure and draw, which this setter does not request.
        this.degrees = degrees;
    }

}
