/*
 * A ScrollView whose single ViewGroup child holds a top view, stretched to the full viewport
 * height, and a bottom view that sits below it with only peekHeight showing. When the view is
 * collapsed at scroll position 0, pulling up turns overscroll into a drag that moves both views
 * with the finger instead of scrolling. On release, thresholdReached decides whether expand or
 * collapse runs. expand animates the top view up by moveDistance and the bottom view to
 * peekHeight; collapse animates both back. moveDistance is derived from the view size and
 * photoRatio. dragListener is called without null checks, so it must be set before any drag or
 * animation.
 */
package com.selnoto.android.ui;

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

    private final String TAG = "DragMoreScrollView";

    private float photoRatio;

    private final int defaultPeekHeight = DensityUtil.dpToPx(150.0F);
    private int peekHeight;
    private boolean dragging;
    private boolean thresholdReached;
    private float moveDistance;

    private View topView;
    private View bottomView;

    /**
     * Animations run up to 200ms over a full moveDistance; durationFor scales this down for
     * shorter distances.
     */
    private final TimeInterpolator interpolator = new DecelerateInterpolator(1f);
    private final int animationDuration = 200;

    private int mode;

    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;

    private OnDragListener dragListener;

    public DragMoreScrollView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public DragMoreScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        mode = STATE_COLLAPSED;
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.DragMoreScrollView);
            if (a != null) {
                // The TypedArray is recycled once the peek height is read.
                peekHeight = a.getDimensionPixelSize(0, defaultPeekHeight);
                a.recycle();
            }
        } else {
            peekHeight = defaultPeekHeight;
        }
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        dragListener = onDragListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content group's first two children become the top and bottom views; with fewer than
        // two children, bottomView is null and the listener registration throws.
        View content = getChildAt(0);
        if (content != null && content instanceof ViewGroup) {
            topView = ((ViewGroup) content).getChildAt(0);
            bottomView = ((ViewGroup) content).getChildAt(1);
            // Runs once before the first draw to hide the bottom view; returning false cancels
            // that draw pass, and removing itself keeps it from firing again.
            bottomView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bottomView.getViewTreeObserver().removeOnPreDrawListener(this);
                    bottomView.setVisibility(View.GONE);
                    return false;
                }
            });
        } else {
            throw new IllegalArgumentException("Must contain a ViewGroup");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the top view's height to the full available height before measuring, so it fills
        // the viewport; this needs onFinishInflate to have set topView first.
        topView.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only release and cancel are handled here; every event is still passed to the ScrollView.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel, crossing the threshold switches state; otherwise the view snaps back
                // to the current one.
                if (dragging) {
                    Log.d(TAG, "UP");
                    switch (mode) {
                        case STATE_COLLAPSED:
                            if (thresholdReached) {
                                expand();
                            } else {
                                collapse();
                            }
                            break;
                        case STATE_EXPANDED:
                            if (thresholdReached) {
                                collapse();
                            } else {
                                expand();
                            }
                            break;
                    }
                    dragging = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        switch (mode) {
            case STATE_COLLAPSED:
                // While dragging, the scroll delta moves both views instead, and deltaY is zeroed
                // so the ScrollView itself does not scroll. When collapsed, thresholdReached
                // becomes true as soon as the top view sits above its rest position, so any net
                // upward pull expands on release.
                if (dragging) {
                    topView.setTranslationY(topView.getTranslationY() + -deltaY);
                    bottomView.setTranslationY(bottomView.getTranslationY() + -deltaY);
                    if (shouldCollapse()) {
                        thresholdReached = true;
                        deltaY = 0;
                    } else {
                        thresholdReached = false;
                        deltaY = 0;
                    }
                } else {
                    // A drag starts only for an upward touch movement at the top of the scroll
                    // range. The bottom view is shown and placed at its collapsed offset,
                    // moveDistance + peekHeight, minus the delta.
                    if (deltaY > 0 && scrollY == 0 && isTouchEvent) {
                        dragListener.onDragProgress(getHeight() - bottomView.getTranslationY());
                        topView.setTranslationY(topView.getTranslationY() + -deltaY);
                        bottomView.setVisibility(VISIBLE);
                        bottomView.setTranslationY(moveDistance + peekHeight - deltaY);
                        dragging = true;
                    }
                }
                break;
            case STATE_EXPANDED:
                // When expanded, thresholdReached becomes true once the top view is pulled below
                // -moveDistance, which makes the release collapse.
                if (dragging) {
                    topView.setTranslationY(topView.getTranslationY() + -deltaY);
                    bottomView.setTranslationY(bottomView.getTranslationY() + -deltaY);
                    if (shouldExpand()) {
                        thresholdReached = true;
                        deltaY = 0;
                    } else {
                        thresholdReached = false;
                        deltaY = 0;
                    }
                } else {
                    // When expanded, a drag starts on a downward movement at scroll position 0.
                    if (deltaY < 0 && scrollY == 0 && isTouchEvent) {
                        topView.setTranslationY(topView.getTranslationY() + -deltaY);
                        bottomView.setTranslationY(bottomView.getTranslationY() + -deltaY);
                        dragging = true;
                    }
                }
                break;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // moveDistance depends on both width and height, so it is recomputed whenever the size
        // changes.
        moveDistance = getMoveDistance();
    }

    public void setPhotoRatio(float ratio) {
        photoRatio = ratio;
        // Posted so the computation runs after pending layout, when getWidth and getHeight hold
        // real sizes.
        post(new Runnable() {
            @Override
            public void run() {
                moveDistance = getMoveDistance();
            }
        });
    }

    /**
     * Photo height is width / photoRatio, capped at the view height; the result is half the photo
     * height plus the space between mid-height and peekHeight. For example, width 1080, height
     * 1920, ratio 1.5 and peek 300 give 720/2 + (960 - 300) = 1020. A ratio of 0 makes the float
     * division infinite, so the full height is used.
     */
    private int getMoveDistance() {
        int photoHeight;
        if (getWidth() / photoRatio >= getHeight()) {
            photoHeight = getHeight();
        } else {
            photoHeight = (int) (getWidth() / photoRatio);
        }
        int space = getHeight() / 2 - peekHeight;
        return photoHeight / 2 + space;
    }

    private boolean shouldExpand() {
        if (mode == STATE_COLLAPSED) {
            return topView.getTranslationY() >= 0;
        } else {
            return topView.getTranslationY() > -moveDistance;
        }
    }

    private boolean shouldCollapse() {
        if (mode == STATE_COLLAPSED) {
            return topView.getTranslationY() < 0;
        } else {
            return topView.getTranslationY() <= -moveDistance;
        }
    }

    public void collapse() {
        // Duration is proportional to how far the top view still has to travel back to 0.
        long animationTime = durationFor(Math.abs(topView.getTranslationY()));
        topView.animate().translationY(0).setInterpolator(interpolator).setDuration(animationTime).start();
        // The collapsed offset of the bottom view is moveDistance + peekHeight. The mode switches
        // to collapsed only when this animation ends, not at the start.
        bottomView.animate().translationY(moveDistance + peekHeight).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragListener.onDragSettled(getHeight() - bottomView.getTranslationY(), bottomView);
                setVerticalScrollBarEnabled(false);
                mode = STATE_COLLAPSED;
                dragListener.onStateChanged(mode);
            }
        }).start();
    }

    public void expand() {
        // If the bottom view has never been shown, it is placed at moveDistance and made visible
        // before animating.
        if (bottomView.getVisibility() == GONE) {
            bottomView.setTranslationY(moveDistance);
            bottomView.setVisibility(VISIBLE);
            dragListener.onDragProgress(getHeight() - moveDistance);
        }
        long animationTime = durationFor(Math.abs(topView.getTranslationY() - -moveDistance));
        topView.animate().translationY(-moveDistance).setInterpolator(interpolator).setDuration(animationTime).start();
        // Clearing the listener matters because a ViewPropertyAnimator keeps its listener;
        // otherwise collapse's end callback would fire here and reset the mode to collapsed.
        bottomView.animate().translationY(peekHeight).setInterpolator(interpolator).setListener(null).setDuration(animationTime).start();

        // Posted so the scroll back to the top and the scrollbar change happen after the
        // animations are started.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, 0);
                setVerticalScrollBarEnabled(true);
            }
        });
        // Unlike collapse, expand switches mode and notifies the listener at once, not at the end
        // of the animation.
        mode = STATE_EXPANDED;
        dragListener.onStateChanged(mode);
    }

    public long durationFor(float distance) {
        // Scales the base duration by the fraction of moveDistance left; for example, 510 of 1020
        // gives 100ms.
        return (long) (distance / moveDistance * animationDuration);
    }

    public int getMode() {
        return mode;
    }

    public interface OnDragListener {
        void onDragProgress(float distance);

        void onDragSettled(float distance, View bottomView);

        void onStateChanged(int modeChanged);
    }

}
