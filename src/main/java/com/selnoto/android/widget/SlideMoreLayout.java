package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two pages stacked vertically: a fling up at the first page shows the second, a fling down at the
 * second returns to the first.
 */
public class SlideMoreLayout extends FrameLayout {

    private final GestureDetector detector;
    private OnSlideListener listener;
    private boolean opened;

    public SlideMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                View page = getChildAt(opened ? 1 : 0);
                if (!opened && velocityY < 0 && !page.canScrollVertically(1) || opened && velocityY > 0 && !page.canScrollVertically(-1)) {
                    slide(!opened);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            getChildAt(1).setTranslationY(opened ? 0 : getHeight());
            getChildAt(0).setTranslationY(opened ? -getHeight() : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    private void slide(boolean open) {
        opened = open;
        getChildAt(0).animate().translationY(open ? -getHeight() : 0).start();
        getChildAt(1).animate().translationY(open ? 0 : getHeight()).start();
        if (listener != null) {
            listener.onSlide(open);
        }
    }

    public interface OnSlideListener {
        void onSlide(boolean opened);
    }
}
