/*
 * Draws a horizontal progress bar with rounded ends. It first paints a pill-shaped track in the
 * background color, then a progress pill covering width * progress / max from the left. Both
 * shapes go into one offscreen layer, and the progress is painted with SRC_ATOP so it lands only
 * on pixels the track already covered. The max and progress setters trigger a redraw.
 */
package com.selnoto.android.widget;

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
    private int max = 100, progress = 0;
    private int progressColor = Color.parseColor("#ff7385"), backgroundColor = Color.parseColor("#3d3d3d");

    private Paint paint;
    private RectF rectF;
    private Path path;

    public RoundProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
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

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
            // Indices follow the RoundProgressBar styleable in this order: max, progress,
            // background color, then progress color. Any attribute that is missing keeps the field
            // default.
            this.max = attributes.getInteger(0, max);
            this.progress = attributes.getInteger(1, progress);
            this.backgroundColor = attributes.getColor(2, backgroundColor);
            this.progressColor = attributes.getColor(3, progressColor);
            attributes.recycle();
        }
        // The rect, path and paint are created once here and reused by every onDraw call.
        rectF = new RectF();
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
        int width = getWidth();
        int height = getHeight();

        // The separate layer confines SRC_ATOP to this view's own track rather than whatever lies
        // beneath it.
        canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        path.reset();
        // The track is two circles with diameter equal to the height, one at each end, joined by a
        // rectangle between their centers. For width 300 and height 40, the circles span 0-40 and
        // 260-300 and the rectangle spans 20-280.
        rectF.set(0, 0, height, height);
        path.addOval(rectF, Path.Direction.CW);
        rectF.set(width - height, 0, width, height);
        path.addOval(rectF, Path.Direction.CW);
        path.addRect(height / 2, 0, width - height / 2, height, Path.Direction.CW);
        path.close();

        paint.setColor(backgroundColor);
        // Clears the SRC_ATOP mode that the previous frame left on the shared paint, so the track
        // draws normally.
        paint.setXfermode(null);
        canvas.drawPath(path, paint);

        // Integer math truncates here: width 300, progress 40 and max 100 give w = 120.
        int w = width * progress / max;
        path.reset();
        // The right cap is always added. When w is no more than the height it starts left of 0.
        // For example, w 20 and height 40 give an oval from -20 to 20, which SRC_ATOP trims to the
        // track's left cap.
        rectF.set(w - height, 0, w, height);
        path.addOval(rectF, Path.Direction.CW);
        if (w > height) {
            rectF.set(0, 0, height, height);
            path.addOval(rectF, Path.Direction.CW);
            path.addRect(height / 2, 0, w - height / 2, height, Path.Direction.CW);
        }

        paint.setColor(progressColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawPath(path, paint);

        canvas.restore();
    }
}
