/*
 * Draws a TextView's text rotated by a fixed angle, read in degrees from the layout or set in
 * code. TextView measures the text first, then the reported size grows to the box holding the
 * rotated text, and drawing rotates the canvas about the view's center before TextView paints.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prireno.R;

public class RotateTextView extends TextView {
    private static final int degreesIndex = 0;

    private float degrees;

    public RotateTextView(Context context) {
        super(context, null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);

        setGravity(Gravity.CENTER);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        // The angle is the first entry of the RotateTextView styleable and defaults to 0, which
        // leaves the text unrotated.
        degrees = attributes.getFloat(degreesIndex, 0);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // bounding box of the rotated content
        double radians = Math.PI * degrees / 180;
        // Each side of the rotated box sums the projections of both original sides. At 45 degrees,
        // 100 by 100 gives about 141.4, truncated to 141. At 90 degrees, 200 by 50 becomes about
        // 50 by 200.
        int w = (int) (Math.abs(Math.cos(radians) * width) + Math.abs(Math.sin(radians) * height));
        int h = (int) (Math.abs(width * Math.sin(radians)) + Math.abs(height * Math.cos(radians)));
        this.setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The padding offset comes before the rotation, so the pivot below is measured from the
        // padded origin.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * The new angle is used the next time the view measures and draws.
     */
    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }
}
