/*
 * Floating back-to-top button that hides below its parent's bottom edge and slides in when the
 * watched view is scrolled upward. setupWithView attaches a RecyclerView scroll listener when the
 * target is or wraps a RecyclerView, and a ViewTreeObserver scroll listener otherwise. Both
 * compare accumulated scroll against a 100px threshold and call show or hide. The hiding distance
 * comes from the first layout, and both listeners ignore scrolls until it is known. A click
 * returns the target to its top, smoothly for lists and instantly for other views.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.prireno.R;

/**
 * <p/>
 * 回到顶部的 View。
 * <p/>
 * setupWithView 对 底层 View 的滑动进行监听，显示/隐藏图标
 */
public class BackToTopView extends ImageView implements View.OnClickListener {

    /**
     * Pixel distance used both as the depth the target must be scrolled past before the button may
     * show and as the upward movement needed to show it.
     */
    private final long scrollThreshold = 100;
    /**
     * Milliseconds of quiet after which the non-RecyclerView listener starts a new measurement
     * from the current position.
     */
    private final long timeWindow = 1000;
    private View scrollTarget;
    private float hiddenOffset;   // 向下滑动时，当前控件需要向下行驶的距离

    public BackToTopView(Context context) {
        this(context, null);
    }

    public BackToTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackToTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setupWithView(View target) {
        // Repeating the call with the same target adds no second listener; each call with a
        // different target adds a new one.
        if (scrollTarget == target) {
            return;
        }
        scrollTarget = target;

        if (scrollTarget instanceof RecyclerView) {
            // RecyclerView 支持 addOnScrollListener
            ((RecyclerView) scrollTarget).addOnScrollListener(new RecyclerScrollListener());
        } else if (scrollTarget instanceof RefreshRecyclerView) {
            // RefreshRecyclerView 在 RecyclerView 的基础上进行了封装
            ((RefreshRecyclerView) scrollTarget).recyclerView.addOnScrollListener(new RecyclerScrollListener());
        } else {
            // 其他 View 通过 ViewTreeObserver 监听滑动
            target.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        View parent = (View) getParent();

        // Measured once. With a parent 1000px tall and this view at y 900, hiddenOffset is 100,
        // which moves the button just below the parent's bottom edge. While the result is 0, the
        // scroll listeners do nothing.
        if (hiddenOffset == 0) {
            hiddenOffset = parent.getHeight() - getY();
        }

        if (changed) {
            // Any layout change puts the button back in its hidden position.
            setTranslationY(hiddenOffset);
        }
    }

    /**
     * 平滑滚到顶部
     */
    @Override
    public void onClick(View view) {
        if (scrollTarget instanceof RecyclerView) {
            // RecyclerView 支持平滑滚动到顶部，且 线性/网格 均正确
            RecyclerView recyclerView = ((RecyclerView) scrollTarget);
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        } else if (scrollTarget instanceof RefreshRecyclerView) {
            // RefreshRecyclerView 在 RecyclerView 的基础上进行了封装
            RecyclerView recyclerView = ((RefreshRecyclerView) scrollTarget).recyclerView;
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        } else {
            // 其他类型，直接滚动到顶部
            scrollTarget.scrollTo(scrollTarget.getScrollX(), 0);
        }
    }

    private void show() {
        // 300 ms slide back to the laid-out position; hide slides down by hiddenOffset over the
        // same time.
        animate().translationY(0).setDuration(300).start();
    }

    private void hide() {
        animate().translationY(hiddenOffset).setDuration(300).start();
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (getDrawable() == null) {
            // The bundled arrow is only used when no image was set from XML.
            setImageDrawable(context.getResources().getDrawable(R.drawable.back_to_top));
        }
        setOnClickListener(this);
    }

    private class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * Baseline scroll position. It is only refreshed after a pause, so deltaY measures
         * movement since the current burst of scrolling began.
         */
        private int lastScrollY;
        private long lastScrollTime;

        @Override
        public void onScrollChanged() {
            if (hiddenOffset == 0) {
                return;
            }

            if (System.currentTimeMillis() - lastScrollTime > timeWindow) {
                //  State 变化后，重置参考系
                lastScrollY = scrollTarget.getScrollY();
            } else {
                //  State 处于连续状态
                int deltaY = scrollTarget.getScrollY() - lastScrollY;

                // The view shows when scrolled more than 100px down and moving up by at least
                // 100px; it hides near the top or when moving down past the touch slop.
                if (scrollTarget.getScrollY() > scrollThreshold && deltaY <= ViewConfiguration.getTouchSlop()) {
                    // Example: baseline 500 and scroll now 380 within a second gives deltaY -120;
                    // since 380 is over 100, the button shows.
                    if (deltaY <= -scrollThreshold) {
                        show();
                    }
                } else {
                    hide();
                }
            }

            lastScrollTime = System.currentTimeMillis();
        }
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Distance scrolled since the list last went idle; it starts at -1 before the first idle
         * state.
         */
        private int scrollOffset = -1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Resetting here makes each new gesture measure its movement from zero.
                    scrollOffset = 0;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (hiddenOffset == 0) {
                return;
            }

            // GridLayoutManager extends LinearLayoutManager, so grids are covered too; other
            // layout managers never count as being at the top.
            boolean isTop = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;

            scrollOffset += dy;

            // Example: dragging up 120px from idle makes scrollOffset -120, which shows the
            // button. Dragging down 100px or more, or reaching the first item, hides it. Anything
            // strictly between -100 and 100 leaves it as it is.
            if (!isTop && scrollOffset < scrollThreshold) {
                if (scrollOffset > -scrollThreshold) {
                    // 没有向上滑动时，就不显示
                    return;
                }
                show();
            } else {
                hide();
            }

        }
    }
}
