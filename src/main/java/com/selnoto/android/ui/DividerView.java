/*
 * Draws one dashed line through the middle of the view, either horizontal or vertical. The
 * constructor reads colour, dash length, gap, stroke width and orientation by index from the
 * DividerView styleable, with defaults of opaque black, 5px dashes and gaps, a 3px stroke, and
 * horizontal. These values go into the single Paint that onDraw uses.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prireno.R;

public class DividerView extends View {
    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private Paint paint;
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes 0 to 4 hold colour, dash length, dash gap, stroke width and orientation; the
        // finally block recycles the array even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);
        int dashLength;
        int dashGap;
        int paintWidth;
        int paintColor;
        try {
            dashGap = typedArray.getDimensionPixelSize(2, 5);
            dashLength = typedArray.getDimensionPixelSize(1, 5);
            paintWidth = typedArray.getDimensionPixelSize(3, 3);
            paintColor = typedArray.getColor(0, 0xff000000);
            orientation = typedArray.getInt(4, ORIENTATION_HORIZONTAL);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintWidth);
        // Alternates dashLength pixels drawn with dashGap pixels skipped, starting with a dash at
        // phase 0.
        DashPathEffect effects = new DashPathEffect(new float[]{dashLength, dashGap}, 0);
        paint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation value other than 0 draws a vertical line.
        if (orientation == ORIENTATION_HORIZONTAL) {
            float h = getHeight() * 0.5f;
            canvas.drawLine(0, h, getWidth(), h, paint);
        } else {
            float w = getWidth() * 0.5f;
            canvas.drawLine(w, 0, w, getHeight(), paint);
        }
    }
}
