/*
 * Vertical container of exactly three children, a top view, a tab bar and a content view, that
 * scrolls itself by up to the top view's height. As it scrolls, the top view slides away and the
 * tab bar stays above content sized to fill the rest. As a nested scrolling parent, it takes
 * vertical pre-scroll from a scrolling descendant while the top view is partly shown, and takes
 * upward pulls once that descendant is back at its top; it takes pre-flings unless the top view is
 * fully hidden. Direct drags are caught in onInterceptTouchEvent, scrolled in onTouchEvent, and
 * flung through a VelocityTracker and a scroller that computeScroll advances each frame. Every
 * path ends in scrollTo, which clamps the offset to 0..topViewHeight.
 */
package com.selnoto.android.widget;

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
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class StickyTabLayout extends LinearLayout implements NestedScrollingParent {
    private final static String TAG = "StickyTabLayout";
    private OnScrollChangeListener scrollListener;
    private NestedScrollingParentHelper scrollingHelper;
    private View topView;
    private View tabView;
    private View contentView;
    /**
     * The scroll range: the top view's measured height plus top padding, refreshed on each size
     * change and 0 before the first one.
     */
    private int topViewHeight;
    /**
     * Y of the last handled touch; the intercept path updates it only on down and when it starts a
     * drag.
     */
    private float lastTouchY;
    private boolean dragging;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ScrollerCompat scroller;
    /**
     * Units for computeCurrentVelocity: 1000 gives pixels per second.
     */
    private final int flingDuration = 1000;

    public interface OnScrollChangeListener {
        void onScrollChange(StickyTabLayout stickyTabLayout, int newX, int newY, int oldX, int oldY);
    }

    public StickyTabLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public StickyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public StickyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    private void initScroller(Context context) {
        setOrientation(VERTICAL);
        scrollingHelper = new NestedScrollingParentHelper(this);
        scroller = ScrollerCompat.create(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures the top view with no height limit so it keeps its full height, and sizes the
        // content to this view's height minus the tab bar (1000 minus 100 gives 900). That way,
        // tab and content fill the view once the top is scrolled away, and the reported height
        // adds all three so the layout can scroll.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // 不限制高度地测量顶部View
        topView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        params.height = getMeasuredHeight() - tabView.getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(),
                topView.getMeasuredHeight() + tabView.getMeasuredHeight() + contentView.getMeasuredHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are bound by position: the first is the top view, the second the tab bar and
        // the third the content; any other count throws.
        if (getChildCount() != 3) {
            throw new IllegalArgumentException("This Layout can only has 3 children");
        }
        topView = getChildAt(0);
        tabView = getChildAt(1);
        contentView = getChildAt(2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        topViewHeight = topView.getMeasuredHeight() + getPaddingTop();
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollingHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts any nested scroll that includes the vertical axis.
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        scrollingHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollingHelper.onStopNestedScroll(target);
    }

    /**
     * Distance the descendant could not use is not taken here.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean canScrollDown = dy > 0 && getScrollY() < topViewHeight;// 向下滑动且顶部没有隐藏完全
        // Once the top view is fully hidden, it is taken back only when the child is at its top.
        boolean canScrollUp = dy < 0 && getScrollY() > 0 && (getScrollY() < topViewHeight || !ViewCompat.canScrollVertically(target, -1));// 向上滑动且顶部隐藏了部分

        if (canScrollDown || canScrollUp) {
            int oldScrollY = getScrollY();
            // At scrollY 180 with topViewHeight 200 and dy 50, scrollTo clamps at 200, so 20 is
            // consumed and 30 goes to the descendant.
            scrollBy(0, dy);
            // 只消耗实际滚动的距离，剩余部分交给子View处理
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Once the top view is fully hidden, the descendant flings on its own. Otherwise this view
        // flings, and returning true keeps the descendant from flinging too; a positive velocity
        // raises scrollY and hides the top view.
        if (getScrollY() >= topViewHeight) {
            return false;
        }
        // 传递给自己进行Scroll
        Log.e("sticky", "velocityY --> " + velocityY);
        fling((int) velocityY);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The local holds the current y, while the field holds the y of the last down or drag
        // start.
        float lastTouchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = lastTouchY;
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                // Updates the scroller so isFinished reflects a fling still running; a down during
                // that fling is intercepted, and onTouchEvent then stops it.
                scroller.computeScrollOffset();
                if ((getNestedScrollAxes() & SCROLL_AXIS_VERTICAL) != 0 || getScrollY() < topViewHeight) {
                    dragging = !scroller.isFinished();
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point, because the field is not updated on moves
                // that are not intercepted, so slow drags add up until they pass the touch slop.
                int dy = (int) (lastTouchY - this.lastTouchY);
                boolean yMoved = Math.abs(dy) > touchSlop;

                // Intercepts once movement passes the slop while no vertical nested scroll is
                // active and the top view is still partly shown; from then on the gesture comes to
                // onTouchEvent.
                if (yMoved) {
                    // 当有NestedScrollChild正在滑动是不拦截，将滑动事件交给NestedScrollChild处理,但也有可能用户会想scroll自己
                    if ((getNestedScrollAxes() & SCROLL_AXIS_VERTICAL) == 0) {
                        // 未使用fling,同时顶部View没有隐藏完全，从中间interupt事件流
                        if (getScrollY() < topViewHeight) {
                            dragging = true;
                            this.lastTouchY = lastTouchY;
                            ensureVelocityTracker();
                            velocityTracker.addMovement(ev);
                        }
                    }
                    // 正在使用Fling滑动，不截获事件，会在NestedScrolling中使用scrollBy截获
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                releaseVelocityTracker();
                break;
        }

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is added to the tracker, which starts fresh after an up or cancel has
        // released it.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling, and returning true on down keeps the rest of the
                // gesture coming here.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchY = touchY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is incremental, since lastTouchY is updated on every move; scrolling by its
                // negation makes a downward finger motion lower scrollY and reveal the top view.
                int dy = (int) (touchY - lastTouchY);

                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(0, -dy);
                }
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Velocity in pixels per second, capped at the system maximum. A finger moving up
                // at 3000 px/s gives -3000, and fling(3000) then hides more of the top view.
                velocityTracker.computeCurrentVelocity(flingDuration, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    fling(-velocity);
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

    private void fling(int velocityY) {
        // 从上往下滑velocityY<0,反之>0
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        // The scroller's y range is 0..topViewHeight with x fixed at 0; invalidate leads to
        // computeScroll, which steps the fling.
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is clamped to the range, so -20 becomes 0; skipping unchanged values avoids
        // scroll callbacks when nothing moves.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame takes the scroller's next y and requests another frame until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();// 继续
        }
    }

    /**
     * 顶部view是否完全隐藏
     */
    public boolean isTopViewHidden() {
        // Equality suffices because scrollTo never goes beyond topViewHeight.
        return getScrollY() == topViewHeight;
    }

    public void flingWithDefaultVelocity() {
        /* 先回滚一个像素，再以最小与最大速度的平均值向上fling */
        scrollBy(0, -1);
        // Steps back one pixel, then flings toward offset 0 at the midpoint of the system speeds:
        // a minimum of 50 and a maximum of 8000 give -4025.
        fling(-(minFlingVelocity + maxFlingVelocity) / 2);
    }

    public void scrollPastTopView() {
        // Runs later from the view's message queue; scrollBy clamps, so the top view ends fully
        // hidden, using topViewHeight as it stands at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                scrollBy(0, topViewHeight);
            }
        });
    }

    /**
     * @return TopView的高度
     */
    public int getTopViewHeight() {
        return topViewHeight;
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
     * Called on each intercepted down, so a new gesture's velocity ignores earlier movement.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.scrollListener = onScrollChangeListener;
    }
}
