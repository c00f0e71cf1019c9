/*
 * Draws a donut chart on the right half of its width, with one legend row per slice on the left
 * half showing a colour square, the slice name and its value. setData replaces the slices and asks
 * for a new measure and draw. startAnimation animates displayRatio, which onDraw multiplies into
 * every sweep, so the wedges grow from nothing to their full share. Each onDraw rebuilds all
 * rectangles from the current size in layoutRects, then paints a translucent disc, the wedges with
 * a cleared centre, and the legend, reusing one Paint throughout.
 */
package com.selnoto.android.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dalnelix.lib.random.DensityUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {
    /**
     * This is the share of the content width given to the chart square; each legend row on the
     * left gets the same width.
     */
    private final float ratio = 0.5f;

    /**
     * Gap between the translucent disc's edge and the wedges.
     */
    private final int ringInset = DensityUtil.dpToPx(8f);
    /**
     * Further inset from the wedge ring to the cleared centre, so the visible coloured band is
     * this thick.
     */
    private final int holeInset = DensityUtil.dpToPx(30f);

    private final int legendTextSize = DensityUtil.spToPx(12f);
    private final int legendGap = DensityUtil.dpToPx(4f);
    private final int legendMarkerSize = DensityUtil.dpToPx(8f);
    private final int legendPadding = DensityUtil.dpToPx(10f);

    private Paint paint;

    private RectF outerRect;
    private RectF ringRect;
    private RectF holeRect;

    private List<RectF> legendRects;
    private float displayRatio;

    /**
     * Copies the given slices into the list this view owns, so later adds or removes in the
     * caller's list do not reach the chart; a null list fails in addAll.
     */
    public void setData(List<PieSlice> newSlices) {
        slices.clear();
        slices.addAll(newSlices);
        // The wrap-content height holds a legend row per slice, so a new count asks for a layout.
        requestLayout();
        invalidate();
    }

    public void startAnimation() {
        // With a single target value, the animator starts from the current displayRatio. A first
        // call therefore runs from 0 to 1 after a 500 ms delay over 800 ms, and a later call after
        // completion changes nothing.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "displayRatio", 1f);
        anim.setStartDelay(500);
        anim.setDuration(800);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    /**
     * Kept from shrinking because ObjectAnimator finds this getter and the setter below by name
     * through reflection.
     */
    @Keep
    public float getDisplayRatio() {
        return displayRatio;
    }

    @Keep
    public void setDisplayRatio(float displayRatio) {
        this.displayRatio = displayRatio;
        invalidate();
    }

    /**
     * Holds one slice; onDraw reads percent as a share out of 100 and color as a packed ARGB int.
     */
    public static class PieSlice {
        String name;
        double value;
        double percent;
        int color;

        public PieSlice(String name, double value, double percent, int color) {
            this.name = name;
            this.value = value;
            this.percent = percent;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public double getPercent() {
            return percent;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    private List<PieSlice> slices;

    public PieChartView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int measuredHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;

            case MeasureSpec.UNSPECIFIED:
                // With no width offered, the view takes only its padding, which leaves no room for
                // the chart or the legend.
                measuredWidth = getPaddingLeft() + getPaddingRight();
                break;

            default:
                measuredWidth = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;

            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // The content is tall enough for the chart square or the stacked legend rows,
                // whichever is larger; for example, a 600px content width gives 300 unless the
                // legend rows need more.
                int chartHeight = (int) Math.max(
                        (float) (measuredWidth - getPaddingLeft() - getPaddingRight()) * ratio,
                        (float) (legendTextSize + legendGap) * slices.size());
                int defaultHeight = chartHeight + getPaddingTop() + getPaddingBottom();
                measuredHeight = heightMode == MeasureSpec.AT_MOST && defaultHeight > heightSize
                        ? heightSize
                        : defaultHeight;
                break;

            default:
                measuredHeight = 0;
                break;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutRects();

        // 绘制背景
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        canvas.drawCircle(outerRect.centerX(), outerRect.centerY(), outerRect.width() / 2, paint);

        // 绘制扇形
        paint.setAlpha(255);
        // Drawing the wedges into their own layer lets the CLEAR circle below punch through only
        // that layer, so the translucent disc stays visible through the hole.
        int restore = canvas.saveLayer(ringRect, paint, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        float roundedPercent;
        // Sweeps start at 12 o'clock and go clockwise; percent 25 at displayRatio 1 sweeps 90
        // degrees, and at displayRatio 0.5 it sweeps 45.
        float start = -90;
        for (PieSlice slice : slices) {
            roundedPercent = (float) (slice.percent * displayRatio * 360 / 100);
            paint.setAlpha(255);
            paint.setColor(slice.color);
            canvas.drawArc(ringRect, start, roundedPercent, true, paint);
            start += roundedPercent;
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(holeRect.centerX(), holeRect.centerY(), holeRect.width() / 2, paint);
        canvas.restoreToCount(restore);

        // 绘制图例
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setTextAlign(Paint.Align.LEFT);
        float width;
        // legendRects was rebuilt in layoutRects earlier in this same draw with one entry per
        // slice, so index i matches slices.
        for (int i = 0; i < legendRects.size(); i++) {
            RectF rect = legendRects.get(i);
            PieSlice slice = slices.get(i);
            float left = rect.left;

            paint.setColor(slice.color);
            canvas.drawRect(left, rect.centerY() - legendMarkerSize / 2,
                    left + legendMarkerSize, rect.centerY() + legendMarkerSize / 2, paint);

            left += legendMarkerSize + legendPadding;

            // Set again on every row because the decimal part below shrinks the paint's text size.
            paint.setTextSize(legendTextSize);
            paint.setColor(Color.WHITE);

            // This baseline centres the font's top-to-bottom box on the row's centre.
            float y = (rect.bottom + rect.top - paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2;

            // 名称
            canvas.drawText(slice.name, left, y, paint);

            left += paint.measureText(slice.name) + legendPadding;

            // 数量
            int raw = (int) slice.value;
            // Shows only the integer part, grouped by the default locale's number format; for
            // example, 1234.5 gives "1,234" in an English locale.
            String rawText = NumberFormat.getNumberInstance().format(raw);
            canvas.drawText(rawText, left, y, paint);

            left += paint.measureText(rawText);

            // 小数点
            width = 0;
            // A value with no fractional part, or a negative one, shows no fraction.
            double decimal = slice.value - raw;
            if (decimal > 0) {
                // BigDecimal keeps the fraction exact before it is truncated to two digits: 1234.5
                // gives ".50", 3.456 gives ".45" and 1.05 gives ".05".
                String decimalText = "." + String.format("%02d", BigDecimal.valueOf(slice.value)
                        .subtract(BigDecimal.valueOf(raw)).movePointRight(2).intValue());
                paint.setTextSize(DensityUtil.spToPx(9f));
                canvas.drawText(decimalText, left, y, paint);
                width = paint.measureText(decimalText);
            }
            // Widens the row's rectangle to where its text actually ends.
            rect.right = left + width;
        }
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        slices = new ArrayList<>();
        paint = new Paint();
        outerRect = new RectF();
        ringRect = new RectF();
        holeRect = new RectF();
        legendRects = new ArrayList<>();

        paint.setAntiAlias(true);
    }

    private void layoutRects() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();

        // The chart is a square half the content width wide, pinned to the right edge and centred
        // vertically; for example, 600x300 content gives a 300px square spanning x 300 to 600 with
        // no vertical inset.
        float rectWidth = (float) width * ratio;
        float rectHeight = rectWidth;
        // This is negative when the content is shorter than the square, which lets the circle
        // extend past the top and bottom padding.
        float vInset = ((float) height - rectHeight) / 2;

        outerRect.set(right - rectWidth, top + vInset, right, bottom - vInset);
        ringRect.set(outerRect);
        ringRect.inset(ringInset, ringInset);
        holeRect.set(ringRect);
        holeRect.inset(holeInset, holeInset);

        // Centres the block of legend rows vertically; for example, with height 300, no top
        // padding and three rows of 12px text with 4px gaps, 126px is left above, so the first row
        // starts at 128.
        float legendVInset = ((float) height - (float) (legendTextSize + legendGap) * slices.size()) / 2;
        legendRects.clear();
        float nextTop = top + legendVInset + legendGap / 2;
        for (int i = 0; i < slices.size(); i++) {
            RectF rect = new RectF(left, nextTop, left + rectWidth, nextTop + legendTextSize);
            legendRects.add(rect);
            nextTop += legendTextSize + legendGap;
        }
    }
}
