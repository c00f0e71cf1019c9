/*
 * A vertically scrolling container that lets content be dragged past its ends with growing
 * resistance, and lets an OverScrollHandler take the movement at the edges. It also takes part in
 * nested scrolling as a child. overScrollBy damps and limits each step and asks the handler first.
 * onTouchEvent blocks a fling from an overscrolled position by raising ScrollView's private
 * minimum fling velocity through reflection, for the duration of the super call only. Nested
 * scroll sessions start on ACTION_DOWN and end on ACTION_UP or ACTION_CANCEL, and every scroll
 * change is also offered to the nested-scrolling parent.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import com.prireno.R;

import java.lang.reflect.Field;

public class OverScrollView extends FixedTouchScrollView implements NestedScrollingChild {

    private final Interpolator interpolator = new DecelerateInterpolator();

    private NestedScrollingChildHelper nestedScrollingHelper;

    private OverScrollHandler overScrollHandler;

    /**
     * Distance in pixels past an edge at which drag movement is fully damped, and also the
     * overscroll limit while touching. It stays 300 only when no attributes are given; otherwise
     * initAttributes reads it.
     */
    private float overScrollHeight = 300;

    /**
     * restore mMinimumVelocity from ScrollView
     */
    private int savedMinimumVelocity;
    // ScrollView的mMinimumVelocity
    private Field minimumVelocityField;

    public OverScrollView(Context context) {
        this(context, null);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs, defStyle);
    }

    public void setOverScrollHandler(OverScrollHandler handler) {
        this.overScrollHandler = handler;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        if (attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OverScrollView);
            // Index 0 is the first attribute of the OverScrollView styleable. 300 pixels is used
            // when it is absent.
            overScrollHeight = array.getDimensionPixelSize(0, 300);
            array.recycle();
        }
        // The mode stays NEVER everywhere except around the super call in overScrollBy.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setNestedScrollingEnabled(true);
    }

    @Override
    protected boolean overScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // While dragging, each step is scaled down by how far past the edge the content already
        // is. With overScrollHeight 300 and 150 pixels over, the default DecelerateInterpolator
        // gives 1 - 0.5² = 0.75, so dy 20 becomes 20 × 0.25 = 5. At 300 pixels over, the step
        // drops to 0.
        if (isTouchEvent) {
            int over = 0;
            if (scrollY > scrollRangeY) {
                over = scrollY - scrollRangeY;
            } else if (scrollY < 0) {
                over = -scrollY;
            }
            dy *= (1.0f - interpolator.getInterpolation(over/overScrollHeight));
            maxOverScrollY = (int)overScrollHeight;
        } else {
            // While flinging, content may overshoot by two thirds of overScrollHeight, which is
            // 200 pixels for the default 300.
            maxOverScrollY = (int)(overScrollHeight * 2.0f / 3);
        }

        boolean consumed = false;
        // The handler is asked only at or beyond an edge. Returning true means it used the
        // movement itself, so the view is passed a step of zero.
        if (overScrollHandler != null &&
                (scrollY <= 0 || scrollY >= scrollRangeY)) {
            consumed = overScrollHandler
                    .onOverScroll(dy, scrollY, scrollRangeY, maxOverScrollY, isTouchEvent);
        }

        // View.overScrollBy sets maxOverScrollY to zero when the mode is NEVER. ALWAYS is
        // therefore set just for this call and NEVER restored right after, so overscroll happens
        // only through this path.
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        boolean res = super.overScrollBy(dx, consumed ? 0 : dy,
                scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Below Lollipop only, edge movement the handler did not take is reported to the nested
        // parent as unconsumed.
        if (!consumed &&
                (scrollY <= 0 || scrollY >= scrollRangeY)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dispatchNestedScroll(0, 0, 0, dy, null);
            }
        }

        return res;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // We are done here
                stopNestedScroll();
                break;

            default:
                break;

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On a release while the content sits outside 0 to the scroll range, ScrollView would
        // fling if velocity exceeded mMinimumVelocity. Setting that field to Integer.MAX_VALUE
        // makes it spring back instead.
        boolean isFling = ev.getAction() == MotionEvent.ACTION_UP
                && (getScrollY() < 0 || getScrollY() > getScrollRange());
        if (isFling) {
            setMinimumVelocityField(Integer.MAX_VALUE);
        }
        boolean result = super.onTouchEvent(ev);
        if (isFling) {
            // Restored right away so that later releases inside the range fling normally.
            setMinimumVelocityField(savedMinimumVelocity);
        }
        // The handler hears of every released gesture, not only overscrolled ones.
        if (ev.getAction() == MotionEvent.ACTION_UP && overScrollHandler != null) {
            overScrollHandler.onOverScrollEnd();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // We are done here
                stopNestedScroll();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int dy = t - oldt;
        // Offers each scroll delta to the nested-scrolling parent after the view has already
        // moved. The return value is ignored.
        dispatchNestedPreScroll(0, dy, new int[]{0, dy}, new int[2]);
    }

    /**
     * 内容可纵向滚动的最大距离
     */
    private int getScrollRange() {
        // Example: a 1500-pixel child in a 1000-pixel view with 20 pixels of top and bottom
        // padding gives 1500 - 960 = 540. Shorter content gives 0.
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0,
                    child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return scrollRange;
    }

    private void setMinimumVelocityField(int minimumVelocity) {
        // The first call stores the original value before writing, which is what lets onTouchEvent
        // restore it. A failed lookup leaves the value unchanged and is retried on the next call.
        if (minimumVelocityField == null) {
            try {
                minimumVelocityField = ScrollView.class.getDeclaredField("mMinimumVelocity");
                minimumVelocityField.setAccessible(true);
                savedMinimumVelocity = (Integer)minimumVelocityField.get(this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            minimumVelocityField.set(this, minimumVelocity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------ implement NestedScrollingChild ------------------------
    @Override public void setNestedScrollingEnabled(boolean enabled) {
        // The helper is null until initAttributes runs, so earlier calls are ignored;
        // initAttributes then enables nesting itself.
        if (nestedScrollingHelper != null) {
            nestedScrollingHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * dy is the step after damping, and returning true stops the view from moving by it.
     * onOverScrollEnd follows each ACTION_UP.
     */
    public interface OverScrollHandler {
        boolean onOverScroll(int dy, int scrollY, int scrollRangeY, int maxOverScrollY,
                boolean isTouchEvent);
        void onOverScrollEnd();
    }
}
