/*
 * Scroll view that zooms a target view when onScrollChanged reports a negative scroll, and moves
 * the target down at half the scroll for a positive one. Pulling scales the target by (height +
 * pull) / height about its bottom-centre pivot, so its bottom edge stays put. Scrolling reports
 * scroll / targetHeight, clamped to 0–1, to the listener whenever that value changes. Child
 * clipping is turned off while pulling so the enlarged target can draw past its parent.
 * setTargetView supplies the view and its height, read at once or on its first pre-draw.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 具有下拉时图片缩放功能的Scrollview  通过setTargetView设置需要缩放的View
 */
public class PullToZoomScrollView extends OverScrollView {

    /**
     * Gates only the target's transform; progress is still computed and reported when zoom is off.
     */
    private boolean zoomEnabled = true;

    private ViewGroup contentView;
    private View targetView;
    /**
     * Divisor for both the progress and the zoom scale.
     */
    private int targetHeight;

    /**
     * Last value reported; onScrollChanged notifies only when it changes.
     */
    private float zoomProgress;

    private OnScrollProgressListener progressListener;

    public PullToZoomScrollView(Context context) {
        super(context);
        initView(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Runs before the edit-mode return, so layout previews also skip clipping.
        setClipChildren(false);
        if (isInEditMode()) {
            return;
        }
        // Posted so the child exists and targetHeight may be set; a zero targetHeight makes the
        // division give infinity before clamping, so a zero scroll is taken as progress 0.
        post(new Runnable() {
            @Override
            public void run() {
                View child = getChildAt(0);
                if (child instanceof ViewGroup) {
                    ((ViewGroup) child).setClipChildren(false);
                }
                zoomProgress = getScrollY() == 0 ? 0f : Math.max(0f, Math.min((float) getScrollY() / targetHeight, 1f));
                if (progressListener != null) {
                    progressListener.onScrollProgress(zoomProgress);
                }
            }
        });
    }

    /**
     * targetView must not be null; setTargetViewHeight reads its height straight away.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
        setTargetViewHeight(targetView);
    }

    public void setZoom(boolean zoom) {
        this.zoomEnabled = zoom;
    }

    /**
     * With pivotY at the full height, scaling grows the view upward and sideways from its bottom
     * edge. If the view has not been laid out yet, the height and pivot are taken once on the next
     * pre-draw, and the listener removes itself.
     */
    public void setTargetViewHeight(final View targetView) {
        targetHeight = targetView.getHeight();
        if (targetHeight == 0) {
            targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    targetHeight = targetView.getHeight();
                    // getWidth() / 2 is integer division, so the pivot can be half a pixel left of
                    // centre.
                    targetView.setPivotX(targetView.getWidth() / 2);
                    targetView.setPivotY(targetHeight);
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            targetView.setPivotX(targetView.getWidth() / 2);
            targetView.setPivotY(targetHeight);
        }

    }

    public float getProgress() {
        return zoomProgress;
    }

    public void setOnScrollProgressListener(OnScrollProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The first child is cached for onScrollChanged, which checks it for null before use.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View child = getChildAt(0);
        if (child != null) {
            if (child instanceof ViewGroup) {
                contentView = (ViewGroup) child;
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Defaults for a zero scroll: no shift, scale 1 and progress 0.
        float progress = 0;
        float scale = 1f;
        float translationY = 0;
        if (t >= 0) {
            // Half the scroll: t = 100 moves the target down 50, so it seems to scroll at half
            // speed.
            translationY = t / 2;
            // With targetHeight 400, t = 100 gives 0.25, and any t from 400 up gives 1.
            progress = t == 0 ? 0f : Math.max(0f, Math.min((float) t / targetHeight, 1f));
            if (contentView != null) contentView.setClipChildren(true);
        } else {
            // A pull of t = -100 on a 400 px target gives a scale of 500 / 400 = 1.25.
            scale = (float) (targetHeight + Math.abs(t)) / targetHeight;
            if (contentView != null) contentView.setClipChildren(false);
        }
        if (targetView != null && zoomEnabled) {
            targetView.setTranslationY(translationY);
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);
        }
        // While pulling, progress stays 0, so the listener hears 0 once and then nothing until the
        // scroll turns positive.
        if (progress != zoomProgress) {
            zoomProgress = progress;
            if (progressListener != null) {
                progressListener.onScrollProgress(zoomProgress);
            }
        }
    }

    public interface OnScrollProgressListener {
        void onScrollProgress(float progress);
    }
}
