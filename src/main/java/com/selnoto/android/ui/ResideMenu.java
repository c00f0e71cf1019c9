/*
 * A two-child frame whose first child is a side menu and second is the content. Opening slides the
 * menu in from its hidden offset and fades it in, while the content shrinks to 60% about a pivot
 * to its right; closing reverses this. While open, touches inside the content are captured and a
 * release there closes the menu. menuOpen changes as soon as the animation starts, not when it
 * ends.
 */
package com.selnoto.android.ui;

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

public class ResideMenu extends FrameLayout {

    private View contentView;

    private View menuView;

    /**
     * Negative right edge of the menu: a menu whose right edge is 300 gets -300, which puts it
     * just past the left edge.
     */
    private int menuOffset;

    private boolean menuOpen;

    public ResideMenu(Context context) {
        this(context, null);
    }

    public ResideMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    public void open() {
        animateMenu(true);
        menuOpen = true;
    }

    public void close() {
        animateMenu(false);
        menuOpen = false;
    }

    public boolean isOpen() {
        return menuOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 确保有且仅有两个子View
        if (menuView == null || contentView == null) {
            if (getChildCount() != 2) {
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

        // A pivot at 1.8 times the width moves the scaled content right. At scale 0.6 its left
        // edge goes to 0.72w and its right edge to 1.32w.
        contentView.setPivotX(contentView.getWidth() * 1.8f);
        contentView.setPivotY(contentView.getHeight() * 0.5f);

        menuOffset = -menuView.getRight();
        // Recomputed on every layout; a translation already applied to an open menu is left alone.
        if (!menuOpen) {
            menuView.setTranslationX(menuOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While open, DOWN and UP inside the content's visible rectangle are intercepted so the
        // content's children never get them.
        if (menuOpen) {
            Rect contentRect = new Rect();
            contentView.getGlobalVisibleRect(contentRect);

            boolean inContent = contentRect.contains((int) ev.getRawX(), (int) ev.getRawY());
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (inContent) {
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuOpen) {
            Rect contentRect = new Rect();
            contentView.getGlobalVisibleRect(contentRect);

            boolean inContent = contentRect.contains((int) ev.getRawX(), (int) ev.getRawY());
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Consuming DOWN makes the matching UP arrive here, where it closes the menu.
                    if (inContent) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (inContent) {
                        close();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    private void animateMenu(boolean open) {
        AnimatorSet set = new AnimatorSet();

        if (open) {
            set.playTogether(
                    ObjectAnimator.ofFloat(menuView, "translationX", 0),
                    ObjectAnimator.ofFloat(menuView, "alpha", 1),
                    ObjectAnimator.ofFloat(contentView, "scaleX", 0.6f),
                    ObjectAnimator.ofFloat(contentView, "scaleY", 0.6f));
            set.setInterpolator(new DecelerateInterpolator());
        } else {
            set.playTogether(
                    ObjectAnimator.ofFloat(menuView, "translationX", menuOffset),
                    ObjectAnimator.ofFloat(menuView, "alpha", 0),
                    ObjectAnimator.ofFloat(contentView, "scaleX", 1),
                    ObjectAnimator.ofFloat(contentView, "scaleY", 1));
            set.setInterpolator(new AccelerateInterpolator());
        }
        set.setDuration(300);
        set.start();
    }

}
