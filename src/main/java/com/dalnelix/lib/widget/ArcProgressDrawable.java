/*
 * Draws a circular progress ring: a full-circle track in one colour with a progress arc over it
 * whose sweep follows the drawable's level. The colour and stroke-width setters invalidate only
 * when the value actually changes. onLevelChange stores the level and invalidates. draw then
 * renders the track and the progress arc through one shared stroke paint, recolouring it before
 * each arc.
 */
package com.dalnelix.lib.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.DrawableUtils;

public class ArcProgressDrawable extends Drawable {
    private int trackColor = 0x55ffffff;
    private int progressColor = 0x99ffffff;
    /**
     * Last level passed to onLevelChange; drawArc maps 10000 to a full turn.
     */
    private int level = 0;
    private int alpha = 255;

    private int intrinsicWidth = 100;
    private int intrinsicHeight = 100;

    private Paint strokePaint;

    public void setProgressColor(int color) {
        if (this.progressColor != color) {
            this.progressColor = color;
            invalidateSelf();
        }
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setTrackColor(int color) {
        if (this.trackColor != color) {
            this.trackColor = color;
            invalidateSelf();
        }
    }

    public int getTrackColor() {
        return trackColor;
    }

    public void setStrokeWidth(float width) {
        if (strokePaint.getStrokeWidth() != width) {
            strokePaint.setStrokeWidth(width);
            invalidateSelf();
        }
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public ArcProgressDrawable() {
        super();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
    }

    @Override
    protected boolean onLevelChange(int newLevel) {
        level = newLevel;
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is stored and combined with each arc colour in drawArc.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return DrawableUtils.getOpacityFromColor(strokePaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        // The track is drawn first with level 10000, so the progress arc paints over it.
        drawArc(canvas, 10000, trackColor);
        drawArc(canvas, level, progressColor);
    }

    private void drawArc(Canvas canvas, int level, int color) {
        strokePaint.setColor(color);
        // Paint alpha is the colour's own alpha scaled by the drawable alpha: track 0x55 (85) at
        // alpha 128 gives 85*128/255 = 42.
        strokePaint.setAlpha(((color >>> 24) * alpha) / 255);

        // Integer maths: level 2500 gives 90 degrees, and levels under 28 round down to a zero
        // sweep.
        int angle = level * 360 / 10000;
        Rect bounds = getBounds();
        Path path = new Path();
        // A start angle of -90 puts the start of the arc at the top, sweeping clockwise along the
        // oval inscribed in the bounds.
        path.arcTo(new RectF(bounds), -90, angle, true);
        canvas.drawPath(path, strokePaint);
    }

}
