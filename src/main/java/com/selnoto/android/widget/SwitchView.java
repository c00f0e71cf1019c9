/*
 * Draws an on/off switch as a pill track with a white sliding knob and reports taps to a listener.
 * One progress value, from 0 (off) to 100 (on), drives the drawing: onDraw derives the on-colour
 * fill and the knob position from it. On release, a tap starts a background thread that moves
 * progress by 8 every 10 ms and repaints through postInvalidate. Meanwhile animating blocks
 * further taps and setSwitch until the thread finishes and sets state. The listener learns the new
 * value when the tap is taken, before the animation ends.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

/**
 * Switch控件
 */
public class SwitchView extends View {

    private int onColor;
    private int offColor;
    private int blendedColor;
    private int padding;
    private boolean defaultChecked;
    private Context context;
    private Paint paint;
    private RectF bounds;
    private OnSwitchListener listener;
    /**
     * These three are volatile because the animation thread writes them while the UI thread reads
     * them in onDraw, onTouchEvent and setSwitch.
     */
    private volatile SwitchState state = SwitchState.on;
    /**
     * 0 is off and 100 is on; values in between occur only during an animation.
     */
    private volatile int progress = 100;
    private volatile boolean animating = false;

    private enum SwitchState {
        on, wait, off
    }

    public interface OnSwitchListener {

        void onSwitchChanged(boolean isChecked);
    }

    public SwitchView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = 0;
        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
                widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                widthSpecSize = DensityUtil.dp2px(context, 60f);
                break;
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = 0;
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                heightSpecSize = (widthSpecSize - padding * 2) / 2;
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSpecSize = DensityUtil.dp2px(context, 25f);
                break;
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // When the view is too narrow for a pill (width below twice the height plus both paddings)
        // or too short for the padding, only a circle is drawn, tinted between offColor and
        // onColor by progress.
        if (width < height * 2 + padding * 2 || height < padding * 2) {
            paint.setColor(blendColor(onColor, offColor, progress));
            canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
            return;
        }
        // The grey track, made from two half-discs and a rectangle, fills the whole view.
        paint.setColor(offColor);
        bounds.set(0, 0, height, height);
        canvas.drawArc(bounds, 90, 180, true, paint);
        bounds.set(height / 2, 0, width - height / 2, height);
        canvas.drawRect(bounds, paint);
        bounds.set(width - height, 0, width, height);
        canvas.drawArc(bounds, -90, 180, true, paint);

        paint.setColor(onColor);
        // The on-colour pill shrinks toward the centre as progress falls, with an inset of size·(1
        // − p/100)²/2. For width 200, p 100 gives 0 so it covers the track, p 50 gives 25, and p 0
        // gives 100, a zero-size shape.
        int inset = (int) (progress * progress * width / 10000f - progress * width / 50 + width) / 2;
        int insetHeight = (int) (progress * progress * height / 10000f - progress * height / 50 + height) / 2;
        bounds.set(inset, insetHeight, height + inset, height - insetHeight);
        canvas.drawArc(bounds, 90, 180, true, paint);
        bounds.set(height / 2 + inset, insetHeight, width - height / 2 - inset, height - insetHeight);
        canvas.drawRect(bounds, paint);
        bounds.set(width - height - inset, insetHeight, width - inset, height - insetHeight);
        canvas.drawArc(bounds, -90, 180, true, paint);

        // The knob is half the inner width wide and slides across the other half. With width 200
        // and padding 10, size is 90; at progress 100 the offset is 90, so the knob spans 100 to
        // 190.
        int size = (width - padding * 2) / 2;
        int sizeHeight = height - padding * 2;
        int offset = (width - padding * 2 - size) * progress / 100;
        paint.setColor(Color.WHITE);
        bounds.set(padding + offset, padding, padding + sizeHeight + offset, height - padding);
        canvas.drawArc(bounds, 90, 180, true, paint);
        bounds.set(padding + sizeHeight / 2 + offset, padding, size - sizeHeight / 2 + padding + offset, height - padding);
        canvas.drawRect(bounds, paint);
        bounds.set(size - sizeHeight + padding + offset, padding, size + padding + offset, height - padding);
        canvas.drawArc(bounds, -90, 180, true, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!animating) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (state == SwitchState.off) {
                    new SwitchAnimator(SwitchState.on).start();
                    animating = true;
                    if (this.listener != null)
                        listener.onSwitchChanged(true);
                } else if (state == SwitchState.on) {
                    new SwitchAnimator(SwitchState.off).start();
                    animating = true;
                    if (this.listener != null)
                        listener.onSwitchChanged(false);
                }
            }
        }
        return true;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Jumps straight to the end state with no animation and no listener call; ignored while an
     * animation runs.
     */
    public void setSwitch(boolean isChecked) {
        if (!animating) {
            if (isChecked) {
                state = SwitchState.on;
                progress = 100;
                invalidate();
            } else {
                state = SwitchState.off;
                progress = 0;
                invalidate();
            }
        }
    }

    /**
     * Attributes of R.styleable.Switch are read by index: 0 on colour, 1 blended colour, 2 off
     * colour, 3 padding, 4 checked. These indexes depend on the attribute order in that styleable.
     * The defaults are the green resource, grey, 5 dp and unchecked.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();

        if (attrs == null) {
            onColor = this.context.getResources().getColor(R.color.green);
            offColor = 0xffadadad;
            blendedColor = blendColor(onColor, Color.WHITE, 60);
            padding = DensityUtil.dp2px(context, 5f);
            defaultChecked = false;
        } else {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Switch);
            onColor = ta.getColor(0, this.context.getResources().getColor(R.color.green));
            offColor = ta.getColor(2, 0xffadadad);
            if (ta.hasValue(1))
                blendedColor = ta.getColor(1, 0x0);
            else
                blendedColor = blendColor(onColor, Color.WHITE, 60);
            padding = (int) ta.getDimension(3, DensityUtil.dp2px(context, 5f));
            defaultChecked = ta.getBoolean(4, false);
            ta.recycle();
        }
        // animating is still false here, so the initial state always takes effect.
        setSwitch(defaultChecked);
    }

    /**
     * Each instance runs once, stepping progress by +8 toward on or −8 toward off and clamping it
     * to 0..100. From 0 toward on, progress goes 8, 16, ..., 96, then 104 clamped to 100: 13
     * repaints, 12 of them after a 10 ms sleep.
     */
    private class SwitchAnimator extends Thread {

        private int step;

        public SwitchAnimator(SwitchState state) {
            switch (state) {
                case on:
                    step = 8;
                    break;
                case off:
                    step = -8;
                    break;
            }
        }

        @Override
        public void run() {
            progress += step;
            if (progress < 0) progress = 0;
            if (progress > 100) progress = 100;
            postInvalidate();
            while (progress != 0 && progress != 100) {
                try {
                    Thread.sleep(10);
                    progress += step;
                    if (progress < 0) progress = 0;
                    if (progress > 100) progress = 100;
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // state changes only when an end is reached; an interrupted run leaves it as it was
            // but still clears animating.
            if (progress == 0)
                SwitchView.this.state = SwitchState.off;
            if (progress == 100)
                SwitchView.this.state = SwitchState.on;
            animating = false;
        }
    }

    /**
     * Blends each channel linearly with integer division: progress 100 gives selectedValue and 0
     * gives normalValue. For example, red 200 and 100 at progress 60 give (200 − 100)·60/100 + 100
     * = 160.
     */
    private int blendColor(int selectedValue, int normalValue, int progress) {
        int selectedA = Color.alpha(selectedValue);
        int normalA = Color.alpha(normalValue);
        int A = (selectedA - normalA) * progress / 100 + normalA;

        int selectedR = Color.red(selectedValue);
        int normalR = Color.red(normalValue);
        int R = (selectedR - normalR) * progress / 100 + normalR;

        int selectedG = Color.green(selectedValue);
        int normalG = Color.green(normalValue);
        int G = (selectedG - normalG) * progress / 100 + normalG;

        int selectedB = Color.blue(selectedValue);
        int normalB = Color.blue(normalValue);
        int B = (selectedB - normalB) * progress / 100 + normalB;

        return Color.argb(A, R, G, B);
    }
}
