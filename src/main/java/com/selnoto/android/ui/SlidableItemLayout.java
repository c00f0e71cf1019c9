/*
 * Swipe-to-reveal row that slides its second child (the content) left by up to the width of its
 * first child (the menu), uncovering the menu. onInterceptTouchEvent waits for a mostly horizontal
 * drag past the touch slop and then claims the gesture. onTouchEvent then moves the content with
 * the finger and, on release, picks the open or closed rest position from fling speed or from how
 * far the content travelled. The child references are set only in onFinishInflate, so the layout
 * has to be inflated with the menu first and the content second.
 */
package com.selnoto.android.ui;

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

    private float downX;
    private float downY;
    private float lastX;
    private VelocityTracker velocityTracker;
    /**
     * Serves both as the unit for computeCurrentVelocity (pixels per second) and as the fling
     * threshold, so a fling means faster than 1000 px/s.
     */
    private final int velocityUnit = 1000;
    private int touchSlop;
    private View menuView;
    private View contentView;
    /**
     * Set before any animation ends, so it holds the target position rather than the one currently
     * shown.
     */
    private int state;

    private OnStateChangeListener stateListener;
    /**
     * Milliseconds for a full menu-width slide; computeDuration scales shorter slides down from
     * it.
     */
    private final int maxDuration = 200;

    public SlidableItemLayout(Context context) {
        super(context);
        init();
    }

    public SlidableItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        state = STATE_CLOSED;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float xMoveDistance = Math.abs(downX - event.getX());
                float yMoveDistance = Math.abs(downY - event.getY());
                // Only a drag that is more horizontal than vertical and past the slop is claimed,
                // so vertical scrolls stay with the parent; lastX is seeded because onTouchEvent
                // measures each move from it.
                if (xMoveDistance > yMoveDistance && xMoveDistance >= touchSlop) {
                    lastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the visible content left of the open menu closes the row and is
                // consumed, so the content's children get a cancel instead of a click.
                if (Math.abs(downX - event.getX()) < touchSlop && state == STATE_OPEN && event.getX() < menuView.getLeft()) {
                    close(true);
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX() - lastX;
                // The delta is applied only while moving toward a limit not yet reached, so one
                // large delta can overshoot. With a 200 px menu at -190, a -30 move gives -220,
                // and the next leftward move snaps it back to -200.
                if ((contentView.getTranslationX() > -menuView.getWidth() && moveX < 0)
                        || (contentView.getTranslationX() < 0 && moveX > 0)) {
                    contentView.setTranslationX(contentView.getTranslationX() + moveX);
                } else if (contentView.getTranslationX() < -menuView.getWidth()) {
                    contentView.setTranslationX(-menuView.getWidth());
                } else if (contentView.getTranslationX() > 0){
                    contentView.setTranslationX(0);
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(velocityUnit);
                float xVelocity = velocityTracker.getXVelocity();
                // A fling decides by direction alone: rightward closes, leftward opens, wherever
                // the content sits.
                if (Math.abs(xVelocity) > velocityUnit) {
                    if (xVelocity > 0) {
                        close(true);
                    } else if (xVelocity < 0) {
                        open(true);
                    }
                } else {
                    // A slow release stays open only when the content already sits at the full
                    // menu width; it sets the state directly because nothing needs to move.
                    if (contentView.getTranslationX() > -menuView.getWidth()) {
                        close(true);
                    } else {
                        state = STATE_OPEN;
                        if (stateListener != null) {
                            stateListener.onStateChanged(state);
                        }
                    }
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    private int computeDuration(float moveDistance) {
        // With a 200 px menu, a remaining 50 px slide takes 50 / 200 × 200 = 50 ms.
        return (int) (moveDistance / menuView.getWidth() * maxDuration);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_CLOSED:
                close(false);
                break;
            case STATE_OPEN:
                open(false);
                break;
        }
    }

    /**
     * The listener is notified even if the row was already closed, and before the slide starts.
     */
    private void close(boolean animate) {
        state = STATE_CLOSED;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }

        if (animate) {
            contentView.animate().translationX(0).setDuration(computeDuration(Math.abs(contentView.getTranslationX()))).start();
        } else {
            contentView.setTranslationX(0);
        }
    }

    private void open(boolean animate) {
        state = STATE_OPEN;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }

        if (animate) {
            // The remaining distance is menu width plus the current non-positive translation, e.g.
            // 200 + (-150) = 50 px.
            contentView.animate().translationX(-menuView.getWidth()).setDuration(computeDuration(Math.abs(menuView.getWidth() + contentView.getTranslationX()))).start();
        } else {
            contentView.setTranslationX(-menuView.getWidth());
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
