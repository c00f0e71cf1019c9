/*
 * Configures the frame animation base class with a fixed sequence: 62 frames starting from
 * tool_task_finish_0001, each lasting 40. One full pass therefore lasts 62 × 40 = 2480 in the base
 * class's duration units.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.dalnelix.lib.view.FrameAnimationView;
import com.prireno.R;

public class ToolTaskFinishAnimationView extends FrameAnimationView {
    public ToolTaskFinishAnimationView(Context context) {
        super(context);
    }

    public ToolTaskFinishAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTaskFinishAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getFrameCount() {
        return 62;
    }

    @DrawableRes
    @Override
    protected int getFirstDrawableId() {
        return R.drawable.tool_task_finish_0001;
    }

    @Override
    protected int getDurationPerFrame() {
        return 40;
    }
}
