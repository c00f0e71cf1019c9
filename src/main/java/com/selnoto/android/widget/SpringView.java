package com.selnoto.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-down container: its first child is the content, the handler's view is the header shown
 * above it while the content is dragged down from its top.
 */
public class SpringView extends FrameLayout {

    public enum Type {OVERLAP, FOLLOW}

    public enum Give {TOP}

    private HeaderHandler headerHandler;
    private RefreshListener listener;
    private View header;
    private View content;
    private Type type = Type.OVERLAP;
    private Give give = Give.TOP;
    private boolean enable = true;
    private boolean refreshing;
    private boolean belowLimit = true;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int offset;
    private ValueAnimator animator;
    private final int touchSlop;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(HeaderHandler handler) {
        if (header != null) {
            removeView(header);
        }
        headerHandler = handler;
        int count = getChildCount();
        View view = handler.createView(LayoutInflater.from(getContext()), this);
        if (view == this) {
            view = getChildAt(count);
            removeView(view);
        }
        addView(view, 0);
        header = view;
        requestLayout();
    }

    public void setType(Type type) {
        this.type = type;
        requestLayout();
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void callRefresh() {
        if (header == null || refreshing) {
            return;
        }
        if (header.getHeight() == 0) {
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    callRefresh();
                }
            });
            return;
        }
        headerHandler.onPreDrag(header);
        refresh();
    }

    public void finishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerHandler.onFinishAnimation();
        animateTo(0);
    }

    private void refresh() {
        startRefresh();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Shows the refreshing header without asking the listener to load. */
    public void startRefresh() {
        refreshing = true;
        headerHandler.onStartAnimation();
        animateTo(getLimitHeight());
    }

    private int getLimitHeight() {
        int h = headerHandler.getLimitHeight(header);
        return h > 0 ? h : header.getMeasuredHeight();
    }

    private int getMaxHeight() {
        int h = headerHandler.getMaxHeight(header);
        return h > 0 ? h : getLimitHeight() * 2;
    }

    private View getContent() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    content = getChildAt(i);
                    break;
                }
            }
        }
        return content;
    }

    private boolean canPull() {
        View v = getContent();
        return enable && give == Give.TOP && header != null && v != null && !refreshing
                && !v.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    lastY = ev.getY();
                    if (animator != null) {
                        animator.cancel();
                    }
                    belowLimit = true;
                    headerHandler.onPreDrag(header);
                }
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                setOffset((int) Math.max(0, Math.min(getMaxHeight(), offset + dy)));
                boolean below = offset < getLimitHeight();
                if (below != belowLimit) {
                    belowLimit = below;
                    headerHandler.onLimitChanged(header, below);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= getLimitHeight()) {
                    refresh();
                } else {
                    animateTo(0);
                }
                break;
        }
        return true;
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(int offset) {
        this.offset = offset;
        if (header != null) {
            headerHandler.onDrop(header, offset);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View v = getContent();
        if (v != null) {
            v.offsetTopAndBottom(offset);
        }
        if (header != null) {
            int h = header.getMeasuredHeight();
            int headerTop = type == Type.FOLLOW ? offset - h : 0;
            header.layout(header.getLeft(), headerTop, header.getLeft() + header.getMeasuredWidth(), headerTop + h);
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface HeaderHandler {
        View createView(LayoutInflater inflater, ViewGroup parent);

        void onPreDrag(View header);

        void onLimitChanged(View header, boolean belowLimit);

        void onStartAnimation();

        void onFinishAnimation();

        int getLimitHeight(View header);

        int getMaxHeight(View header);

        int getSpringHeight(View header);

        void onDrop(View header, int offset);
    }
}
