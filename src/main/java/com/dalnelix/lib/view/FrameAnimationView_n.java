/*
 * ImageView that plays a frame animation by swapping image resources while drawing. Subclasses
 * supply the first drawable id, the frame count and the milliseconds per frame; frames must use
 * consecutive resource ids that start at the first. start records the start time and triggers a
 * redraw. While started, each onDraw picks the frame for the elapsed time and invalidates again,
 * so drawing repeats until stop or detachment.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnelix.lib.util.Logger;

public abstract class FrameAnimationView_n extends ImageView {
    private long startTime;
    private boolean isStart;
    private int lastResourceId;

    public FrameAnimationView_n(Context context) {
        super(context);
        init();
    }

    public FrameAnimationView_n(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameAnimationView_n(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @DrawableRes
    protected abstract int getFirstDrawableId();

    /**
     * 帧动画中包含的帧数
     */
    protected abstract int getFrameCount();
    protected abstract int getDurationPerFrame();   // 单位毫秒

    public void start() {
        startTime = System.currentTimeMillis();
        isStart = true;
        invalidate();
    }

    /**
     * Ends the redraw loop and leaves the current frame on screen.
     */
    public void stop() {
        isStart = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * Shows the first frame if no drawable is set yet. It calls setImageResource only when the
     * computed frame differs from lastResourceId, so the same resource is not reloaded on every
     * draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(getDrawable()==null)
            setImageResource(getFirstDrawableId());
        if(isStart) {
            int targetId = getCurrentDrawableId();
            if(lastResourceId!=targetId) {
                setImageResource(targetId);
                lastResourceId = targetId;
            }
        }

        super.onDraw(canvas);
        if(isStart)
            invalidate();
    }

    private void init() {
        isStart = false;
    }

    /**
     * Elapsed time wraps over one full cycle. Example: with 5 frames of 100 ms and 1234 ms
     * elapsed, 1234 % 500 = 234, and 234 / 100 gives frame 2, so the result is the first id plus
     * 2. A zero product of the two counts makes the modulus throw ArithmeticException.
     */
    @DrawableRes
    private int getCurrentDrawableId() {
        long durationInTurn = (System.currentTimeMillis() - startTime) %
                (getDurationPerFrame() * getFrameCount());
        int frame = (int) ((float) durationInTurn / getDurationPerFrame());
        int result;
        result = getFirstDrawableId()+frame;
        Logger.d("animation",result);
        return result;
    }
}
