/*
 * A ScrollView that decides whether to take a drag from its children based on where the touch
 * began. The content child is found by the resource id given in XML and looked up again after each
 * changed layout. A down event records whether the touch lands inside that child, and drags that
 * start inside need more movement before the scroll view takes them.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.prireno.R;
import com.selnoto.android.util.ViewUtils;

public class PersonalOrderDetailScrollView extends ScrollView {

    private int contentResId;
    private View contentView;
    private boolean touchInside;
    private int lastTouchY;

    public PersonalOrderDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public PersonalOrderDetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalOrderDetailScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The lookup runs only on changed layouts, so contentView stays null until the first
            // such pass.
            this.contentView = findViewById(this.contentResId);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int rawY;
        boolean requestInterceptTouchEvent = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = (int) event.getRawY();
                this.touchInside = ViewUtils.isTouchInView(event, this.contentView);
                break;

            case MotionEvent.ACTION_MOVE:
                rawY = (int) event.getRawY();
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // The vertical distance uses raw screen coordinates measured from the down event.
                // The threshold is twice the system touch slop inside the content view and one
                // slop elsewhere.
                requestInterceptTouchEvent |= (Math.abs(rawY - this.lastTouchY) > (this.touchInside ? touchSlop * 2 : touchSlop));
                break;
        }

        // Inside the content view, ScrollView and the slop check must both agree to intercept.
        // Outside it, either one is enough. Only move events can set the slop flag.
        if (this.touchInside) {
            return (super.onInterceptTouchEvent(event) && requestInterceptTouchEvent);
        } else {
            return (super.onInterceptTouchEvent(event) || requestInterceptTouchEvent);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PersonalOrderDetailScrollView);
            // Index 0 is the content view's id, with -1 when the attribute is absent.
            this.contentResId = typedArray.getResourceId(0, -1);
            typedArray.recycle();
        }
    }
}
