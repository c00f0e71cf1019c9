/*
 * A ScrollView that also takes a touch gesture away from its children once the finger has moved
 * vertically more than the system touch slop since it went down. The distance is measured in raw
 * screen coordinates.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class FixedTouchScrollView extends ScrollView {

    /**
     * Raw Y of the last ACTION_DOWN seen while the superclass did not intercept.
     */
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
        boolean superIntercept = super.onInterceptTouchEvent(ev);
        boolean isIntercept = false;
        if (!superIntercept) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Measured from the down point, not from the previous move. With a slop of
                    // 16px, a finger that ends up 20px from where it started intercepts, whatever
                    // path it took.
                    int ds = Math.abs((int) ev.getRawY() - lastTouchY);
                    if (ds > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        isIntercept = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return superIntercept || isIntercept;
    }
}
