/*
 * A floating button that slides in when the user scrolls a target view back up, slides out when
 * scrolling down or near the top, and scrolls the target to the top on click. setupWithView
 * attaches a RecyclerView scroll listener to a RecyclerView or to a RefreshRecyclerView's inner
 * list, and otherwise a view-tree scroll listener. onLayout measures the hidden offset, the
 * distance from the button to the parent's bottom. Both listeners do nothing until that offset is
 * nonzero, and show and hide animate translationY between 0 and it over 300 ms.
 */
package com.selnoto.android.ui;

import com.selnoto.android.widget.RefreshRecyclerView;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.prireno.R;

public class BackToTopView extends ImageView implements View.OnClickListener {

    private View target;

    private float hiddenTranslationY;

    /**
     * Scroll distance in pixels that triggers showing or hiding.
     */
    private final long minScrollDelta = 100;

    /**
     * Milliseconds without scroll events after which the view-tree listener measures from a fresh
     * start.
     */
    private final long scrollTimeout = 1000;

    public BackToTopView(Context context) {
        this(context, null);
    }

    public BackToTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackToTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void setupWithView(View view) {
        // Passing the same view again adds no second listener.
        if (target != view) {
            target = view;
            if (target instanceof RecyclerView) {
                ((RecyclerView) target).addOnScrollListener(new RecyclerScrollListener());
            } else if (target instanceof RefreshRecyclerView) {
                ((RefreshRecyclerView) target).recyclerView.addOnScrollListener(new RecyclerScrollListener());
            } else {
                // This listener fires for scroll changes anywhere in the tree, so it reads
                // target's scrollY itself rather than a delta.
                view.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View parent = (View) getParent();
        // Computed once, at the first layout that gives a nonzero value. Example: parent 1000px
        // high, button at y 880, offset 120 moves it just below the parent's bottom edge.
        if (hiddenTranslationY == 0) {
            hiddenTranslationY = parent.getHeight() - getY();
        }
        if (changed) {
            // Every changed layout parks the button hidden again.
            setTranslationY(hiddenTranslationY);
        }
    }

    @Override
    public void onClick(View v) {
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        } else if (target instanceof RefreshRecyclerView) {
            RecyclerView recyclerView = ((RefreshRecyclerView) target).recyclerView;
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        } else {
            // Plain views jump to the top at once; only the recycler targets scroll smoothly.
            target.scrollTo(target.getScrollX(), 0);
        }
    }

    private void show() {
        animate().translationY(0).setDuration(300).start();
    }

    private void hide() {
        animate().translationY(hiddenTranslationY).setDuration(300).start();
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        if (getDrawable() == null) {
            setImageDrawable(context.getResources().getDrawable(R.drawable.back_to_top));
        }
        setOnClickListener(this);
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Reset to 0 whenever scrolling goes idle, so distance is summed per gesture. Down 60 then
         * 50 reaches 110 and hides; up 120 reaches -120 and shows.
         */
        private int scrolledDistance = -1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    scrolledDistance = 0;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (hiddenTranslationY != 0) {
                // The top-of-list check only works with a LinearLayoutManager or a subclass such
                // as GridLayoutManager; with other managers only distance counts.
                boolean isScrollToFirst = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
                scrolledDistance += dy;
                if (isScrollToFirst || scrolledDistance >= minScrollDelta) {
                    hide();
                } else if (scrolledDistance <= -minScrollDelta) {
                    show();
                }
            }
        }
    }

    private class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        private int lastScrollY;
        private long lastScrollTime;

        @Override
        public void onScrollChanged() {
            if (hiddenTranslationY != 0) {
                long deltaTime = System.currentTimeMillis() - lastScrollTime;
                // After a pause in scrolling, start measuring from the current position
                if (deltaTime > scrollTimeout) {
                    // Example: after a 1.5 s pause, the first event only records the position and
                    // cannot show or hide.
                    lastScrollY = target.getScrollY();
                } else {
                    int scrolledDistance = target.getScrollY() - lastScrollY;
                    // It hides within 100px of the top or after scrolling down more than the touch
                    // slop. 100px of upward scrolling shows it.
                    if (target.getScrollY() <= minScrollDelta || scrolledDistance > ViewConfiguration.getTouchSlop()) {
                        hide();
                    } else if (scrolledDistance <= -minScrollDelta) {
                        show();
                    }
                }
                // Updated on each event, so events less than a second apart keep measuring from
                // the same recorded position.
                lastScrollTime = System.currentTimeMillis();
            }
        }
    }

}
