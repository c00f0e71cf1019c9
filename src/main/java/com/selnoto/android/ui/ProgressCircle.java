/*
 * Draws a square circular progress ring: a filled base disc, a track ring along the edge, two
 * extra rings and a progress arc that runs clockwise from 12 o'clock over progress × 360 degrees.
 * Colours and widths come from styled attributes in the two-argument constructor. The other
 * constructor leaves every colour at 0, which is fully transparent. onMeasure fixes the radius
 * that onDraw uses after moving the origin to the centre.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

/**
 * Description : 圆形环状进度条
 */

public class ProgressCircle extends View {

    //默认环宽度
    private final int defaultStrokeWidth = DensityUtil.dp2px(10);
    /**
     * Field initialisers run after super(), so getContext() is already set here.
     */
    private final int defaultTrackColor = getContext().getResources().getColor(R.color.text_black_light);
    private final int defaultProgressColor = getContext().getResources().getColor(R.color.main_color);

    //最外围圆颜色
    private final int baseColor = 0xFFFFFFFF;
    //圆环颜色
    private int trackColor;
    //圆环内圈填充颜色
    private int fillColor;
    //进度条颜色
    private int progressColor;
    //进度
    private float progress;

    private int innerRingColor;

    private int outerRingColor;

    private float radius;

    private float strokeWidth, innerRingWidth, outerRingWidth;

    public ProgressCircle(Context context) {
        super(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes are read by position 0–7, so these indexes must match the attribute order
            // in the ProgressCircle styleable.
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircle);
            strokeWidth = attr.getDimensionPixelSize(0, defaultStrokeWidth);
            trackColor = attr.getColor(1, defaultTrackColor);
            progressColor = attr.getColor(2, defaultProgressColor);
            // The disc fill defaults to opaque white.
            fillColor = attr.getColor(3, baseColor);

            //内侧环颜色  宽度
            innerRingColor = attr.getColor(5, 0);
            innerRingWidth = attr.getDimensionPixelSize(4, 0);

            //外侧环颜色  宽度
            outerRingWidth = attr.getDimensionPixelSize(6, 0);
            outerRingColor = attr.getColor(7, 0);
            attr.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller spec size is used whatever the mode, so the view is always square.
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);
        // Integer division: a width of 101 gives a radius of 50.
        radius = width / 2;
    }

    /**
     * 绘制圆环
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All later drawing is centred on (0, 0).
        canvas.translate(radius, radius);


        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //画出底色
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0, 0, radius, paint);

        //画圆环轨道
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // A stroke is centred on its path, so the path sits half a width inside the edge; radius
        // 100 and width 20 put it at 90, covering 80 to 100.
        canvas.drawCircle(0, 0, radius - strokeWidth / 2, paint);

        //内圈环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(innerRingWidth);
        paint.setColor(innerRingColor);
        // This band runs from radius - innerRingWidth out to the view's edge.
        canvas.drawCircle(0, 0, radius - innerRingWidth / 2, paint);

        //外圈环
        paint.setStrokeWidth(outerRingWidth);
        paint.setColor(outerRingColor);
        // This band starts at the track's inner edge; radius 100, strokeWidth 20 and
        // outerRingWidth 6 place it from 80 to 86.
        canvas.drawCircle(0, 0, radius - strokeWidth + (outerRingWidth / 2), paint);

        // The clamp writes back to the field, so getProgress returns the clamped value only after
        // a draw.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        //画圆弧
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        float r = radius - strokeWidth / 2;
        RectF rect = new RectF(-r, -r, r, r);
        // Same path as the track so the arc covers it; progress 0.25 sweeps 90 degrees.
        canvas.drawArc(rect, -90, 360 * progress, false, paint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }
}
