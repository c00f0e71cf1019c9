/*
 * A ScrollView that turns an overscroll into a two-state drag between a collapsed mode (MODE_TOP)
 * and an expanded mode (MODE_BOTTOM). Its child must be a ViewGroup whose first child is the
 * content and whose second is a reveal view, which is hidden before its first draw. While
 * dragging, overScrollBy moves both views with the finger and records whether the threshold has
 * been passed. On release, onTouchEvent calls expand or collapse, which animate both views to
 * their end positions and report to the drag listener. moveDistance, derived from view size,
 * photoRatio and peekHeight, sets how far the content travels.
 */
package com.selnoto.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

public class DragMoreScrollView extends ScrollView {

    private final String tag = "DragMoreScrollView";

    /**
     * The animations use a decelerating curve, and a full moveDistance of travel takes
     * animationDuration, 200ms.
     */
    private final TimeInterpolator interpolator = new DecelerateInterpolator(1f);
    private final int animationDuration = 200;
    /**
     * Used when there is no XML, or when XML leaves out the peek height attribute.
     */
    private final int defaultPeekHeight = DensityUtil.dpToPx(150f);

    public static final int MODE_TOP = 1;
    public static final int MODE_BOTTOM = 2;

    private int mode;

    /**
     * The reveal view's translationY when expanded; adding moveDistance to it gives the reveal's
     * collapsed position.
     */
    private int peekHeight;
    private View contentView;
    private View revealView;

    /**
     * dragging is true from the first overscroll of a gesture until the finger is lifted or the
     * gesture is cancelled; thresholdReached is recomputed on every dragged step.
     */
    private boolean dragging;
    private boolean thresholdReached;

    /**
     * Width divided by height. While it is still 0 and the width is nonzero, width / 0f is
     * infinity, so getMoveDistance takes the photo as filling the view height.
     */
    private float photoRatio;
    private float moveDistance;

    private OnDragListener dragListener;

    public DragMoreScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public DragMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mode = MODE_TOP;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragMoreScrollView);
            if (typedArray != null) {
                // XML can override the 150dp default through the first styleable attribute.
                peekHeight = typedArray.getDimensionPixelSize(0, defaultPeekHeight);
                typedArray.recycle();
            }
        } else {
            peekHeight = defaultPeekHeight;
        }
    }

    /**
     * 设置拉伸监听器
     */
    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * 视图加载完毕 取第一个子布局中的内容视图与展开视图
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires the single child to be a ViewGroup with at least two children: the content at
        // index 0 and the reveal at index 1.
        View view = getChildAt(0);
        if (view != null && view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            contentView = parent.getChildAt(0);
            revealView = parent.getChildAt(1);
            // Hides the reveal once, just before its first draw, so it takes part in layout but is
            // not drawn until a drag shows it; returning false cancels that first draw.
            revealView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    revealView.getViewTreeObserver().removeOnPreDrawListener(this);
                    revealView.setVisibility(View.GONE);
                    return false;
                }
            });
        } else {
            throw new IllegalArgumentException("Must contain a ViewGroup");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the content view's height to the size this ScrollView is offered, before the
        // normal ScrollView measure reads it.
        contentView.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the end of a drag is handled here; the event still goes to ScrollView. In MODE_TOP
        // a passed threshold expands; in MODE_BOTTOM it collapses. Otherwise the views spring back
        // to the mode the drag started from.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && dragging) {
            Log.d(tag, "UP");
            switch (mode) {
                case MODE_TOP:
                    if (thresholdReached) {
                        expand();
                    } else {
                        collapse();
                    }
                    break;
                case MODE_BOTTOM:
                    if (thresholdReached) {
                        collapse();
                    } else {
                        expand();
                    }
                    break;
            }

            dragging = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Overscroll happens only at a scroll edge, so this is where a pull beyond the content
        // becomes a drag.
        switch (mode) {
            case MODE_TOP:
                if (dragging) {//已经在拉伸
                    // deltaY is positive when the finger moves up, so negating it makes both views
                    // follow the finger. deltaY is then zeroed, so ScrollView itself does not
                    // overscroll during the drag.
                    contentView.setTranslationY(contentView.getTranslationY() + (-deltaY));
                    revealView.setTranslationY(revealView.getTranslationY() + (-deltaY));
                    if (isPastOpenThreshold()) {
                        thresholdReached = true;
                    } else {
                        thresholdReached = false;
                    }
                    deltaY = 0;
                } else {//开始拉伸
                    // 向上滑动deltaY大于0
                    if (deltaY > 0 && scrollY == 0 && isTouchEvent) {
                        // dragListener must be set before the first drag, because it is called
                        // without a null check. The reveal is then shown at its collapsed offset,
                        // moveDistance + peekHeight, already shifted by this first delta.
                        dragListener.onDragOffset(getHeight() - revealView.getTranslationY());
                        contentView.setTranslationY(contentView.getTranslationY() + (-deltaY));
                        revealView.setVisibility(VISIBLE);
                        revealView.setTranslationY(moveDistance + peekHeight - deltaY);
                        dragging = true;
                    }
                }
                break;
            case MODE_BOTTOM:
                if (dragging) {//已经在拉伸
                    contentView.setTranslationY(contentView.getTranslationY() + (-deltaY));
                    revealView.setTranslationY(revealView.getTranslationY() + (-deltaY));
                    if (isPastCloseThreshold()) {
                        thresholdReached = true;
                    } else {
                        thresholdReached = false;
                    }
                    deltaY = 0;
                } else {//开始拉伸
                    // 向下滑动deltaY小于0
                    if (deltaY < 0 && scrollY == 0 && isTouchEvent) {
                        contentView.setTranslationY(contentView.getTranslationY() + (-deltaY));
                        revealView.setTranslationY(revealView.getTranslationY() + (-deltaY));
                        dragging = true;
                    }
                }
                break;
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * 视图大小改变
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // moveDistance depends on width and height, so it is recomputed on every size change.
        moveDistance = getMoveDistance();
    }

    /**
     * 设置照片比例 并重新计算移动距离
     *
     * @param photoRatio 照片比例 宽 / 高
     */
    public void setPhotoRatio(float photoRatio) {
        this.photoRatio = photoRatio;
        // 视图可能尚未有宽高 延后计算移动距离
        this.post(new Runnable() {
            @Override
            public void run() {
                moveDistance = getMoveDistance();
            }
        });
    }

    /**
     * 照片移动距离
     */
    private int getMoveDistance() {
        // The photo height is capped at the view height. Example: a 1080x1920 view, ratio 1.5 and
        // a 450px peek give photoHeight 720 and 960 - 450 + 360 = 870.
        int photoHeight;
        if (getWidth() / photoRatio >= getHeight()) {//图片高度不小于视图高度
            photoHeight = getHeight();
        } else {//图片高度小于视图高度
            photoHeight = (int) (getWidth() / photoRatio);
        }
        // 照片图片向上偏移
        return getHeight() / 2 - peekHeight + photoHeight / 2;
    }

    /**
     * 是否超过关闭阈值
     */
    private boolean isPastCloseThreshold() {
        // Called only while dragging in MODE_BOTTOM, where any pull down from the expanded
        // position -moveDistance counts as past, so even a small drag closes on release.
        if (mode == MODE_TOP) {
            return contentView.getTranslationY() >= 0;
        } else {
            return contentView.getTranslationY() > -moveDistance;
        }
    }

    /**
     * 是否超过展开阈值
     */
    private boolean isPastOpenThreshold() {
        // Called only while dragging in MODE_TOP, where any upward movement from translation 0
        // counts as past, so even a small drag opens on release.
        if (mode == MODE_TOP) {
            return contentView.getTranslationY() < 0;
        } else {
            return contentView.getTranslationY() <= -moveDistance;
        }
    }

    /**
     * 关闭 即布局弹回原位
     */
    public void collapse() {
        // The duration scales with the distance left to travel. The mode only switches to
        // MODE_TOP, and the listener is only told, when the reveal animation ends.
        long duration = getDuration(Math.abs(contentView.getTranslationY()));
        contentView.animate()
                .translationY(0)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .start();

        revealView.animate()
                .translationY(moveDistance + peekHeight)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dragListener.onRevealOffset(getHeight() - revealView.getTranslationY(), revealView);
                        setVerticalScrollBarEnabled(false);
                        mode = MODE_TOP;
                        dragListener.onModeChanged(mode);
                    }
                })
                .start();
    }

    /**
     * 展开
     */
    public void expand() {
        // When expanding without a drag, the hidden reveal is first placed at moveDistance and
        // shown, and the listener gets the visible offset.
        if (revealView.getVisibility() == GONE) {
            revealView.setTranslationY(moveDistance);
            revealView.setVisibility(VISIBLE);
            dragListener.onDragOffset(getHeight() - moveDistance);
        }
        // Example: content at -200 with moveDistance 870 leaves 670px to travel, so the duration
        // is 670 / 870 * 200, about 154ms.
        long duration = getDuration(Math.abs(contentView.getTranslationY() - (-moveDistance)));
        contentView.animate()
                .translationY(-moveDistance)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .start();

        // setListener(null) clears the end listener left by collapse, which the view's animator
        // would otherwise keep and run when this expand finishes.
        revealView.animate()
                .translationY(peekHeight)
                .setInterpolator(interpolator)
                .setListener(null)
                .setDuration(duration)
                .start();

        // The scroll to the top and the scrollbar are posted to run later. Unlike collapse, the
        // mode switches to MODE_BOTTOM right away, before the animation ends.
        this.post(new Runnable() {
            @Override
            public void run() {
                DragMoreScrollView.this.smoothScrollTo(0, 0);
                DragMoreScrollView.this.setVerticalScrollBarEnabled(true);
            }
        });
        mode = MODE_BOTTOM;
        dragListener.onModeChanged(mode);
    }

    public long getDuration(float distance) {
        // Travelling a distance equal to moveDistance maps to 200ms, and shorter distances take
        // proportionally less.
        return (long) ((distance / moveDistance) * animationDuration);
    }

    /**
     * 得到模式
     *
     * @return mode 当前模式
     */
    public int getMode() {
        return mode;
    }

    /**
     * 始终可垂直滚动
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // Returns true in both directions whatever the content size or position, so any caller
        // checking it treats this view as scrollable.
        return true;
    }

    /**
     * 拉伸监听
     */
    public interface OnDragListener {
        /**
         * 在拉伸
         */
        void onDragOffset(float dragOffset);

        /**
         * 展开偏移
         */
        void onRevealOffset(float revealOffset, View v);

        /**
         * 展开状态改变监听
         */
        void onModeChanged(int mode);
    }

}
