/*
 * A horizontally scrolling row of step views, created one after another by a subclass, that
 * centers one step at a time. setItems builds the children and, once layout has run, scrolls from
 * the start to the last current item. onLayout stores each item's edges and the scroll limits that
 * centering relies on. Touches go to a gesture detector: drags are damped past the edges and
 * flings run on an OverScroller. On release, or when a fling ends, the view animates back to an
 * edge or snaps the item under the viewport's center into the middle.
 */
package com.dalnelix.lib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.dalnelix.lib.random.DensityUtil;

import java.util.List;

public abstract class OrderProcessView extends RelativeLayout {

    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;
    /**
     * onDown cancels both animators, so a new touch takes over at once.
     */
    private Animator edgeAnimator;
    private Animator snapAnimator;
    /**
     * True from the first scroll or fling until an edge or snap animation ends, or until one turns
     * out not to be needed.
     */
    private boolean dragging;

    /**
     * Parallel to itemViews, index for index. Items also carry the bounds written in onLayout and
     * must be in left-to-right order, since searchItem bisects them.
     */
    private Item[] items;
    private View[] itemViews;
    /**
     * Visible width: the smaller of the display width and the view width.
     */
    private int viewportWidth;
    /**
     * Width of the first view plus its margins. It sets both scroll limits, so both ends assume
     * items of that width.
     */
    private int itemWidth;
    private int spare;
    /**
     * Scroll positions that center the first and the last item. With viewport 1080 and itemWidth
     * 360, minScrollX is -(1080-360)/2 = -360, which puts item 0's center (180) at the viewport
     * middle (540).
     */
    private int minScrollX;
    private int maxScrollX;
    /**
     * One third of the viewport. Drag damping reaches zero at this overscroll, and it is the least
     * overscroll a fling may use.
     */
    private int overscrollRange;

    public OrderProcessView(Context context) {
        this(context, null);
    }

    public OrderProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setItems(List<Item> items) {
        if (this.items == null) {
            this.items = new Item[0];
        }
        this.items = items.toArray(new Item[0]);
        this.itemViews = new View[items.size()];

        int pastIdx = -1;
        removeAllViews();
        View lastView = null;
        for (int idx = 0; idx < this.items.length; idx++) {
            Item item = this.items[idx];
            // Each new view gets the previously created one, or null for the first, so the
            // subclass can place it after that view.
            lastView = createItemView(this, lastView, item);
            itemViews[idx] = lastView;
            // A later current item overwrites an earlier one, so the last current item is the
            // target. With none, the last item is.
            if (item.status == Item.ItemStatus.current) {
                pastIdx = idx;
            }
        }
        if (pastIdx == -1) {
            pastIdx = this.items.length - 1;
        }
        final int target = pastIdx;

        // wait until the layout of these items has computed the scroll bounds; the bounds of the
        // previous items are cleared so that they do not count
        minScrollX = 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (minScrollX != 0) {
                    int distX = getItemScrollX(target) - minScrollX;
                    // The duration grows with distance: a 600 px move runs 600/2+300 = 600 ms.
                    scroller.startScroll(minScrollX, 0, distX, 0, distX/2 + 300);
                    invalidate();
                } else {
                    // Polls about once per frame (1000/60 = 16 ms in integer math) until onLayout
                    // has set minScrollX.
                    postDelayed(this, 1000/60);
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // unbounded width so the row of items can scroll horizontally
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling makes the detector return true on ACTION_UP, so release handling is skipped and
        // computeScroll snaps once the fling ends. A slow release falls through to the checks
        // below.
        boolean touched = gestureDetector.onTouchEvent(event);
        if (!touched && items != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Past an edge, the view animates back to it. Inside the range, the item under the
            // viewport center snaps to the middle, and a center between items (-1) leaves the
            // position as it is.
            if (getScrollX() < minScrollX) {
                animateToEdge(true);
            } else if (getScrollX() > maxScrollX) {
                animateToEdge(false);
            } else {
                int screenCenterX = getScrollX() + viewportWidth/2;
                int itemIdx = findItemAt(screenCenterX);
                if (itemIdx >= 0) {
                    animateToItem(itemIdx);
                }
            }
            // The release counts as consumed in every branch, even when nothing animates.
            touched = true;
        }
        return touched;
    }

    @Override
    public void computeScroll() {
        // Steps a fling or the startScroll from setItems. On the frame it finishes, the centered
        // item is snapped, unless the center falls between items.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && items != null) {
                int screenCenterX = getScrollX() + viewportWidth/2;
                int itemIdx = findItemAt(screenCenterX);
                if (itemIdx >= 0) {
                    animateToItem(itemIdx);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (items != null) {
            // Capped by the display width, because onMeasure gives the row an unbounded width that
            // can exceed the screen.
            viewportWidth = Math.min(DensityUtil.getDisplay(getContext()).getWidth(), getWidth());
            View firstView = itemViews[0];
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
            itemWidth = firstView.getWidth() + lp.leftMargin + lp.rightMargin;
            minScrollX = -(viewportWidth - itemWidth)/2;
            // With viewport 1080 and itemWidth 360, a 2000-wide row gives maxScrollX = 2000 - 720
            // = 1280, which centers the last item at 1820.
            maxScrollX = getWidth() - (viewportWidth + itemWidth)/2;
            overscrollRange = viewportWidth/3;

            for (int idx = 0; idx < items.length; idx++) {
                View view = itemViews[idx];
                RelativeLayout.LayoutParams childLp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Bounds include the margins, so a center landing in a margin still counts for
                // that item.
                items[idx].left = view.getLeft() - childLp.leftMargin;
                items[idx].right = view.getRight() + childLp.rightMargin;
                items[idx].center = (items[idx].left + items[idx].right)/2;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public boolean isDragging() {
        return dragging;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scroller = new OverScroller(context);
        // Replaces any padding set by attributes with 16dp at the top and bottom.
        int padding = DensityUtil.dp2px(context, 16.0F);
        setPadding(0, padding, 0, padding);
        
        // Runs once, before the first draw, and then removes itself. Layout has run by then, so
        // with items set the row starts with the first item centered.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                scrollTo(minScrollX, 0);
                return true;
            }
        });
    }

    private void animateToEdge(boolean onStart) {
        if (edgeAnimator != null) {
            edgeAnimator.cancel();
        }
        // onStart selects minScrollX and false selects maxScrollX. The animator drives the scrollX
        // property, so setScrollX moves the view, not the scroller.
        int edgeX = onStart? minScrollX : maxScrollX;
        // Already at the edge: with no animation, dragging is cleared here instead of in
        // onAnimationEnd.
        if (edgeX == getScrollX()) {
            edgeAnimator = null;
            dragging = false;
            return;
        }
        edgeAnimator = ObjectAnimator.ofInt(this, "scrollX", edgeX);
        edgeAnimator.setDuration(300);
        edgeAnimator.setInterpolator(new AccelerateInterpolator());
        edgeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragging = false;
            }
        });
        edgeAnimator.start();
    }

    private void animateToItem(int itemIdx) {
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        // Same pattern as animateToEdge, toward the position that centers the item.
        int targetX = getItemScrollX(itemIdx);
        if (targetX == getScrollX()) {
            snapAnimator = null;
            dragging = false;
            return;
        }
        snapAnimator = ObjectAnimator.ofInt(this, "scrollX", targetX);
        snapAnimator.setDuration(300);
        snapAnimator.setInterpolator(new AccelerateInterpolator());
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragging = false;
            }
        });
        snapAnimator.start();
    }

    private int findItemAt(int screenCenterX) {
        // Takes an x in content coordinates and needs at least one item.
        return searchItem(screenCenterX, 0, items.length-1);
    }

    private int getItemScrollX(int itemIdx) {
        // Puts the item's center in the middle of the viewport, e.g. center 900 with viewport 1080
        // gives 900 - 540 = 360.
        return items[itemIdx].center - viewportWidth/2;
    }

    // binary search over the item bounds; -1 if the position falls between items
    private int searchItem(int screenCenterX, int fromIdx, int toIdx) {
        if (fromIdx == toIdx) {
            if (screenCenterX >= items[fromIdx].left && screenCenterX <= items[fromIdx].right) {
                return fromIdx;
            }
            return -1;
        }
        int midIdx = (fromIdx+toIdx)/2;
        // With items [0,360], [360,720], [720,1080] and x 500: mid is 1, 360 ≤ 500 ≤ 720, so 1 is
        // returned. Going left keeps midIdx in range because it may itself hold x.
        if (items[midIdx].left > screenCenterX) {
            return searchItem(screenCenterX, fromIdx, midIdx);
        } else if (items[midIdx].right < screenCenterX) {
            return searchItem(screenCenterX, midIdx+1, toIdx);
        }
        return midIdx;
    }

    /**
     * setItems adds no views itself, so the subclass must add the returned view to parent. Its
     * layout params must be RelativeLayout.LayoutParams, as onLayout casts them.
     */
    protected abstract View createItemView(RelativeLayout parent, @Nullable View lastContentView, Item item);

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Cancelling stops the scroll where it is and also fires onAnimationEnd, which clears
            // dragging.
            if (edgeAnimator != null && edgeAnimator.isRunning()) {
                edgeAnimator.cancel();
            }
            if (snapAnimator != null && snapAnimator.isRunning()) {
                snapAnimator.cancel();
            }
            // Returning true makes onTouchEvent consume ACTION_DOWN, so the rest of the gesture
            // reaches this view.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            dragging = true;
            // damp scrolling past the edges, the further out the stronger
            if (getScrollX() < minScrollX && distanceX < 0) {
                // The scale is 1 - (overscroll/overscrollRange)², floored at 0. With range 360, a
                // drag 180 px past the edge moves at 0.75 of its size, and at 360 px it stops.
                // Only outward moves are damped; moving back runs at full speed.
                float scaleX = (float) (-Math.pow(Math.abs(minScrollX - getScrollX())/(float) overscrollRange, 2) + 1);
                distanceX *= Math.max(scaleX, 0);
            } else if (getScrollX() > maxScrollX && distanceX > 0) {
                float scaleX = (float) (-Math.pow(Math.abs(maxScrollX - getScrollX())/(float) overscrollRange, 2) + 1);
                distanceX *= Math.max(scaleX, 0);
            }
            scrollBy((int) distanceX, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            dragging = true;
            int overscrollX = 0;
            if (getScrollX() < minScrollX) {
                overscrollX = Math.abs(minScrollX - getScrollX());
            } else if (getScrollX() > maxScrollX) {
                overscrollX = Math.abs(maxScrollX - getScrollX());
            }
            // Velocity is negated because a finger moving right lowers scrollX. The overscroll
            // allowance is the larger of the current overscroll and overscrollRange, so a fling
            // started far out is not clamped short.
            scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, 0, minScrollX, maxScrollX, 0, 0, Math.max(overscrollX, overscrollRange), 0);
            invalidate();
            return true;
        }

    }

    /**
     * The public fields describe a step. left, right and center are content x positions written in
     * onLayout.
     */
    public static class Item {

        public String icon;
        public String text;
        public ItemStatus status;
        private int left;
        private int right;
        private int center;

        public Item() {}

        public Item(String icon, String text, ItemStatus status) {
            this.icon = icon;
            this.text = text;
            this.status = status;
        }

        public static enum ItemStatus {
            past,
            current,
            future;
        }

    }

}
