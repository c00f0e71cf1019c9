/*
 * Draws page marks as filled circles. Each circle grows from the unselected radius to the selected
 * one, and shifts from the unselected to the selected color, as markOffset goes from 0 to 1. The
 * size getters and drawMark use the same interpolated radius, so each reported box is the circle's
 * diameter on each side.
 */
package com.dalnelix.lib.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalnelix.lib.R;
import com.dalnelix.lib.random.DensityUtil;

public class PagerDotView extends PagerMarkView {

    private int selectedColor;
    private int unselectedColor;
    private int radius;
    private int selectedRadius;
    private Paint dotPaint;
    private ArgbEvaluator colorEvaluator;

    public PagerDotView(Context context) {
        this(context, null);
    }

    public PagerDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Without attributes (null attrs) the reads below give their defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerDotView);
        radius = (int) a.getDimension(R.styleable.PagerDotView_dotRadius, DensityUtil.dp2px(context, 3.0F));
        // Defaults to the plain radius, giving same-size dots that differ only in color.
        selectedRadius = (int) a.getDimension(R.styleable.PagerDotView_dotRadiusSelected, radius);
        selectedColor = a.getColor(R.styleable.PagerDotView_dotColorSelected, getResources().getColor(R.color.text_positive));
        unselectedColor = a.getColor(R.styleable.PagerDotView_dotColorUnselected, getResources().getColor(R.color.text_negative));
        a.recycle();
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        colorEvaluator = new ArgbEvaluator();
    }

    @Override
    protected int getMarkWidth(int markPosition, float markOffset) {
        // e.g. radius 6, selected 10, offset 0.5: (6 + 4*0.5)*2 = 16 px, truncated to int.
        return (int) ((radius + (selectedRadius - radius)*markOffset)*2);
    }

    @Override
    protected int getMarkHeight(int markPosition, float markOffset) {
        return (int) ((radius + (selectedRadius - radius)*markOffset)*2);
    }

    @Override
    protected void drawMark(Canvas canvas, int markPosition, float markOffset) {
        // ArgbEvaluator blends each channel, so a partly selected dot gets a mixed color.
        dotPaint.setColor((int) colorEvaluator.evaluate(markOffset, unselectedColor, selectedColor));
        float markRadius = radius + (selectedRadius - radius)*markOffset;
        // Center x equals the radius, so the circle's left edge sits at canvas x 0. Centering y on
        // the larger radius lines up the centers of dots of any size.
        canvas.drawCircle(markRadius, Math.max(radius, selectedRadius), markRadius, dotPaint);
    }

}
