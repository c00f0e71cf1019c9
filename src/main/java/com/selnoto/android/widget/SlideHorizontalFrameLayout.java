/*
 * Lays out a content area with optional side panels and slides everything horizontally by a shared
 * offset. Left-gravity children sit just off the left edge and right-gravity children just off the
 * right edge. Every child shifts by the offset, so a positive offset reveals the left panel and a
 * negative one the right panel. Dragging changes the offset within the panel widths from the last
 * layout. Releasing or calling the open and close methods animates it through ObjectAnimator to 0,
 * the left width or minus the right width.
 */
package com.selnoto.android.widget;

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
     * Recomputed on every layout as the widest left-gravity child plus its margins. The offset is
     * capped at this value while dragging right.
     */
    private int leftPanelWidth;
    private int rightPanelWidth;

    private boolean swipeEnabled = true;

    /**
     * Horizontal shift applied to every child: 0 means closed, leftPanelWidth shows the left panel
     * and -rightPanelWidth the right one.
     */
    private int offset;
    // settle() toggles the right panel when true, the left panel otherwise
    private boolean reversed = true;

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

    public SlideHorizontalFrameLayout setDraggable(boolean dragged) {
        return this;
    }

    public SlideHorizontalFrameLayout setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        return this;
    }

    /**
     * ObjectAnimator reaches these accessors by the property name "offset" through reflection. The
     * Keep annotation stops shrinking tools from removing them.
     */
    @Keep
    public int getOffset() {
        return offset;
    }

    @Keep
    public SlideHorizontalFrameLayout setOffset(int offset) {
        this.offset = offset;
        // Requesting a layout reapplies the offset, because onLayout positions every child from
        // it.
        requestLayout();
        return this;
    }

    public void closeMenu() {

        if (offset != 0) {
            ObjectAnimator.ofInt(this, "offset", 0).start();
            // The flag makes onTouchEvent ignore moves and releases until the next touch down
            // clears it in onInterceptTouchEvent.
            animating = true;
        }
    }


    public void openRightMenu() {
        if (offset != -rightPanelWidth) {
            ObjectAnimator.ofInt(this, "offset", -rightPanelWidth).start();
            animating = true;
        }
    }

    public void openLeftMenu() {
        if (offset != leftPanelWidth) {
            ObjectAnimator.ofInt(this, "offset", leftPanelWidth).start();
            animating = true;
        }
    }


    /**
     * Acts only when swiping is disabled. It closes the chosen panel if that panel is fully open,
     * opens it if everything is closed, and does nothing at any in-between offset.
     */
    public void settle() {
        if (reversed && !swipeEnabled) {
            if (offset == -rightPanelWidth) {
                closeMenu();
            } else if (offset == 0) {
                openRightMenu();
            }
        } else if (!reversed && !swipeEnabled) {
            if (offset == leftPanelWidth) {
                closeMenu();
            } else if (offset == 0) {
                openLeftMenu();
            }
        }

    }


    public boolean isRightOpen() {
        return offset == -rightPanelWidth;
    }

    public boolean isLeftOpen() {
        return offset == leftPanelWidth;
    }

    public boolean isClosed() {
        return offset == 0;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        leftPanelWidth = 0;
        rightPanelWidth = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            // Gravity is resolved for a left-to-right layout before the horizontal bits are masked
            // out.
            int gravity = Gravity.getAbsoluteGravity(params.gravity, 0);
            int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            switch (horizontalGravity) {
                case Gravity.LEFT:
                case Gravity.START:
                    // A left panel ends at the offset minus its right margin. A 200-wide panel
                    // with no margins lies at -200 to 0 when closed and at 0 to 200 at offset 200.
                    child.layout(this.offset - child.getWidth() - params.rightMargin,
                            child.getTop(), this.offset - params.rightMargin,
                            child.getBottom());

                    leftPanelWidth = Math.max(leftPanelWidth, child.getWidth() + params.leftMargin + params.rightMargin);
                    break;
                case Gravity.RIGHT:
                case Gravity.END:
                    // A right panel starts at the view's right edge plus the offset. In a
                    // 1080-wide view, a 300-wide panel sits at 1080-1380 when closed and at
                    // 780-1080 at offset -300.
                    child.layout(getWidth() + offset + params.leftMargin,
                            child.getTop(),
                            getWidth() + offset + child.getWidth() + params.leftMargin,
                            child.getBottom());

                    rightPanelWidth = Math.max(rightPanelWidth, child.getWidth() + params.leftMargin + params.rightMargin);
                    break;
                default:
                    // Other children keep the position FrameLayout gave them, shifted by the
                    // offset.
                    child.layout(child.getLeft() + offset, child.getTop(), child.getRight() + offset, child.getBottom());
                    break;
            }

        }
    }


    /**
     * Touch state shared by interception and handling: the down position, the offset at that
     * moment, and whether an animation has started since.
     */
    float downX, downY;
    int startOffset;
    boolean animating;

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        final float x = event.getX();
        final float y = event.getY();
        boolean dragged = false;

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int deltaX = (int) (x - downX);
                final int deltaY = (int) (y - downY);

                // A drag counts only when horizontal travel exceeds both the touch slop and the
                // vertical travel.
                dragged = Math.abs(deltaX) > ViewConfiguration.getTouchSlop() && Math.abs(deltaX) > Math.abs(deltaY);

                if (dragged) {
                    if (swipeEnabled) {
                        // Stops this layout's ancestors from intercepting the rest of the gesture.
                        requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                startOffset = this.offset;
                animating = false;
                break;
            }
        }

        // With swiping off, nothing is intercepted, so children keep all their touches.
        return dragged && swipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        final float x = event.getX();
        final float y = event.getY();
        // Deltas are measured from the touch down recorded in onInterceptTouchEvent, not from the
        // previous event.
        final int deltaX = (int) (x - downX);
        final int deltaY = (int) (y - downY);

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (animating)
                    return false;


                // Each move sets the offset to startOffset plus the total delta. It is capped at
                // leftPanelWidth going right and at -rightPanelWidth going left.
                if (deltaX > 0) {
                    offset = Math.min((startOffset + deltaX), leftPanelWidth);
                    requestLayout();
                } else if (deltaX < 0) {
                    offset = Math.max((startOffset + deltaX), -rightPanelWidth);
                    requestLayout();
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: {

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (animating)
                    return false;

                // Opens a panel only if the offset reached from the touch down passed half its
                // width in that direction; otherwise everything closes.
                int endOffset = startOffset + deltaX;
                // With leftPanelWidth 200 and a closed start, a 120-pixel drag right gives 120 >
                // 100 and opens the left panel. An 80-pixel drag closes instead.
                if (endOffset > 0 && endOffset > leftPanelWidth / 2) {
                    openLeftMenu();
                } else if (endOffset < 0 && -endOffset > rightPanelWidth / 2) {
                    openRightMenu();
                } else {
                    closeMenu();
                }

                requestLayout();
                break;
            }
            default:
                // Other actions, such as extra pointers going down or up, are left unconsumed.
                return false;
        }

        return true;
    }


}
