/*
 * Draws a pill-shaped on/off switch whose look is driven by one progress value from 0 (off) to 100
 * (on). Releasing a touch starts a background thread that steps progress toward the other end and
 * requests redraws. onDraw derives the track fill, the thumb position and the fallback circle
 * colour from progress. The state, progress and animating fields are shared between the UI thread
 * and that thread, and while animating is set, taps and setSwitch calls are ignored. Attributes
 * read in the constructors set the colours, the thumb inset and the starting position.
 */
package com.selnoto.android.ui;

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

public class SwitchView extends View {

    private OnSwitchListener onSwitchListener;
    private Context context;
    private Paint paint;
    private RectF rect;
    /**
     * Updated at once by setSwitch, and by AnimationThread only when progress reaches an end.
     */
    private volatile SwitchState state = SwitchState.on;
    private int onColor;
    private int tintColor;
    private int offColor;
    private int padding;
    private boolean defaultChecked;
    /**
     * Clamped to 0..100; the initial value is replaced when initAttributes calls setSwitch.
     */
    private volatile int progress = 100;
    /**
     * Set from a tap until AnimationThread finishes.
     */
    private volatile boolean animating = false;


    public SwitchView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST is handled like EXACTLY, so the view takes all the width it is offered.
        int width = 0;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = DensityUtil.dp2px(context, 60f);
                break;
        }

        int height = 0;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // Height follows width, keeping a wrap_content switch near 2:1; for example, width
                // 120 with padding 10 gives height 50. The offered height is not consulted.
                height = (width - padding * 2) / 2;
                break;
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = DensityUtil.dp2px(context, 25f);
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The pill needs a width of at least twice its height plus both paddings. If it is too
        // narrow, or too short for the padding, a circle is drawn instead, and its colour fades
        // from offColor at progress 0 to onColor at 100.
        if (width < height * 2 + padding * 2 || height < padding * 2) {
            paint.setColor(blendColor(onColor, offColor, progress));
            canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
        } else {
            paint.setColor(offColor);
            rect.set(0, 0, height, height);
            canvas.drawArc(rect, 90, 180, true, paint);
            rect.set(height / 2, 0, width - height / 2, height);
            canvas.drawRect(rect, paint);
            rect.set(width - height, 0, width, height);
            canvas.drawArc(rect, -90, 180, true, paint);

            paint.setColor(onColor);
            // Equals width*(1 - progress/100)^2/2, the inset of the coloured layer. It is 0 at
            // progress 100, so the whole track is coloured, and half the width at 0, so the layer
            // collapses to the middle. For example, width 200 and progress 50 give (50 - 200 +
            // 200)/2 = 25. dyv applies the same curve to the height.
            int dyh = (int) (progress * progress * width / 10000f - progress * width / 50 + width) / 2;
            int dyv = (int) (progress * progress * height / 10000f - progress * height / 50 + height) / 2;
            rect.set(dyh, dyv, height + dyh, height - dyv);
            canvas.drawArc(rect, 90, 180, true, paint);
            rect.set(height / 2 + dyh, dyv, width - height / 2 - dyh, height - dyv);
            canvas.drawRect(rect, paint);
            rect.set(width - height - dyh, dyv, width - dyh, height - dyv);
            canvas.drawArc(rect, -90, 180, true, paint);

            // The thumb is half the inner width long and the inner height tall. thumbOffset slides
            // it from the left padding at progress 0 until it touches the right padding at 100.
            int size = (width - padding * 2) / 2;
            int thumbHeight = height - padding * 2;
            int thumbOffset = (width - padding * 2 - size) * progress / 100;
            paint.setColor(Color.WHITE);
            rect.set(padding + thumbOffset, padding, padding + thumbHeight + thumbOffset, height - padding);
            canvas.drawArc(rect, 90, 180, true, paint);
            rect.set(thumbHeight / 2 + padding + thumbOffset, padding, size - thumbHeight / 2 + padding + thumbOffset, height - padding);
            canvas.drawRect(rect, paint);
            rect.set(size - thumbHeight + padding + thumbOffset, padding, padding + size + thumbOffset, height - padding);
            canvas.drawArc(rect, -90, 180, true, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps receiving the gesture through ACTION_UP.
        super.onTouchEvent(event);
        if (animating) {
            return true;
        }
        switch (event.getAction()) {
            // A release anywhere toggles the switch, and the listener gets the new value at once,
            // before the animation ends.
            case MotionEvent.ACTION_UP:
                if (this.state == SwitchState.off) {
                    new AnimationThread(SwitchState.on).start();
                    animating = true;
                    if (this.onSwitchListener != null) {
                        this.onSwitchListener.onSwitch(true);
                    }
                } else if (this.state == SwitchState.on) {
                    new AnimationThread(SwitchState.off).start();
                    animating = true;
                    if (this.onSwitchListener != null) {
                        this.onSwitchListener.onSwitch(false);
                    }
                }
                break;
        }
        return true;
    }


    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /**
     * Jumps to the end position without animating and without calling the listener.
     */
    public void setSwitch(boolean checked) {
        if (animating) {
            return;
        }
        if (checked) {
            state = SwitchState.on;
            progress = 100;
            invalidate();
        } else {
            state = SwitchState.off;
            progress = 0;
            invalidate();
        }
    }

    private void initAttributes(Context context, AttributeSet attr) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
        // Without XML attributes: green resource for on, grey for off, 5dp padding, starting
        // unchecked.
        if (attr == null) {
            onColor = this.context.getResources().getColor(R.color.green);
            offColor = 0xffadadad;
            this.tintColor = blendColor(onColor, 0xffffffff, 60);
            padding = DensityUtil.dp2px(context, 5f);
            defaultChecked = false;
        } else {
            TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.Switch);
            // Attributes are read by index: 0 on colour, 1 tint, 2 off colour, 3 padding, 4
            // default checked.
            onColor = ta.getColor(0, this.context.getResources().getColor(R.color.green));
            offColor = ta.getColor(2, 0xffadadad);
            if (ta.hasValue(1)) {
                this.tintColor = ta.getColor(1, 0);
            } else {
                this.tintColor = blendColor(onColor, 0xffffffff, 60);
            }
            padding = (int) ta.getDimension(3, DensityUtil.dp2px(context, 5f));
            defaultChecked = ta.getBoolean(4, false);
            ta.recycle();
        }
        // Applies the starting position, replacing the field defaults of on and 100.
        setSwitch(defaultChecked);
    }

    /**
     * Linear mix per channel: radio 100 gives color1 and 0 gives color2. For a channel of 0
     * against 255 at radio 60: (0 - 255) * 60 / 100 + 255 = 102.
     */
    private int blendColor(int color1, int color2, int radio) {
        int a1 = Color.alpha(color1);
        int a2 = Color.alpha(color2);
        int a = (a1 - a2) * radio / 100 + a2;
        int r = (Color.red(color1) - Color.red(color2)) * radio / 100 + Color.red(color2);
        int g = (Color.green(color1) - Color.green(color2)) * radio / 100 + Color.green(color2);
        int b = (Color.blue(color1) - Color.blue(color2)) * radio / 100 + Color.blue(color2);
        return Color.argb(a, r, g, b);
    }

    public interface OnSwitchListener {
        void onSwitch(boolean on);
    }

    private enum SwitchState {
        on, wait, off
    }

    /**
     * Runs off the UI thread, so it redraws through postInvalidate.
     */
    private class AnimationThread extends Thread {
        private int step;

        public AnimationThread(SwitchState to) {
            switch (to) {
                case on:
                    step = 8;
                    break;
                case off:
                    step = -8;
                    break;
                case wait:
                    break;
            }
        }

        @Override
        public void run() {
            // One step is taken before the loop because progress starts exactly at 0 or 100, which
            // would otherwise end the loop at once.
            progress += step;
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            postInvalidate();
            // One frame about every 10 ms. From 0 the values run 8, 16, ..., 96, then 104 is
            // clamped to 100: 13 frames in roughly 120 ms.
            while (progress != 0 && progress != 100) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // On interrupt the loop stops mid-way. state changes below only if progress
                    // sits at an end, but animating is always cleared.
                    break;
                }
                progress += step;
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                postInvalidate();
            }
            if (progress == 0) {
                state = SwitchState.off;
            }
            if (progress == 100) {
                state = SwitchState.on;
            }
            animating = false;
        }
    }
}
