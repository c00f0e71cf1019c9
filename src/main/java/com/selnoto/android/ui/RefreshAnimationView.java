/*
 * Frame animation for a pull-to-refresh indicator, with three phases chosen by status: pull,
 * loosen and load. Each phase is a run of numbered drawables: 01–21, 22–40 and 41–55. The
 * overrides give the superclass the frame count, the fixed per-frame duration and the first
 * drawable for the current status. setStatus only stores the value and does not redraw or restart.
 * Only the two-argument constructor calls preloadFrames, which passes every frame id to
 * LogUtil.log under its phase's tag.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.dalnelix.lib.util.LogUtil;
import com.dalnelix.lib.view.FrameAnimationView;
import com.prireno.R;

public class RefreshAnimationView extends FrameAnimationView {

    /**
     * Starts in the pull phase.
     */
    private RefreshStatus status = RefreshStatus.pull;

    public RefreshAnimationView(Context context) {
        super(context);
    }

    public RefreshAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The other two constructors skip this call, so views built in code or with a style
        // argument never log the frame ids.
        preloadFrames();
    }

    public RefreshAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the field changes; the getters below return the new values the next time they run. A
     * null status makes their switch statements throw NullPointerException.
     */
    public void setStatus(RefreshStatus status) {
        this.status = status;
    }

    @Override
    protected int getFrameCount() {
        int count = 0;
        // Each count is the size of its phase's range: 01–21 is 21 frames, 22–40 is 19 and 41–55
        // is 15.
        switch (status) {
            case pull:
                count = 21;
                break;
            case loosen:
                count = 19;
                break;
            case load:
                count = 15;
                break;
        }
        return count;
    }

    @Override
    protected int getDurationPerFrame() {
        // Every phase uses the same 60 per frame.
        return 60;
    }

    @DrawableRes
    @Override
    protected int getFirstDrawableId() {
        // Each phase's first drawable starts the range that getFrameCount counts for it: 01, 22
        // and 41.
        int firstId = 0;
        switch (status) {
            case pull:
                firstId = R.drawable.pullloading120_01;
                break;
            case loosen:
                firstId = R.drawable.pullloading120_22;
                break;
            case load:
                firstId = R.drawable.pullloading120_41;
                break;
        }
        return firstId;
    }

    /**
     * Refers to all 55 frame ids once, in order, under a tag for each phase: ids 01–21 as pull,
     * 22–40 as loosen and 41–55 as load.
     */
    private void preloadFrames() {
        LogUtil.log("animation_pull", R.drawable.pullloading120_01);
        LogUtil.log("animation_pull", R.drawable.pullloading120_02);
        LogUtil.log("animation_pull", R.drawable.pullloading120_03);
        LogUtil.log("animation_pull", R.drawable.pullloading120_04);
        LogUtil.log("animation_pull", R.drawable.pullloading120_05);
        LogUtil.log("animation_pull", R.drawable.pullloading120_06);
        LogUtil.log("animation_pull", R.drawable.pullloading120_07);
        LogUtil.log("animation_pull", R.drawable.pullloading120_08);
        LogUtil.log("animation_pull", R.drawable.pullloading120_09);
        LogUtil.log("animation_pull", R.drawable.pullloading120_10);
        LogUtil.log("animation_pull", R.drawable.pullloading120_11);
        LogUtil.log("animation_pull", R.drawable.pullloading120_12);
        LogUtil.log("animation_pull", R.drawable.pullloading120_13);
        LogUtil.log("animation_pull", R.drawable.pullloading120_14);
        LogUtil.log("animation_pull", R.drawable.pullloading120_15);
        LogUtil.log("animation_pull", R.drawable.pullloading120_16);
        LogUtil.log("animation_pull", R.drawable.pullloading120_17);
        LogUtil.log("animation_pull", R.drawable.pullloading120_18);
        LogUtil.log("animation_pull", R.drawable.pullloading120_19);
        LogUtil.log("animation_pull", R.drawable.pullloading120_20);
        LogUtil.log("animation_pull", R.drawable.pullloading120_21);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_22);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_23);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_24);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_25);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_26);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_27);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_28);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_29);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_30);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_31);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_32);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_33);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_34);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_35);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_36);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_37);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_38);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_39);
        LogUtil.log("animation_loosen", R.drawable.pullloading120_40);
        LogUtil.log("animation_load", R.drawable.pullloading120_41);
        LogUtil.log("animation_load", R.drawable.pullloading120_42);
        LogUtil.log("animation_load", R.drawable.pullloading120_43);
        LogUtil.log("animation_load", R.drawable.pullloading120_44);
        LogUtil.log("animation_load", R.drawable.pullloading120_45);
        LogUtil.log("animation_load", R.drawable.pullloading120_46);
        LogUtil.log("animation_load", R.drawable.pullloading120_47);
        LogUtil.log("animation_load", R.drawable.pullloading120_48);
        LogUtil.log("animation_load", R.drawable.pullloading120_49);
        LogUtil.log("animation_load", R.drawable.pullloading120_50);
        LogUtil.log("animation_load", R.drawable.pullloading120_51);
        LogUtil.log("animation_load", R.drawable.pullloading120_52);
        LogUtil.log("animation_load", R.drawable.pullloading120_53);
        LogUtil.log("animation_load", R.drawable.pullloading120_54);
        LogUtil.log("animation_load", R.drawable.pullloading120_55);
    }

    /**
     * Each constant chooses one frame range in the getters above.
     */
    public enum RefreshStatus {
        pull, loosen, load
    }
}
