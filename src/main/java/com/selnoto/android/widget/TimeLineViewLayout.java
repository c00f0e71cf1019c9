package com.selnoto.android.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.FrameAnimationView;
import com.prireno.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLineViewLayout extends ViewGroup implements NestedScrollingParent, GestureDetector.OnGestureListener {
    private static final int edgeThreshold = DensityUtil.dp(50.0F);
    private ViewGroup finishContainer;
    private ViewGroup todoContainer;
    private View todoEmptyView, finishEmptyView;
    private TimeLineView finishTimeLine, todoTimeLine;
    private FrameAnimationView finishAnimation;
    private GestureDetectorCompat gestureDetector;
    private float lastTouchX;
    private boolean intercepting;
    private Scroller scroller;
    private TextView todoText, finishText;
    /**
     * Copies of the last lists set; only their emptiness is read, in onLayout, to show or hide the
     * empty views.
     */
    private List<TimeLineItem> todoItems, finishItems;
    /**
     * Which page is the target. It starts true and changes only in showTodo and showFinish, so
     * during a drag it still names the page the drag started on.
     */
    private boolean todoShown;
    private LayoutInflater inflater;

    public TimeLineViewLayout(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public TimeLineViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public TimeLineViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public void setTodoItemList(List<TimeLineItem> list) {
        todoItems.clear();
        todoItems.addAll(list);
        todoTimeLine.setItemList(list);
        todoText.setText("待办 " + list.size());
        invalidate();
    }

    public void setFinishItemList(List<TimeLineItem> list) {
        finishItems.clear();
        finishItems.addAll(list);
        finishTimeLine.setItemList(list);
        finishText.setText("完成 " + list.size());
        if (list.isEmpty()) {
            finishAnimation.setVisibility(INVISIBLE);
            finishAnimation.stop();
        } else {
            finishAnimation.setVisibility(VISIBLE);
            finishAnimation.start();
        }
        invalidate();
    }

    /**
     * Any earlier empty view is removed first, so each container holds at most one. Inflating with
     * the container as root but attach false gives the view the container's layout params before
     * addView.
     */
    public void setTodoEmptyView(@LayoutRes int layoutId) {
        if (todoEmptyView != null) {
            todoContainer.removeView(todoEmptyView);
        }
        todoEmptyView = inflater.inflate(layoutId, todoContainer, false);
        todoContainer.addView(todoEmptyView);
        invalidate();
    }

    public void setFinishEmptyView(@LayoutRes int layoutId) {
        if (finishEmptyView != null) {
            finishContainer.removeView(finishEmptyView);
        }
        finishEmptyView = inflater.inflate(layoutId, finishContainer, false);
        finishContainer.addView(finishEmptyView);
        invalidate();
    }

    /**
     * Animates scrollX to the full width; when it is already there, only the flag changes. The
     * invalidate leads to computeScroll, which steps the Scroller.
     */
    public void showTodo() {
        todoShown = true;
        int scrollX = getScrollX();
        if (scrollX != getWidth()) {
            scroller.startScroll(scrollX, getScrollY(), getWidth() - scrollX, 0);
        }
        invalidate();
    }

    /**
     * Mirror of showTodo, animating scrollX back to 0.
     */
    public void showFinish() {
        todoShown = false;
        int scrollX = getScrollX();
        if (scrollX != 0) {
            scroller.startScroll(scrollX, getScrollY(), -scrollX, 0);
        }
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both pages get the parent's specs and the layout takes the larger width and height; the
        // empty views are then forced to exactly that size.
        measureChild(todoContainer, widthMeasureSpec, heightMeasureSpec);
        measureChild(finishContainer, widthMeasureSpec, heightMeasureSpec);
        int w = Math.max(todoContainer.getMeasuredWidth(), finishContainer.getMeasuredWidth());
        int h = Math.max(todoContainer.getMeasuredHeight(), finishContainer.getMeasuredHeight());
        setMeasuredDimension(w, h);
        if (todoEmptyView != null) {
            measureChild(todoEmptyView, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        if (finishEmptyView != null) {
            measureChild(finishEmptyView, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int left = paddingLeft;
        final int top = paddingTop;
        final int right = width - paddingRight;
        final int bottom = getHeight() - paddingBottom;

        finishContainer.layout(left, top, right, bottom);
        todoContainer.layout(left + width, top, right + width, bottom);
        // Only when size or position changes is the scroll snapped to the target page, without
        // animation.
        if (changed) {
            if (todoShown) {
                scrollTo(width, 0);
            } else {
                scrollTo(0, 0);
            }
        }
        // The empty views fill the same rectangle inside their containers and show only while the
        // matching list is empty.
        if (finishEmptyView != null) {
            finishEmptyView.layout(left, top, right, bottom);
            finishEmptyView.setVisibility(finishItems.isEmpty() ? VISIBLE : GONE);
        }
        if (todoEmptyView != null) {
            todoEmptyView.layout(left, top, right, bottom);
            todoEmptyView.setVisibility(todoItems.isEmpty() ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down, interception is allowed only if the visible page's timeline allows page
                // swipes. The detector sees the down so that later scroll events have a start
                // point.
                lastTouchX = ev.getX();
                intercepting = (todoShown ? todoTimeLine : finishTimeLine).allowsPageSwipe();
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // dX is measured from the down point, not from the previous move.
                float dX = ev.getX() - lastTouchX;
                int touchSlop = ViewConfiguration.getTouchSlop();
                if (intercepting) {
                    if (todoShown && dX < -touchSlop) {
                        intercepting = false;
                    } else if (!todoShown && dX > touchSlop) {
                        intercepting = false;
                    }
                }
                return intercepting && (todoShown && dX > touchSlop || !todoShown && dX < -touchSlop);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // While dragging, ancestors are asked not to steal the gesture; the request is
                // lifted on up or cancel.
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                int scrollX = getScrollX();
                int width = getWidth();
                if (todoShown) {
                    if (scrollX < width - edgeThreshold) {
                        showFinish();
                    } else {
                        showTodo();
                    }
                } else {
                    if (scrollX > edgeThreshold) {
                        showTodo();
                    } else {
                        showFinish();
                    }
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        // Advances the running Scroller animation one frame and schedules the next until it
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the detector keep tracking the gesture, so onScroll is delivered.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int scrollX = getScrollX();
        // distanceX is positive when the finger moves left. It is halved and clamped so scrollX
        // stays within 0 to width: at scrollX 1080 and width 1080, -40 becomes -20, giving 1060,
        // while +40 becomes 0.
        distanceX = Math.max(-scrollX, Math.min(distanceX / 2, getWidth() - scrollX));
        scrollBy((int) distanceX, 0);
        invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored; release handling in onTouchEvent picks the page.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflate views.
        inflater = LayoutInflater.from(context);
        todoContainer = (ViewGroup) inflater.inflate(R.layout.time_line_todo, this, false);
        finishAnimation = (FrameAnimationView) todoContainer.findViewById(R.id.finish_animation);
        finishText = (TextView) todoContainer.findViewById(R.id.to_finish_text);
        todoItems = new ArrayList<>();
        finishContainer = (ViewGroup) inflater.inflate(R.layout.time_line_finish, this, false);
        todoText = (TextView) finishContainer.findViewById(R.id.to_todo_text);
        finishItems = new ArrayList<>();
        // Gestures.
        gestureDetector = new GestureDetectorCompat(context, this);
        // Scroller.
        scroller = new Scroller(context);
        todoShown = true;

        addView(todoContainer);
        addView(finishContainer);

        // Each page's link button switches to the other page.
        todoTimeLine = (TimeLineView) todoContainer.findViewById(R.id.time_line_view);
        todoContainer.findViewById(R.id.to_finish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinish();
            }
        });
        finishTimeLine = (TimeLineView) finishContainer.findViewById(R.id.time_line_view);
        finishContainer.findViewById(R.id.to_todo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTodo();
            }
        });
    }
}
