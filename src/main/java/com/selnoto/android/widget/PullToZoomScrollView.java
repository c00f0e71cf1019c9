/*
 * Adds a pull-to-zoom header to an over-scrolling scroll view. The view registered with
 * setTargetView is enlarged about its bottom centre while the content is pulled past the top, and
 * is shifted down by half the scroll during normal scrolling. Scrolling is also turned into a
 * progress from 0 to 1 over the header's height, which is reported to the listener when it changes
 * and once after construction. Clipping of the first child is switched off during the pull so the
 * enlarged header can draw beyond its bounds.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class PullToZoomScrollView extends OverScrollView {

    private View targetView;
    private ViewGroup contentGroup;
    private int targetViewHeight;
    private float progress;
    private ScrollProgressListener progressListener;

    private boolean zoomEnabled = true;

    public PullToZoomScrollView(Context context) {
        super(context);
        initView(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Lets the enlarged header draw outside this view's own bounds as well.
        setClipChildren(false);

        if (!isInEditMode()) {
            // Posted because children inflated from XML are added only after the constructor
            // returns.
            post(new Runnable() {
                @Override
                public void run() {
                    View contentGroup = getChildAt(0);
                    if (contentGroup instanceof ViewGroup) {
                        ((ViewGroup) contentGroup).setClipChildren(false);
                    }

                    // If the target height is still 0 the division gives infinity, which the
                    // clamp to 0..1 turns into 1; a zero scroll is taken as progress 0.
                    progress = getScrollY() == 0 ? 0 : Math.max(0, Math.min(getScrollY() / (float) targetViewHeight, 1));
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                }
            });
        }
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
        setTargetViewHeight(targetView);
    }

    /**
     * When off, scrolling still reports progress but leaves the target view's transforms alone.
     */
    public void setZoom(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * Pivots at the bottom centre, so scaling grows the view upward and sideways while its bottom
     * edge stays put. A view that has not been laid out yet defers this until just before its
     * first draw, then removes the listener so it runs only once.
     */
    public void setTargetViewHeight(final View targetView) {
        targetViewHeight = targetView.getHeight();
        if (targetViewHeight == 0) {
            targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    PullToZoomScrollView.this.targetViewHeight = targetView.getHeight();
                    targetView.setPivotX(targetView.getWidth() / 2);
                    targetView.setPivotY(PullToZoomScrollView.this.targetViewHeight);
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            targetView.setPivotX(targetView.getWidth() / 2);
            targetView.setPivotY(targetViewHeight);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setOnScrollProgressListener(ScrollProgressListener listener) {
        progressListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View contentGroup = getChildAt(0);
        if (contentGroup != null && contentGroup instanceof ViewGroup) {
            this.contentGroup = (ViewGroup) contentGroup;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        int translation = 0;
        float scale = 1;

        float newProgress;
        if (t >= 0) {
            // Half-speed translation makes the header move slower than the content while scrolling
            // up; progress is the scroll divided by the header height, so t 200 with a 400px
            // header gives 0.5.
            translation = t / 2;
            newProgress = t == 0 ? 0 : Math.max(0, Math.min((float) t / targetViewHeight, 1));
            // contentGroup is set in onLayout, so a scroll before the first layout finds it null.
            if (contentGroup != null) contentGroup.setClipChildren(true);
        } else {
            // Scale grows with the pull distance: a 400px header pulled 100px gives 500/400 =
            // 1.25.
            scale = (float) (targetViewHeight + Math.abs(t)) / targetViewHeight;
            newProgress = 0;
            if (contentGroup != null) contentGroup.setClipChildren(false);
        }

        if (targetView != null && zoomEnabled) {
            targetView.setTranslationY(translation);
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);
        }

        // The listener hears only changes, so repeated scroll events at the same progress produce
        // no callback.
        if (newProgress != progress) {
            progress = newProgress;
            if (progressListener != null) {
                progressListener.onProgress(progress);
            }
        }

    }

    public interface ScrollProgressListener {
        public void onProgress(float progress);
    }
}
