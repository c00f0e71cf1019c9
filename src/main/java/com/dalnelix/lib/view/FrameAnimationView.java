/*
 * An abstract ImageView that plays a frame animation by changing its image resource during
 * drawing. Subclasses give the first resource id, the frame duration and the frame count, and the
 * frames are taken as consecutive ids after the first. start records the time and triggers a
 * redraw. While animating, onDraw picks the frame from the elapsed time and invalidates itself, so
 * redrawing continues until stop is called or the view is detached.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class FrameAnimationView extends ImageView {

    private int lastDrawableId;
    private boolean isAnimating;
    private long startTime;

    public FrameAnimationView(Context context) {
        super(context);
        reset();
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reset();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        isAnimating = true;
        invalidate();
    }

    public void stop() {
        isAnimating = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            // With no drawable the first frame is shown, even when the animation is stopped.
            setImageResource(getFirstDrawableId());
        }
        if (isAnimating) {
            int drawableId = getCurrentDrawableId();
            // The resource is reloaded only when the frame changes, not on every draw.
            if (lastDrawableId != drawableId) {
                setImageResource(drawableId);
                lastDrawableId = drawableId;
            }
        }

        super.onDraw(canvas);

        if (isAnimating) {
            // Invalidating from inside onDraw schedules the next frame.
            invalidate();
        }
    }

    private void reset() {
        isAnimating = false;
    }

    @DrawableRes
    private int getCurrentDrawableId() {
        // Example: 100 ms × 10 frames is a 1000 ms cycle, so 2350 ms elapsed leaves 350 ms, which
        // is frame 3; both values must be positive, because the modulo throws ArithmeticException
        // on zero.
        int oneCycleDuration = getDurationPerFrame() * getFrameCount();
        long duration = (System.currentTimeMillis() - startTime) % oneCycleDuration;
        int frameIndex = (int) ((float) duration / getDurationPerFrame());

        return getFirstDrawableId() + frameIndex;
    }

    @DrawableRes
    protected abstract int getFirstDrawableId();

    protected abstract int getDurationPerFrame();

    protected abstract int getFrameCount();

}
