/*
 * A ScrollView that decides when to take over a vertical drag from its children, treating one
 * child as an area where scrolling is harder to start. That child's id comes from the styleable's
 * first attribute. On press it records the raw y and whether the touch began on that child. On
 * move it flags a drag once the finger passes touchSlop, or twice touchSlop on the child. Off the
 * child, either the parent ScrollView or this flag can intercept; on the child, both must agree.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.prireno.R;
import com.selnoto.android.util.ViewUtils;

/**
 * “个人订单详情”界面的scrollview。
 */
public class PersonalOrderDetailScrollView extends ScrollView {

    /**
     * Raw screen y of the press. It is set only on ACTION_DOWN, so every move is measured from the
     * start of the gesture.
     */
    private int lastTouchY;
    private boolean startedOnSticky;
    private int stickyViewId;
    private View stickyView;

    public PersonalOrderDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    public PersonalOrderDetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalOrderDetailScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The child is looked up again only when layout changes; with no matching id it is null.
        if (changed)
            stickyView = findViewById(stickyViewId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isInterceptTouchMove = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getRawY();
                startedOnSticky = ViewUtils.isTouchInView(ev, stickyView);
                break;
            case MotionEvent.ACTION_MOVE:
                int currentTouchY = (int) ev.getRawY();
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 8, moves of 9 px intercept off the child, while 17 px are needed
                // on it.
                if (Math.abs(currentTouchY - lastTouchY) > (startedOnSticky ? touchSlop * 2 :
                        touchSlop)) {
                    isInterceptTouchMove = true;
                }
                break;
        }
        // On the child, the parent's own decision is also required, so short or sideways moves
        // stay with the child.
        if (startedOnSticky) {
            return super.onInterceptTouchEvent(ev) && isInterceptTouchMove;
        } else  {
            return super.onInterceptTouchEvent(ev) || isInterceptTouchMove;
        }
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable
                    .PersonalOrderDetailScrollView);
            // Without the attribute the id is NO_ID.
            stickyViewId = a.getResourceId(0, View.NO_ID);
            a.recycle();
        }
    }
}
