/*
 * Makes the scroll view take over a touch gesture once the finger has moved vertically by more
 * than the system touch slop since the press, even when the base ScrollView would not intercept
 * yet. The press position is the only state kept between events.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class FixedTouchScrollView extends ScrollView {

    private int lastTouchY;

    public FixedTouchScrollView(Context context) {
        super(context);
    }

    public FixedTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        boolean overTouchSlop = false;
        if (!intercept) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Raw screen Y is compared with the press position: with a slop of 8 px, a
                    // press at 300 and a move to 310 gives 10 > 8, so the gesture is intercepted.
                    overTouchSlop = Math.abs((int) ev.getRawY() - lastTouchY) >
                            ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) ev.getRawY();
                    break;
                default:
                    break;
            }
        }
        return intercept || overTouchSlop;
    }

}
