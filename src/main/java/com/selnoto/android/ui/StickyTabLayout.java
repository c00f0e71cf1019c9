/*
 * Vertical three-child layout that scrolls itself by up to the first child's height plus top
 * padding, so the first child slides away and the second one ends at the top above the third. Its
 * own drags are caught in onInterceptTouchEvent, moved in onTouchEvent and flung through the
 * shared ScrollerCompat, whose positions computeScroll applies frame by frame. As a nested
 * scrolling parent it takes a child's scroll in onNestedPreScroll and its fling in
 * onNestedPreFling until the first child is hidden, then leaves the rest to the child. Scroll
 * positions pass through scrollTo, which clamps them to 0..maxScrollY, and each change reaches the
 * listener via onScrollChanged.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class StickyTabLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * Children 0, 1 and 2, assigned only in onFinishInflate; onMeasure and onSizeChanged read
     * them.
     */
    private View headerView;
    private View stickyView;
    private View contentView;

    private NestedScrollingParentHelper parentHelper;

    private OnScrollChangeListener scrollListener;

    private VelocityTracker velocityTracker;

    private ScrollerCompat scroller;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * Tracker velocities are computed per 1000 ms, so they are in pixels per second, the unit of
     * the ViewConfiguration fling bounds.
     */
    private final int velocityUnits = 1000;

    /**
     * Y of the last handled event in this view's coordinates; move deltas are measured from it.
     */
    private float lastTouchY;
    /**
     * Largest allowed scrollY: header height plus top padding, set on each size change and 0 until
     * the first one.
     */
    private int maxScrollY;
    /**
     * True while this layout owns the gesture; onInterceptTouchEvent returns it, so once it is
     * set, later events go to onTouchEvent instead of a child.
     */
    private boolean dragging;

    public StickyTabLayout(Context context) {
        super(context);
        init(context);
    }

    public StickyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        parentHelper = new NestedScrollingParentHelper(this);
        scroller = ScrollerCompat.create(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * After the normal pass the header is measured again with an unspecified height so it keeps
     * its full height. The content's layout height becomes this view's height minus the sticky
     * view, so with the header scrolled off, sticky view and content fill the view. The reported
     * height is the sum of all three, which leaves room to scroll the header away.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View view = getChildAt(0);
        view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentView.getLayoutParams().height = getMeasuredHeight() - stickyView.getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), headerView.getMeasuredHeight() + stickyView.getMeasuredHeight() + contentView.getMeasuredHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Exactly three children are required, in the order header, sticky view, content.
        if (getChildCount() != 3)
            throw new IllegalArgumentException("This Layout can only has 3 children");
        headerView = getChildAt(0);
        stickyView = getChildAt(1);
        contentView = getChildAt(2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Top padding is added because the header starts below it, so scrolling this far brings
        // the sticky view to the very top.
        maxScrollY = headerView.getMeasuredHeight() + getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            // A down that arrives during a running fling is intercepted at once, so the touch
            // stops the fling in onTouchEvent instead of reaching a child.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                scroller.computeScrollOffset();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) Math.abs(y - lastTouchY);
                // Intercept only when the finger passed the touch slop, no nested vertical scroll
                // is active (a nested child already moves the header through onNestedPreScroll),
                // and the header is not fully hidden; once it is hidden, moves go to the child.
                if (dy > touchSlop && (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) == ViewCompat.SCROLL_AXIS_NONE && getScrollY() < maxScrollY) {
                    dragging = true;
                    lastTouchY = y;
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the tracker here, so the fling velocity on up covers the whole
        // gesture this view received.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a fling; returning true on down makes this view receive the rest
                // of the gesture.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves down; scrolling by -dy makes the content
                // follow the finger, e.g. a 12 px downward move lowers scrollY by 12, clamped by
                // scrollTo.
                int dy = (int) (y - lastTouchY);
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(0, -dy);
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Velocity is capped at the maximum fling speed and negated for fling, because a
                // downward finger speed must lower scrollY.
                velocityTracker.computeCurrentVelocity(velocityUnits, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY);
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Flings scrollY within 0..maxScrollY, x fixed at 0; the invalidate makes computeScroll run
     * and step the animation. A negative velocity moves toward 0 and shows the header.
     */
    private void fling(int velocity) {
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, maxScrollY);
        postInvalidate();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View child) {
        parentHelper.onStopNestedScroll(child);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While the header is partly visible, the parent takes dy up to its limit before the child
        // scrolls. Scrolling up is only taken while scrollY > 0, so at the top the child gets it
        // back.
        boolean hiding = dy > 0 && getScrollY() < maxScrollY;
        // When the header is fully hidden, pulling down reveals it only once the child cannot
        // scroll further up, that is, once the child is at its own top.
        boolean showing = dy < 0 && getScrollY() > 0 && (getScrollY() < maxScrollY || !ViewCompat.canScrollVertically(target, -1));
        if (hiding || showing) {
            // Example: scrollY 90, maxScrollY 100, dy 30: scrollTo clamps to 100, 10 is reported
            // consumed and the child scrolls the remaining 20.
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            // Only what scrollTo let through is reported as consumed, so the child scrolls by the
            // leftover.
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // With the header hidden the child flings by itself; otherwise this layout flings and
        // returns true so the child does not fling too. The velocity is passed unchanged, since a
        // nested child reports it in scroll direction, positive when scrollY should grow.
        if (getScrollY() >= maxScrollY) {
            return false;
        }
        Log.e("sticky", "velocityY --> " + velocityY);
        fling((int) velocityY);
        return true;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is clamped to 0..maxScrollY, e.g. -5 becomes 0; before the first size
        // change maxScrollY is 0, so nothing moves.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its current Y and requests another frame;
        // once computeScrollOffset returns false the loop ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * True when fully scrolled, header off screen and sticky view at the top; also true while
     * maxScrollY and scrollY are both 0.
     */
    public boolean isHeaderPinned() {
        return getScrollY() == maxScrollY;
    }

    /**
     * Moves up one pixel, then flings toward 0 at the mean of the minimum and maximum fling
     * speeds; e.g. with 50 and 8000 the velocity is -4025.
     */
    public void flingUp() {
        scrollBy(0, -1);
        fling(-(minFlingVelocity + maxFlingVelocity) / 2);
    }

    /**
     * Posted, so maxScrollY is read when the runnable runs rather than at the call; scrollTo then
     * clamps the offset at maxScrollY, hiding the header.
     */
    public void scrollToContent() {
        post(new Runnable() {
            @Override
            public void run() {
                scrollBy(0, maxScrollY);
            }
        });
    }

    /**
     * Includes the top padding, not only the header height.
     */
    public int getTopViewHeight() {
        return maxScrollY;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Clears an existing tracker instead of obtaining a new one, so each down starts with no
     * earlier movement.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Called for each change of this layout's scroll offset, whether from drags, flings or nested
     * scrolling, with the arguments of View.onScrollChanged.
     */
    public interface OnScrollChangeListener {
        public void onScrollChanged(StickyTabLayout stl, int l, int t, int oldl, int oldt);
    }

}
