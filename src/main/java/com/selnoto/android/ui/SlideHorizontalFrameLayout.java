/*
 * Horizontal drawer container that parks children with left or right gravity just outside its
 * bounds and shifts every child by one offset. A positive offset pulls the left-gravity children
 * in, and a negative one pulls the right-gravity children in. onLayout works out the travel limits
 * from those side children on each pass, and each change of offset goes through requestLayout so
 * that onLayout repositions everything. A horizontal drag claimed in onInterceptTouchEvent moves
 * the offset directly, and on release the animateTo methods drive it through the getter and setter
 * with ObjectAnimator. When swiping is disabled, settle toggles a side open or closed instead.
 */
package com.selnoto.android.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideHorizontalFrameLayout extends FrameLayout {

    /**
     * Largest width plus horizontal margins among right-gravity children; offset can go down to
     * its negative.
     */
    int maxLeftOffset;
    /**
     * Same for left-gravity children, giving the positive limit of offset.
     */
    int maxRightOffset;
    /**
     * Shift applied to every child in onLayout; drags and animations rest it at 0, -maxLeftOffset
     * or maxRightOffset.
     */
    private int offset;


    public SlideHorizontalFrameLayout(Context context) {
        super(context);
        init();
    }

    public SlideHorizontalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideHorizontalFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {


    }

    private boolean swipeEnabled = true;

    public SlideHorizontalFrameLayout setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        return this;
    }

    /**
     * Public and kept so ObjectAnimator can find the "offset" property by reflection, even after
     * code shrinking.
     */
    @Keep
    public int getOffset() {
        return offset;
    }


    @Keep
    public SlideHorizontalFrameLayout setOffset(int offset) {
        this.offset = offset;
        requestLayout();
        return this;
    }



    /**
     * Each animateTo method does nothing when already at its target; otherwise it runs with the
     * animator's default duration and sets animating, which the next touch down clears.
     */
    public void animateToZero() {
        if (offset != 0) {
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "offset", 0);
            animator.start();
            animating = true;
        }
    }

    public void animateToMinOffset() {
        if (offset != -maxLeftOffset) {
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "offset", -maxLeftOffset);
            animator.start();
            animating = true;
        }
    }

    public void animateToMaxOffset() {
        if (offset != maxRightOffset) {
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "offset", maxRightOffset);
            animator.start();
            animating = true;

        }
    }

    public SlideHorizontalFrameLayout setAnimationEnabled(boolean enabled) {
        return this;
    }

    /**
     * From closed it opens the side for the current mode, and from that side it closes; any other
     * offset, or enabled swiping, leaves it unchanged.
     */
    public void settle() {
        if (isLeftMode && !swipeEnabled) {
            if (offset == -maxLeftOffset) {
                animateToZero();
            } else if (offset == 0) {
                animateToMinOffset();
            }
        } else if (!isLeftMode && !swipeEnabled) {
            if (offset == maxRightOffset) {
                animateToZero();
            } else if (offset == 0) {
                animateToMaxOffset();
            }
        }
    }

    private boolean isLeftMode = true;

    public boolean isLeftOpen() {
        return offset == -maxLeftOffset;
    }

    public boolean isRightOpen() {
        return offset == maxRightOffset;
    }

    public boolean isClosed() {
        return offset == 0;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first places children normally, so each pass starts from unshifted positions
        // and the offset never accumulates; the limits are zeroed and rebuilt on every pass.
        super.onLayout(changed, left, top, right, bottom);


        maxRightOffset = 0;
        maxLeftOffset = 0;
        // Side-gravity children sit just outside the bounds; every child is shifted by offset
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int gravity = Gravity.getAbsoluteGravity(params.gravity, View.LAYOUT_DIRECTION_LTR);

            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                case Gravity.START:
                    // With offset 0, a 300 px child and no margins, it spans -300 to 0; with
                    // offset 300 it spans 0 to 300, fully in view.
                    child.layout(offset - child.getWidth() - params.rightMargin, child.getTop(), offset - params.rightMargin, child.getBottom());
                    maxRightOffset = Math.max(maxRightOffset, child.getWidth() + params.leftMargin + params.rightMargin);
                    break;
                case Gravity.RIGHT:
                case Gravity.END:
                    // Starts at the right edge plus offset, so an offset equal to minus the
                    // child's width plus its left margin brings it fully inside.
                    child.layout(getWidth() + offset + params.leftMargin, child.getTop(), getWidth() + offset + child.getWidth() + params.leftMargin, child.getBottom());
                    maxLeftOffset = Math.max(maxLeftOffset, child.getWidth() + params.leftMargin + params.rightMargin);
                    break;
                default:
                    child.layout(child.getLeft() + offset, child.getTop(), child.getRight() + offset, child.getBottom());
            }
        }
    }

    float downX;
    float downY;
    int startOffset;
    boolean animating;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drag distances in onTouchEvent are measured from downX and downY recorded here, and
        // startOffset captures wherever the offset is at touch down, even mid-animation.
        int action = MotionEventCompat.getActionMasked(ev);
        float x = ev.getX();
        float y = ev.getY();

        boolean interceptTouch = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                startOffset = offset;
                animating = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = (int) (x - downX);
                int offsetY = (int) (y - downY);
                // The disallow request made through this view is forwarded by ViewGroup to the
                // ancestors, so they cannot take the drag away.
                boolean canScrollHorizontally = Math.abs(offsetX) > ViewConfiguration.getTouchSlop() && Math.abs(offsetX) > Math.abs(offsetY);
                if (canScrollHorizontally) {
                    if (swipeEnabled) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                interceptTouch = canScrollHorizontally && swipeEnabled;
                break;
        }
        return interceptTouch;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();

        int offsetX = (int) (x - downX);
        int offsetY = (int) (y - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the rest of the gesture coming here when no child consumed
                // the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!animating) {
                    // The new offset is the start offset plus the drag, clamped only on the side
                    // it moves toward: starting at -300 and dragging 100 px right gives -200.
                    if (offsetX > 0) {
                        offset = Math.min(startOffset + offsetX, maxRightOffset);
                        requestLayout();
                        return true;
                    } else if (offsetX < 0) {
                        offset = Math.max(startOffset + offsetX, -maxLeftOffset);
                        requestLayout();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!animating) {
                    // Opens a side only when the offset reached from the touch down passed half
                    // its limit; for a 300 px side, more than 150 px. Because offsetX is measured
                    // from the touch down, ACTION_CANCEL settles the same way as a lift.
                    int endOffset = startOffset + offsetX;
                    if (endOffset > 0 && endOffset > maxRightOffset / 2) {
                        animateToMaxOffset();
                    } else if (endOffset < 0 && -endOffset > maxLeftOffset / 2) {
                        animateToMinOffset();
                    } else {
                        animateToZero();
                    }
                    requestLayout();
                    return true;
                }
                break;
        }
        return false;
    }
}
