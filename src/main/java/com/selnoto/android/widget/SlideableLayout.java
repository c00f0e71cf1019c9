/*
 * Moves the first child of a frame layout along one axis by a slide ratio, where 0 leaves it at
 * its laid-out position, and the user can drag it or fling it. The ratio is stored in slideRatio,
 * and applySlide turns it into a pixel offset against targetRect, the child's bounds from the last
 * layout. Dragging goes through a ViewDragHelper whose callback clamps the child and rewrites the
 * ratio, while slideToStart, slideToEnd and a 300 ms animator drive the same ratio from code. Each
 * path reports the ratio to an optional listener.
 */
package com.selnoto.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.prireno.R;

public class SlideableLayout extends FrameLayout {

    /**
     * These values are compared with the integer read from the first styleable attribute, so they
     * must match the declared attribute values.
     */
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_LEFT = 3;

    private int slideDirection = DIRECTION_TOP;

    private OnSlideListener slideListener;

    private ViewDragHelper dragHelper;
    private DragCallback dragCallback;

    /**
     * Ratio of the slid distance to the travel range, animated by name through getSlideRatio and
     * setSlideRatio.
     */
    private float slideRatio;
    private ObjectAnimator slideAnimator;

    private View target;
    /**
     * Bounds of the target as last laid out, before any slide offset; every offset and clamp is
     * measured from it.
     */
    private Rect targetRect;

    public SlideableLayout(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public SlideableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public SlideableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    /**
     * The immediate path notifies the listener itself because setSlideRatio does not, while the
     * animated path reports each frame through the animator's update listener.
     */
    public void slideToStart(boolean animate) {
        if (animate) {
            animateSlideRatio(0);
        } else {
            setSlideRatio(0);
            if (slideListener != null) {
                slideListener.onSlide(0);
            }
        }
    }

    public void slideToEnd(boolean animate) {
        if (animate) {
            animateSlideRatio(1);
        } else {
            setSlideRatio(1);
            if (slideListener != null) {
                slideListener.onSlide(1);
            }
        }
    }

    public float getSlideRatio() {
        return slideRatio;
    }

    /**
     * Only moves the target and sends no listener callback; the animator calls this on every
     * frame.
     */
    public void setSlideRatio(float ratio) {
        slideRatio = ratio;
        applySlide();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout puts the child back at its laid-out bounds, so targetRect is taken from
        // there and applySlide then restores the current slide.
        super.onLayout(changed, left, top, right, bottom);

        // A layout built in code gets no onFinishInflate, so its first child is taken here; taking
        // it counts as a change.
        if (target == null) {
            target = getChildAt(0);
            changed = true;
        }
        if (changed && target != null) {
            targetRect.set(target.getLeft(), target.getTop(), target.getRight(),
                    target.getBottom());
        }

        applySlide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only child 0 is slid, and inflating with no child fails at once.
        target = getChildAt(0);
        if (target == null) {
            throw new IllegalArgumentException("Can not find target");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result says whether the touch lands on the target, so events elsewhere are not
        // consumed, but every event still reaches the helper so a drag in progress keeps getting
        // moves. A touch on no child gives null, which tryCaptureView rejects.
        View view = dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY());
        boolean handle = dragCallback.tryCaptureView(view,
                MotionEventCompat.getPointerId(event, 0));
        dragHelper.processTouchEvent(event);
        return handle;
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideableLayout);
            // Index 0 is taken as the direction; with no attribute set, the layout slides from the
            // top.
            slideDirection = ta.getInteger(0, slideDirection);
            ta.recycle();
        }

        targetRect = new Rect();
        slideRatio = 0;

        dragCallback = new DragCallback();
        // Sensitivity 1 is the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1, dragCallback);
    }

    /**
     * The shift is applied relative to where the target is now, so repeated calls do not add up.
     * For top, with height 1000, targetRect.top 100, no padding and ratio 0.5, yoff is 450. A
     * target at top 100 moves by 450 to top 550, and a second call finds offset 450 and moves by
     * 0.
     */
    private void applySlide() {
        if (target == null) {
            return;
        }
        int offset;
        switch (slideDirection) {
            case DIRECTION_TOP:
                offset = target.getTop() - targetRect.top;
                float yoff = (getHeight() - targetRect.top - getPaddingBottom()) * slideRatio;
                ViewCompat.offsetTopAndBottom(target, (int) (yoff - offset));
                break;
            case DIRECTION_BOTTOM:
                offset = target.getBottom() - targetRect.bottom;
                float yoff2 = (getHeight() - targetRect.bottom - getPaddingTop()) * slideRatio;
                ViewCompat.offsetTopAndBottom(target, (int) (yoff2 - offset));
                break;
            case DIRECTION_RIGHT:
                offset = target.getRight() - targetRect.right;
                float xoff = (getWidth() - targetRect.right - getPaddingLeft()) * slideRatio;
                ViewCompat.offsetLeftAndRight(target, (int) (xoff - offset));
                break;
            case DIRECTION_LEFT:
                offset = target.getLeft() - targetRect.left;
                float xoff2 = (getWidth() - targetRect.left - getPaddingRight()) * slideRatio;
                ViewCompat.offsetLeftAndRight(target, (int) (xoff2 - offset));
                break;
        }
    }

    // Animates through setSlideRatio via the "SlideRatio" property
    private void animateSlideRatio(float to) {
        // Cancelling an animator that has started fires its onAnimationEnd, which clears the field
        // before the new animator is assigned, so only one animator drives the ratio at a time.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }

        // With a single value, the animator starts from the current getSlideRatio result and ends
        // at the target.
        slideAnimator = ObjectAnimator.ofFloat(this, "SlideRatio", to);
        slideAnimator.setDuration(300);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                slideAnimator = null;
            }
        });
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (slideListener != null) {
                    slideListener.onSlide((Float) animation.getAnimatedValue());
                }
            }
        });
        slideAnimator.start();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Only the target can be dragged; other children and empty space are ignored.
            return view == target;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A finger taking the view stops any running animation, so the two do not move it at
            // the same time.
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The ratio is worked out from the clamped position and reported to the listener
            // during the drag. For top, with targetRect.top 100 and height 1000, a top of 550
            // stays 550 and gives (550 - 100) / 900 = 0.5.
            if (slideDirection == DIRECTION_TOP || slideDirection == DIRECTION_BOTTOM) {
                int start = 0;
                int end = 0;
                switch (slideDirection) {
                    case DIRECTION_TOP:
                        start = targetRect.top;
                        end = getHeight() - getPaddingBottom();
                        break;
                    case DIRECTION_BOTTOM:
                        start = getPaddingTop();
                        end = targetRect.bottom;
                        break;
                }
                int result = Math.min(Math.max(start, top), end);
                slideRatio = (float) (result - targetRect.top) / (end - start);
                if (slideListener != null) {
                    slideListener.onSlide(slideRatio);
                }
                return result;
            } else {
                // Returning the current top locks vertical movement when sliding is horizontal.
                return child.getTop();
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (slideDirection == DIRECTION_RIGHT || slideDirection == DIRECTION_LEFT) {
                int start = 0;
                int end = 0;
                switch (slideDirection) {
                    case DIRECTION_LEFT:
                        start = targetRect.left;
                        end = getWidth() - getPaddingRight();
                        break;
                    case DIRECTION_RIGHT:
                        start = getPaddingLeft();
                        end = targetRect.right;
                        break;
                }
                // The proposed left is held between start and end before the ratio is derived from
                // it.
                int result = Math.min(Math.max(start, left), end);
                slideRatio = (float) (result - targetRect.left) / (end - start);
                if (slideListener != null) {
                    slideListener.onSlide(slideRatio);
                }
                return result;
            } else {
                // Keeps the child's left fixed when the slide is vertical.
                return child.getLeft();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocities are in pixels per second. Above 1000 in either direction, the fling
            // settles the slide at once, and which sign means start depends on the direction.
            switch (slideDirection) {
                case DIRECTION_TOP:
                    if (yvel < -1000) {
                        slideToStart(true);
                        return;
                    } else if (yvel > 1000) {
                        slideToEnd(true);
                        return;
                    }
                    break;
                case DIRECTION_BOTTOM:
                    if (yvel > 1000) {
                        slideToStart(true);
                        return;
                    } else if (yvel < -1000) {
                        slideToEnd(true);
                        return;
                    }
                    break;
                case DIRECTION_RIGHT:
                    if (xvel > 1000) {
                        slideToStart(true);
                        return;
                    } else if (xvel < -1000) {
                        slideToEnd(true);
                        return;
                    }
                    break;
                case DIRECTION_LEFT:
                    if (xvel < -1000) {
                        slideToStart(true);
                        return;
                    } else if (xvel > 1000) {
                        slideToEnd(true);
                        return;
                    }
                    break;
            }

            // A slow release settles to the nearer end, with exactly 0.5 going to the start.
            if (getSlideRatio() <= 0.5) {
                slideToStart(true);
            } else {
                slideToEnd(true);
            }
        }

    }

    /**
     * Gets the ratio from drags, from each animation frame and from immediate slides, but not from
     * setSlideRatio or layout.
     */
    public interface OnSlideListener {
        void onSlide(float ratio);
    }
}
