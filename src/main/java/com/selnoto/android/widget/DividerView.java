/*
 * Draws a single dashed line through the middle of the view, either horizontally or vertically.
 * The constructor reads color, dash length, dash gap, stroke width and orientation from XML
 * attributes into one Paint, and onDraw combines that Paint with the current size.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prireno.R;

public class DividerView extends View {

    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private Paint paint;
    /**
     * Any value other than ORIENTATION_HORIZONTAL draws a vertical line.
     */
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);

        int color;
        int strokeWidth;
        int dashLength;
        int dashSpacing;
        try {
            // Defaults apply when an attribute is unset: 5px dash and 5px gap, a 3px stroke,
            // black, horizontal.
            dashSpacing = typedArray.getDimensionPixelSize(2, 5);
            dashLength = typedArray.getDimensionPixelSize(1, 5);
            strokeWidth = typedArray.getDimensionPixelSize(3, 3);
            color = typedArray.getColor(0, Color.BLACK);
            orientation = typedArray.getInt(4, ORIENTATION_HORIZONTAL);
        } finally {

            // The finally block recycles the array even if a read throws.
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The dash pattern alternates dashLength drawn and dashSpacing blank, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashSpacing}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            // The line sits at half the height and spans the full width.
            float y = getHeight() * 0.5f;
            canvas.drawLine(0, y, getWidth(), y, paint);
        } else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
