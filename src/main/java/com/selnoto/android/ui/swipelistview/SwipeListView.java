package com.selnoto.android.ui.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.prireno.R;

/**
 * List whose rows open sideways: dragging a row's front view to the left uncovers what lies behind
 * it, up to the point where only offsetLeft pixels of the row stay covered.
 */
public class SwipeListView extends ListView {

    private final int frontViewId;
    private final int touchSlop;
    private float offsetLeft;
    private View frontView;
    private View openedView;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    private float openDistance() {
        return Math.max(0, getWidth() - offsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                frontView = null;
                int position = pointToPosition((int) downX, (int) downY);
                if (position != INVALID_POSITION) {
                    View row = getChildAt(position - getFirstVisiblePosition());
                    frontView = row == null ? null : row.findViewById(frontViewId);
                }
                if (openedView != null && openedView != frontView) {
                    animateTo(openedView, 0);
                    openedView = null;
                    return true;
                }
                if (frontView != null && frontView == openedView && downX < getWidth() - openDistance()) {
                    animateTo(openedView, 0);
                    openedView = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (frontView != null && openDistance() > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    startTranslation = frontView.getTranslationX();
                    downX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + ev.getX() - downX;
                frontView.setTranslationX(Math.max(-openDistance(), Math.min(0, x)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                boolean open = frontView.getTranslationX() < -openDistance() / 2;
                animateTo(frontView, open ? -openDistance() : 0);
                openedView = open ? frontView : null;
                break;
        }
        return true;
    }

    private void animateTo(View view, float translationX) {
        view.animate().translationX(translationX).setDuration(200).start();
    }
}
