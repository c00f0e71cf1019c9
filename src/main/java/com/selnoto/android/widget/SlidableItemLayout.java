/*
 * Turns a row into a swipe-to-reveal item: the second child slides left over the first, and the
 * first child's width limits how far it goes. Interception claims mostly horizontal drags past the
 * touch slop and stops the parent from intercepting. Touch handling then moves the front view with
 * the finger. On release it opens or closes by fling speed or by position. Opening and closing set
 * the state, notify the listener, and either animate the translation or set it at once.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidableItemLayout extends FrameLayout {
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPEN = 2;

    /**
     * This value is both the velocity unit passed to computeCurrentVelocity (pixels per second)
     * and the fling speed threshold.
     */
    private final int maxVelocity = 1000;
    /**
     * Milliseconds to slide across the full back view width; shorter slides take proportionally
     * less.
     */
    private final int maxDuration = 200;

    private int state;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private OnStateChangeListener stateListener;
    /**
     * These are assigned only in onFinishInflate, from children 0 and 1. Both children must be
     * inflated before touch handling, setState, open or close run.
     */
    private View frontView, backView;

    private float downX, downY;
    private float lastX;

    public SlidableItemLayout(Context context) {
        super(context);
        init();
    }

    public SlidableItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        state = STATE_CLOSED;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backView = getChildAt(0);
        frontView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(downX - ev.getX());
                float dy = Math.abs(downY - ev.getY());
                // Intercepts only when horizontal travel beats vertical travel and reaches the
                // slop. lastX seeds the per-move deltas used in onTouchEvent.
                if (dx > dy && dx >= touchSlop) {
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                float dx = Math.abs(downX - ev.getX());
                // A tap under the slop left of the back view's left edge closes an open item and
                // consumes that tap.
                if (dx < touchSlop && state == STATE_OPEN && ev.getX() < backView.getLeft()) {
                    close(true);
                    return true;
                }
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained for each gesture and recycled when the gesture ends.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // dx is the change since the previous event, not since the touch down.
                float dx = event.getX() - lastX;

                float distanceX = frontView.getTranslationX();

                // Moves the front view while it lies between minus the back width and 0 and the
                // finger heads inward. One step can pass a limit, and a later leftward move snaps
                // it back. With width 200 and translation -190, dx -30 gives -220, and the next
                // leftward move sets -200.
                if (distanceX > -backView.getWidth() && dx < 0 || distanceX < 0 && dx > 0) {
                    frontView.setTranslationX(frontView.getTranslationX() + dx);
                } else if (distanceX < -backView.getWidth()) {
                    frontView.setTranslationX(-backView.getWidth());
                } else if (distanceX > 0) {
                    frontView.setTranslationX(0);
                }

                lastX = event.getX();
            }
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(maxVelocity);
                float velocity = velocityTracker.getXVelocity();
                // A fling faster than 1000 px/s decides by direction: rightward closes and
                // leftward opens.
                if (Math.abs(velocity) > maxVelocity) {
                    if (velocity > 0) {
                        close(true);
                    } else if (velocity < 0) {
                        open(true);
                    }
                } else {
                    // A slow release closes unless the front view is at or past the full back
                    // width. For example, -150 of 200 closes, while exactly -200 just records the
                    // open state.
                    if (frontView.getTranslationX() > -backView.getWidth()) {
                        close(true);
                    } else {
                        state = STATE_OPEN;
                        if (stateListener != null) stateListener.onStateChanged(state);
                    }
                }

                // Lets the parent intercept again and releases this gesture's tracker, so the next
                // gesture obtains a fresh one.
                getParent().requestDisallowInterceptTouchEvent(false);
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scales maxDuration by the share of the back width still to travel: 100 of 200 pixels gives
     * 100 ms.
     */
    private int computeDuration(float distance) {
        return (int) (distance / backView.getWidth() * maxDuration);
    }

    /**
     * Applies the state at once, without animation. Values other than the two constants are
     * ignored.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_CLOSED:
                close(false);
                break;
            case STATE_OPEN:
                open(false);
                break;
            default:
                break;
        }
    }

    /**
     * The listener is notified before the translation changes, even if the item was already
     * closed.
     */
    private void close(boolean animation) {
        state = STATE_CLOSED;
        if (stateListener != null) stateListener.onStateChanged(state);
        if (animation) {
            frontView.animate().translationX(0).setDuration(computeDuration(Math.abs(frontView.getTranslationX()))).start();
        } else {
            frontView.setTranslationX(0);
        }
    }

    private void open(boolean animation) {
        state = STATE_OPEN;
        if (stateListener != null) stateListener.onStateChanged(state);
        if (animation) {
            // The remaining distance is the width plus the current negative translation. Width 200
            // at -50 leaves 150, which gives 150 ms.
            frontView.animate().translationX(-backView.getWidth()).setDuration(computeDuration(Math.abs(backView.getWidth() + frontView.getTranslationX()))).start();
        } else {
            frontView.setTranslationX(-backView.getWidth());
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
