/*
 * Stacks a menu view under a content view and animates between two states. When closed, the menu
 * is shifted off the left edge. When open, the menu slides in and fades up while the content
 * shrinks to 60% around a point to its right. onMeasure takes the two children on first measure,
 * onLayout computes the offset that hides the menu, and open and close animate to 0 or back to
 * that offset. While the menu is open, touches on the content are caught here so that a tap on it
 * closes the menu.
 */
package com.selnoto.android.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ResideMenu extends FrameLayout{
    private View menuView, contentView;
    /**
     * Set as soon as an animation starts, not when it ends, so touch handling switches state
     * immediately.
     */
    private boolean opened;
    /**
     * Negative x shift that puts the menu's right edge at this view's left edge; it is
     * recalculated on every layout.
     */
    private int menuOffset;

    public ResideMenu(Context context) {
        this(context, null);
    }

    public ResideMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResideMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttrs(context, attrs, defStyle);
    }

    public void open() {
        animateMenu(true);
        opened = true;
    }

    public void close() {
        animateMenu(false);
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are taken once, on first measure: child 0 is the menu and child 1 the
        // content. Any other child count throws.
        if(menuView == null || contentView == null) {
            if(getChildCount() != 2) {
                throw new IllegalArgumentException();
            }

            menuView = getChildAt(0);
            contentView = getChildAt(1);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The pivot sits 1.8 widths from the content's left edge. At scale 0.6 that edge moves to
        // 1.8w - 1.08w = 0.72w, for example 720 px on 1000 px wide content, leaving only a strip
        // of the content visible at the right.
        contentView.setPivotX(contentView.getWidth() * 1.8f);
        contentView.setPivotY(contentView.getHeight() * 0.5f);

        // The menu is hidden by shifting it left by its right edge. The shift is applied only while
        // closed, so a relayout while the menu is open leaves it in place.
        menuOffset = -menuView.getRight();
        if(!opened) {
            menuView.setTranslationX(menuOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While open, DOWN and UP events inside the content's visible rectangle are taken from the
        // content's children and routed to onTouchEvent here.
        if(opened) {
            Rect frame = new Rect();
            contentView.getGlobalVisibleRect(frame);
            boolean contain = frame.contains((int)event.getRawX(), (int)event.getRawY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (contain) {
                        return true;
                    }
                    break;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(opened) {
            Rect frame = new Rect();
            contentView.getGlobalVisibleRect(frame);
            boolean contain = frame.contains((int)event.getRawX(), (int)event.getRawY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Consuming DOWN is what makes the matching UP arrive here.
                    if (contain) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap that ends on the content closes the menu.
                    if (contain) {
                        close();
                        return true;
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
    }

    private void animateMenu(boolean open) {
        // Both directions animate from the current values over 300 ms. Opening decelerates to
        // translation 0 and alpha 1; closing accelerates to menuOffset and alpha 0.
        AnimatorSet animatorSet = new AnimatorSet();
        if(open) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(menuView, "translationX", 0f),
                    ObjectAnimator.ofFloat(menuView, "alpha", 1.0f),
                    ObjectAnimator.ofFloat(contentView, "scaleX", 0.6f),
                    ObjectAnimator.ofFloat(contentView, "scaleY", 0.6f)
            );

            animatorSet.setInterpolator(new DecelerateInterpolator());
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(menuView, "translationX", (float)menuOffset),
                    ObjectAnimator.ofFloat(menuView, "alpha", 0f),
                    ObjectAnimator.ofFloat(contentView, "scaleX", 1f),
                    ObjectAnimator.ofFloat(contentView, "scaleY", 1f)
            );

            animatorSet.setInterpolator(new AccelerateInterpolator());
        }

        animatorSet.setDuration(300);
        animatorSet.start();
    }
}
