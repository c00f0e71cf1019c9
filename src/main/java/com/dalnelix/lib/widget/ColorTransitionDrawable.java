/*
 * Wraps another drawable and tints it with a colour interpolated between a start and an end colour
 * by this drawable's level, clamped to 0..100. Bounds, alpha, colour filter, padding, size and
 * opacity are forwarded to the wrapped drawable. onLevelChange only invalidates, and draw reads
 * the level and applies the colour on every pass.
 */
package com.dalnelix.lib.widget;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ColorTransitionDrawable extends Drawable {
    private Drawable drawable;
    private int startColor;
    private int endColor;
    private ArgbEvaluator evaluator;

    public ColorTransitionDrawable(Drawable drawable, int color) {
        this(drawable, color, color);
    }

    public ColorTransitionDrawable(Drawable drawable, int startColor, int endColor) {
        this.drawable = DrawableCompat.wrap(drawable);
        // mutate gives the wrapper its own state, so tinting does not change other drawables
        // sharing the same source.
        this.drawable.mutate();
        DrawableCompat.setTintMode(this.drawable, PorterDuff.Mode.SRC_ATOP);

        this.startColor = startColor;
        this.endColor = endColor;
        this.evaluator = new ArgbEvaluator();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Keeps the wrapped drawable in the same rectangle.
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return this.drawable.getPadding(padding);
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        // Level 50 gives fraction 0.5, the midpoint colour; anything above 100 gives endColor and
        // anything below 0 gives startColor.
        level = Math.max(0, level);
        level = Math.min(level, 100);

        float fraction = level / 100f;
        int color = (int) evaluator.evaluate(fraction, startColor, endColor);

        DrawableCompat.setTint(drawable, color);
        // The same colour is applied both as a tint and as an SRC_ATOP filter, and this filter
        // replaces any set through setColorFilter.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        drawable.draw(canvas);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return this.drawable.getOpacity();
    }
}
