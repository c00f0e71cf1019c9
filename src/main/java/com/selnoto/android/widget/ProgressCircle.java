/*
 * Draws a circular progress indicator inside a square sized to the smaller of its two measure
 * specs. It paints a filled background disc, a full track ring and two optional thin rings, then a
 * progress arc that runs clockwise from the top over the track. Colours and widths come from the
 * ProgressCircle styleable in the two-argument constructor. setProgress stores a fraction and
 * redraws, and onDraw clamps that fraction to the range 0 to 1.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

public class ProgressCircle extends View {

    /**
     * 进度环宽度
     */
    private float strokeWidth;
    private final int defaultStrokeWidth = DensityUtil.dpToPx(10f);

    /**
     * 进度环轨道颜色
     */
    private int trackColor;
    /**
     * Field initialisers run after the View constructor, so getContext() is already available
     * here.
     */
    private final int defaultTrackColor = getContext().getResources().getColor(R.color.text_black_light);

    /**
     * 进度条颜色
     */
    private int progressColor;
    private final int defaultProgressColor = getContext().getResources().getColor(R.color.main_color);
    private final int emptyColor = Color.WHITE;

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 半径
     */
    private float radius;

    /**
     * 内环宽度
     */
    private float innerRingWidth;
    /**
     * 内环颜色
     */
    private int innerRingColor;
    /**
     * 外环宽度
     */
    private float outerRingWidth;
    /**
     * 外环颜色
     */
    private int outerRingColor;

    /**
     * 进度
     */
    private float progress;

    public ProgressCircle(Context context) {
        super(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Attributes are read by index, so these positions must follow the order of the
            // ProgressCircle styleable; the one-argument constructor skips this block and leaves
            // every width and colour at 0.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircle);
            strokeWidth = array.getDimensionPixelSize(0, defaultStrokeWidth);
            trackColor = array.getColor(1, defaultTrackColor);
            progressColor = array.getColor(2, defaultProgressColor);
            // -1 is 0xFFFFFFFF, which is opaque white.
            backgroundColor = array.getColor(3, -1);

            innerRingColor = array.getColor(5, 0);
            innerRingWidth = array.getDimensionPixelSize(4, 0);

            outerRingWidth = array.getDimensionPixelSize(6, 0);
            outerRingColor = array.getColor(7, 0);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec modes are ignored, so a dimension offered with size 0 collapses the whole view to
        // 0.
        int minSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(minSize, minSize);
        // Uses integer division, so a 101px square gives a radius of 50.
        radius = minSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //将坐标系移动到画布中央
        canvas.translate(radius, radius);

        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);//抗锯齿

        p.setColor(backgroundColor);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0, 0, radius, p);


        p.setColor(trackColor);
        p.setStyle(Paint.Style.STROKE);//空心 只有边界有颜色
        p.setStrokeWidth(strokeWidth);
        // Centring the stroke at radius minus half its width keeps the stroke's outer edge on the
        // view's edge.
        canvas.drawCircle(0, 0, radius - strokeWidth / 2, p);


        p.setStyle(Paint.Style.STROKE);//空心 只有边界有颜色
        p.setStrokeWidth(innerRingWidth);
        p.setColor(innerRingColor);
        // This ring hugs the view's edge and lies inside the track band when it is narrower than
        // the track.
        canvas.drawCircle(0, 0, radius - innerRingWidth / 2, p);

        //外环
        p.setStrokeWidth(outerRingWidth);
        p.setColor(outerRingColor);
        // This ring starts at the track's inner edge and reaches outward into the track band by
        // its own width.
        canvas.drawCircle(0, 0, radius - strokeWidth + outerRingWidth / 2, p);

        //进度环
        if (progress < 0) {
            // Clamping writes back into the field, so getProgress returns the clamped value after
            // a draw.
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        p.setColor(progressColor);
        p.setStrokeWidth(strokeWidth);
        float innerRingRadius = radius - strokeWidth / 2;
        RectF innerRingOval = new RectF(-innerRingRadius, -innerRingRadius, innerRingRadius, innerRingRadius);
        //用于定义的圆弧的形状和大小的界限
        canvas.drawArc(innerRingOval, -90, progress * 360, false, p);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }
}
