package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages stacked vertically: pulling up past the end of the first page slides the second one
 * in, pulling down at the top of the second slides back.
 */
public class SlideMoreLayout extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private boolean slideEnable = true;
    private boolean opened;
    private boolean dragging;
    private float downY;
    private float lastY;

    public SlideMoreLayout(Context context) {
        this(context, null);
    }

    public SlideMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void setSlideEnable(boolean slideEnable) {
        this.slideEnable = slideEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
    }

    private boolean canSlide(float dy) {
        if (!slideEnable || getChildCount() < 2) {
            return false;
        }
        if (!opened) {
            return dy < -touchSlop && !getChildAt(0).canScrollVertically(1);
        }
        return dy > touchSlop && !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canSlide(ev.getY() - downY)) {
                    dragging = true;
                    lastY = ev.getY();
                    scroller.forceFinished(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!canSlide(ev.getY() - downY)) {
                        break;
                    }
                    dragging = true;
                    lastY = ev.getY();
                    scroller.forceFinished(true);
                }
                int y = getScrollY() - (int) (ev.getY() - lastY);
                lastY = ev.getY();
                scrollTo(0, Math.max(0, Math.min(height, y)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    break;
                }
                dragging = false;
                int moved = opened ? height - getScrollY() : getScrollY();
                boolean open = moved > height / 5 ? !opened : opened;
                scroller.startScroll(0, getScrollY(), 0, (open ? height : 0) - getScrollY());
                invalidate();
                if (open != opened) {
                    opened = open;
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(opened);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnSlideListener {
        void onSlide(boolean opened);
    }
}
