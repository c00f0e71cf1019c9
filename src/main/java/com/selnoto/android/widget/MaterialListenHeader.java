/*
 * Material pull-to-refresh header that passes pull events on to a single PositionChangeListener
 * before drawing its own animation. A listener must be set before the header receives UI
 * callbacks, because both overrides call it directly. The position value is the indicator's
 * current pull percent.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class MaterialListenHeader extends MaterialHeader {

    private PositionChangeListener listener;

    public MaterialListenHeader(Context context) {
        super(context);
    }

    public MaterialListenHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialListenHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // The listener hears about the pull before the header's own prepare step runs.
        listener.onPullStart();
        super.onUIRefreshPrepare(frame);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // getCurrentPercent gives the pull distance relative to the refresh height, as computed by
        // the PtrIndicator.
        listener.onPositionChanged(indicator.getCurrentPercent());
        super.onUIPositionChange(frame, isUnderTouch, status, indicator);
    }

    public void setOnPositionChangeListener(PositionChangeListener listener) {
        this.listener = listener;
    }

    public interface PositionChangeListener {
        void onPositionChanged(float position);

        void onPullStart();
    }
}
