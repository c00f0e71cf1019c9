/*
 * Slides a view out of sight while content scrolls, then snaps it fully in or out when scrolling
 * stops. The position from XML sets whether it hides downward (bottom) or upward (top). Each
 * pre-scroll moves the view by half of dy, clamped to its height, and adds dy to scrollOffset. On
 * stop, a negative sum shows the view and a positive sum hides it. For bottom with a ScrollView
 * target, the ScrollView gets bottom padding, and a listener shows the view again once the content
 * is scrolled to its end.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.prireno.R;

public class ScrollHideBehavior extends CoordinatorLayout.Behavior {

    /**
     * Null unless the XML value is 0 or 1; the switches on it need a non-null value.
     */
    Position position;
    /**
     * The sum of dy since the nested scroll started; its sign decides which way the view snaps.
     */
    int scrollOffset;
    /**
     * Ensures the scroll listener is added only once across gestures.
     */
    boolean listenerAttached;

    public ScrollHideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read the position from the xml attribute referenced
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollHideBehavior);
        // An unset attribute reads as 0, which means bottom.
        position = Position.fromInt(a.getInteger(0, 0));

        a.recycle();
    }


    @Override
    public boolean onStartNestedScroll(
            final CoordinatorLayout coordinatorLayout,
            final View header,
            View directTargetChild,
            final View child,
            int nestedScrollAxes
    ) {
        // Here header is the view carrying this behaviour and child is the scrolling target.
        if (position == Position.bottom && child instanceof ScrollView) {
            // Example: a bottom padding of 10 with a header height of 56 becomes 66. Turning off
            // clipToPadding lets content draw into that padding.
            if (child.getPaddingBottom() < header.getHeight()) {
                child.setPadding(
                        child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                        child.getPaddingBottom() + header.getHeight()
                );
                ((ScrollView) child).setClipToPadding(false);
            }

            if (!listenerAttached) {

                child.getViewTreeObserver().addOnScrollChangedListener(
                        new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                // True at the end of the content. Example: scrollY 900 plus height
                                // 600 reaches a content height of 1500.
                                if (child.getScrollY() + child.getHeight() >= ((ScrollView) child).getChildAt(0).getHeight()) {
                                    header.animate()
                                            .translationY(0)
                                            .setDuration(300)
                                            .start();
                                }
                            }
                        }
                );

                listenerAttached = true;

            }
        }
        // Reset so each gesture sums its own dy.
        scrollOffset = 0;

        // Ensure we react to vertical scrolling
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(
            CoordinatorLayout coordinatorLayout,
            View child,
            View target,
            int dx,
            int dy,
            final int[] consumed
    ) {
        scrollOffset += dy;
        switch (position) {
            case bottom:
                // dy/2 is integer division, so dy 1 moves nothing. Example: height 100,
                // translation 90 and dy 30 give min(105, 100) = 100.
                child.setTranslationY(Math.max(0, Math.min(
                        child.getTranslationY() + (dy / 2), child.getHeight()
                )));
                break;

            case top:
                float newTranslationY = child.getTranslationY() - (dy / 2);
                // In the top position, positive dy moves the view up, clamped between -height and
                // 0.
                child.setTranslationY(Math.max(-child.getHeight(), Math.min(newTranslationY, 0)));
                break;
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View header, View target) {
        // When the sum is exactly zero, no animation runs.
        if (scrollOffset < 0) {
            header.animate()
                    .translationY(0)
                    .setDuration(300)
                    .start();
        } else if (scrollOffset > 0) {
            switch (position) {
                case bottom:
                    header.animate()
                            .translationY(header.getHeight())
                            .setDuration(300)
                            .start();
                    break;

                case top:
                    header.animate()
                            .translationY(-header.getHeight())
                            .setDuration(300)
                            .start();
                    break;
            }
        }
        // Reset so a later stop without pre-scrolls does not animate again.
        scrollOffset = 0;
    }

    public enum Position {
        bottom, top;


        public static Position fromInt(int value) {
            switch (value) {
                case 0:
                    return bottom;
                case 1:
                    return top;
            }

            // Values other than 0 and 1 map to null.
            return null;
        }
    }
}
