/*
 * Draws a pill-shaped progress bar: a rounded track in the background color, then a rounded fill
 * from the left edge up to progress/max of the width. The fill is clipped to the track by SRC_ATOP
 * inside an offscreen layer. The values come from XML attributes or from setters, which redraw the
 * bar.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prireno.R;

public class RoundProgressBar extends View {

    private Paint paint;

    private Path path;

    private RectF bounds;

    private int max = 100;

    private int progress = 0;

    private int progressColor = Color.parseColor("#ff7385");

    private int backgroundColor = Color.parseColor("#3d3d3d");

    public RoundProgressBar(Context context) {
        super(context);

        init(context, null, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

            // Attribute indexes 0 to 3 are max, progress, background color and progress color, and
            // the field values serve as defaults.
            max = a.getInteger(0, max);
            progress = a.getInteger(1, progress);
            backgroundColor = a.getColor(2, backgroundColor);
            progressColor = a.getColor(3, progressColor);

            a.recycle();
        }

        // Set up the paint and the path

        bounds = new RectF();
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The layer keeps SRC_ATOP compositing against the track alone, not against whatever lies
        // behind the view.
        canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);

        // 先画背景
        path.reset();
        // Track for w 200, h 20: end circles at 0..20 and 180..200, joined by a rectangle from 10
        // to 190.
        bounds.set(0, 0, h, h);
        path.addOval(bounds, Path.Direction.CW);
        bounds.set(w - h, 0, w, h);
        path.addOval(bounds, Path.Direction.CW);
        path.addRect(h / 2, 0, w - h / 2, h, Path.Direction.CW);
        path.close();
        paint.setColor(backgroundColor);
        paint.setXfermode(null);
        canvas.drawPath(path, paint);

        // 再画前景
        int x = progress * w / max;
        path.reset();
        // Example with x 60 and h 20: end circle 40..60, start circle 0..20 and a rectangle
        // 10..50. When x is at most h only the end circle is drawn, and the track clips it.
        bounds.set(x - h, 0, x, h);
        path.addOval(bounds, Path.Direction.CW);
        if (x > h) {
            bounds.set(0, 0, h, h);
            path.addOval(bounds, Path.Direction.CW);
            path.addRect(h / 2, 0, x - h / 2, h, Path.Direction.CW);
        }
        paint.setColor(progressColor);
        // SRC_ATOP keeps only the fill pixels that land on the track.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawPath(path, paint);

        canvas.restore();
    }

}
