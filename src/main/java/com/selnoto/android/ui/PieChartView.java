/*
 * Draws a ring chart on the right half of the view, with a legend on the left that lists each
 * entry's colour swatch, name and value. setData copies the entries and asks for a new layout.
 * onMeasure derives the height from the width and the item count. onDraw calls computeLayout on
 * every pass, then draws a translucent shadow disc, draws the arcs in an offscreen layer, cuts the
 * centre hole out of that layer and writes the legend rows. displayRatio scales every arc and
 * starts at 0, so no arcs show until startAnimation or setDisplayRatio raises it.
 */
package com.selnoto.android.ui;

import android.animation.Animator;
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

/**
 * @Description : 饼状图
 */

public class PieChartView extends View {
    /**
     * Drawn in list order, both as arcs and as legend rows; row i of legendRects belongs to entry
     * i.
     */
    private List<ChartEntry> items;
    /**
     * Multiplies every arc's sweep. It is 0 until set, and at 1 each entry gets its full percent
     * of the circle.
     */
    private float displayRatio;
    /**
     * Fraction of the content width given to the pie square and to the legend column; onMeasure
     * also uses it as the height-to-width ratio.
     */
    private final float spacingRatio = 0.5f;
    /**
     * outerBounds holds the shadow disc, pieBounds is inset from it by pieInset, and holeBounds is
     * inset from pieBounds by holeInset.
     */
    private RectF outerBounds, holeBounds, pieBounds;
    private final int pieInset = DensityUtil.dp2px(8);
    private final int holeInset = DensityUtil.dp2px(30);
    private final int textSize = DensityUtil.sp2px(12);
    private final int itemSpacing = DensityUtil.dp2px(4);
    private final int legendSize = DensityUtil.dp2px(8);
    private final int textGap = DensityUtil.dp2px(10);
    /**
     * Rebuilt by every computeLayout call, with one rect per item.
     */
    private List<RectF> legendRects;
    /**
     * Shared by every draw step, and each step changes the xfermode, colour, alpha or text size,
     * so each step sets all the values it depends on.
     */
    private Paint paint;

    public PieChartView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Copies the entries into the internal list, so later changes to the caller's list are not
     * seen; a null list fails in addAll. Also asks for a layout, since the measured height
     * depends on the item count.
     */
    public void setData(List<ChartEntry> data) {
        items.clear();
        items.addAll(data);
        requestLayout();
        invalidate();
    }

    public void startAnimation() {
        //饼状图展开动画
        Animator chartAnimator = ObjectAnimator.ofFloat(this, "displayRatio", 1f);
        chartAnimator.setStartDelay(500);
        chartAnimator.setDuration(800);
        chartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        chartAnimator.start();
    }

    @Keep
    public float getDisplayRatio() {
        return displayRatio;
    }

    @Keep
    public void setDisplayRatio(float displayRatio) {
        // Invalidating here makes each animator frame redraw with the new sweep.
        this.displayRatio = displayRatio;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量规则 根据给定宽度按比例计算高度
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // With UNSPECIFIED width, the width is just the horizontal padding, so the pie and legend
        // get zero content width.
        int desiredWidth = 0;
        int desiredHeight = 0;
        //Measure Width
        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                desiredWidth = widthSpecSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                desiredWidth = getPaddingLeft() + getPaddingRight();
                break;
            default:
                break;
        }
        switch (heightSpecMode) {
            //Must be this size
            case MeasureSpec.EXACTLY:
                desiredHeight = heightSpecSize;
                break;
            //Can't be bigger than...
            case MeasureSpec.AT_MOST:
            //Be whatever you want
            case MeasureSpec.UNSPECIFIED:
                // Height is the larger of half the content width and the legend's stacked rows,
                // plus the vertical padding. For example, a 400 px content width gives 200, and 5
                // items at 48 px per row give 240, so the height is 240 before any AT_MOST cap.
                desiredHeight = (int) Math.max(
                        (desiredWidth - getPaddingLeft() - getPaddingRight()) * spacingRatio,
                        (textSize + itemSpacing) * items.size()
                ) + getPaddingTop() + getPaddingBottom();
                if (heightSpecMode == MeasureSpec.AT_MOST && desiredHeight > heightSpecSize) {
                    desiredHeight = heightSpecSize;
                }
                break;
            default:
                break;
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds come from the current width and height, so a size change is picked up on the next
        // draw.
        computeLayout();
        //画饼状图阴影
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        // The shadow fills all of outerBounds; the pie is inset by pieInset, so a ring of shadow
        // shows around it.
        canvas.drawCircle(outerBounds.centerX(), outerBounds.centerY(), outerBounds.width() / 2, paint);
        //画饼状图
        paint.setAlpha(255);
        // The arcs and the CLEAR hole go into this layer, so the hole removes only the arcs. After
        // the restore, the shadow drawn earlier shows through the centre.
        int arcCount = canvas.saveLayer(pieBounds, paint, Canvas.ALL_SAVE_FLAG);
        // -90 degrees starts the first wedge at 12 o'clock, and wedges follow clockwise.
        float startRotation = -90;
        for (ChartEntry entry : items) {
            // percent is on a 0–100 scale; percent 25 at ratio 0.5 gives 25 × 0.5 × 360 / 100 = 45
            // degrees.
            float degree = (float) (entry.percent * displayRatio * 360 / 100);
            paint.setAlpha(255);
            paint.setColor(entry.color);
            canvas.drawArc(pieBounds, startRotation, degree, true, paint);
            startRotation += degree;
        }
        // CLEAR wipes the layer's pixels inside the hole circle, whatever colour the paint has.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(holeBounds.centerX(), holeBounds.centerY(), holeBounds.width() / 2, paint);
        canvas.restoreToCount(arcCount);
        // Restores normal blending; otherwise the legend would be drawn with CLEAR.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setTextAlign(Paint.Align.LEFT);
        // computeLayout made exactly items.size() rects, so items.get(index) stays in range.
        for (int index = 0; index < legendRects.size(); index++) {
            RectF rect = legendRects.get(index);
            ChartEntry entry = items.get(index);
            float legendX = rect.left;
            // legendSize / 2 is integer division, so the swatch is centred on the row to within a
            // pixel.
            float legendY = rect.centerY() - legendSize / 2;
            paint.setColor(entry.color);
            canvas.drawRect(legendX, legendY, legendX + legendSize, rect.centerY() + legendSize / 2, paint);
            float textX = rect.left + legendSize + textGap;
            float textY = rect.bottom + rect.top;
            // Reset on each row because the fraction step below leaves the paint at 9sp.
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            // Shifts the baseline so the middle of the font box sits at the row's centre. For
            // example, top 100, bottom 136, ascent top -38 and descent bottom 10 give (236 + 28) /
            // 2 = 132.
            textY = (textY - (paint.getFontMetrics().bottom + paint.getFontMetrics().top)) / 2;
            canvas.drawText(entry.name, textX, textY, paint);
            textX += paint.measureText(entry.name) + textGap;

            // The cast truncates toward zero, and the whole part is grouped by the default
            // locale's NumberFormat.
            int wholeNumber = (int) entry.value;
            String wholePrice = NumberFormat.getNumberInstance().format(wholeNumber);
            canvas.drawText(wholePrice, textX, textY, paint);
            textX += paint.measureText(wholePrice);

            // Only a positive fraction shows; for a negative value the difference is negative, so
            // only the whole part prints.
            double deltaNumber = entry.value - wholeNumber;
            if (deltaNumber > 0) {
                // Two digits of the fraction, truncated and exact through BigDecimal; e.g. 12.5
                // shows "12" then ".50", and 12.05 shows ".05" with its leading zero.
                String deltaPrice = "." + String.format("%02d", BigDecimal.valueOf(entry.value)
                        .subtract(BigDecimal.valueOf(wholeNumber)).movePointRight(2).intValue());
                // The fraction is drawn smaller, on the same baseline, right after the whole part.
                paint.setTextSize(DensityUtil.sp2px(9));
                canvas.drawText(deltaPrice, textX, textY, paint);
                textX += paint.measureText(deltaPrice);
            }
            // Stretches the row rect to end where its drawn text ends.
            rect.right = textX;
        }

    }

    /**
     * Every constructor runs this, so all collections and the paint exist before setData or
     * onDraw.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        items = new ArrayList<>();
        paint = new Paint();
        outerBounds = new RectF();
        pieBounds = new RectF();
        holeBounds = new RectF();
        legendRects = new ArrayList<>();
        paint.setAntiAlias(true);
    }

    /**
     * Places the pie as a square of side contentWidth × spacingRatio against the right content
     * edge, centred vertically, and stacks the legend rows centred in the left column. For
     * example, 400 × 240 with no padding gives pieSize 200, pieTop 20 and outerBounds (200, 20,
     * 400, 220).
     */
    private void computeLayout() {
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int paddingLeft = getPaddingLeft();
        // paddingRight and paddingBottom hold the content area's right and bottom edges in view
        // coordinates, not the padding amounts.
        final int paddingRight = getWidth() - getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getHeight() - getPaddingBottom();

        final float pieSize = contentWidth * spacingRatio;
        // If the content is shorter than pieSize, this is negative and the square reaches past the
        // vertical padding.
        final float pieTop = (contentHeight - pieSize) / 2;
        outerBounds.set(paddingRight - pieSize, paddingTop + pieTop, paddingRight, paddingBottom - pieTop);
        pieBounds.set(outerBounds);
        pieBounds.inset(pieInset, pieInset);
        holeBounds.set(pieBounds);
        holeBounds.inset(holeInset, holeInset);

        final float legendTotalHeight = (textSize + itemSpacing) * items.size();
        final float legendWidth = contentWidth * spacingRatio;
        final float legendLeft = paddingLeft;
        legendRects.clear();
        // The half spacing centres each row of height textSize in its slot of textSize +
        // itemSpacing.
        float legendTop = (contentHeight - legendTotalHeight) / 2 + paddingTop + itemSpacing / 2;
        for (int index = 0; index < items.size(); index++) {
            RectF legendRect = new RectF(legendLeft, legendTop, legendLeft + legendWidth, legendTop + textSize);
            legendRects.add(legendRect);
            legendTop += textSize + itemSpacing;
        }
    }

    /**
     * One chart slice: value is printed in the legend, percent (0–100) sets the arc's sweep, and
     * color paints both the arc and the swatch. The fields are package-private and the view reads
     * them directly.
     */
    public static class ChartEntry {
        String name;
        double value;
        double percent;
        int color;

        public ChartEntry(String name, double value, double percent, int color) {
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
}
