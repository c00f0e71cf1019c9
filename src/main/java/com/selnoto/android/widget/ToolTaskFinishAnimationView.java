/*
 * Sets up a frame animation by overriding the three hooks of FrameAnimationView: 62 frames, a
 * per-frame duration of 40, and tool_task_finish_0001 as the first drawable. It keeps no state of
 * its own, and each constructor only passes through to the superclass.
 */
package com.selnoto.android.widget;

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

    @Override
    protected int getDurationPerFrame() {
        return 40;
    }

    @Override
    @DrawableRes
    protected int getFirstDrawableId() {
        return R.drawable.tool_task_finish_0001;
    }
}
