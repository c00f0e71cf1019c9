/*
 * A ScrollView that reports every scroll position change to an optional listener. It takes over a
 * touch gesture from its children only when ScrollView and a gesture detector agree, and the
 * detector accepts only clearly vertical moves. Each constructor builds the detector and turns
 * fading edges off.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * Null means scroll changes are not reported. It is set through setScrollViewListener.
     */
    private ScrollViewListener scrollViewListener = null;
    private GestureDetector gestureDetector;

    public ObservableScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = super.onInterceptTouchEvent(ev);
        // The non-short-circuit & feeds the detector every event, even when ScrollView declines,
        // so the detector keeps the full gesture history. Interception happens only when both
        // return true.
        return gestureDetector.onTouchEvent(ev) & res;
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down lets the detector keep tracking the gesture, so onScroll can fire
         * later.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Claims only mostly vertical steps of more than 20 pixels. For example, distanceX 5
            // with distanceY 25 gives true, while distanceX 30 with distanceY 25 gives false.
            return Math.abs(distanceY) >= Math.abs(distanceX) && Math.abs(distanceY) > 20;
        }

    }

    /**
     * Receives the new left and top scroll offsets, followed by the previous ones, after each
     * change.
     */
    public interface ScrollViewListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
