/*
 * Plays a frame-by-frame refresh animation by supplying a frame count, a per-frame duration and a
 * first drawable to FrameAnimationView, all chosen by the current AnimationStatus. setStatus only
 * swaps which of three frame ranges the getters report, so pull, loosen and load each map to a
 * consecutive run of pullloading120 drawables. reset() only logs every drawable id in those three
 * runs, grouped by phase tag.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.dalnelix.lib.random.LogUtil;
import com.dalnelix.lib.view.FrameAnimationView;
import com.prireno.R;

public class RefreshAnimationView extends FrameAnimationView{
	/**
	 * The three phases; each constant selects its own frame count and first drawable in the two
	 * switch methods below.
	 */
	public enum AnimationStatus{
		pull,loosen,load
	}
	
	/**
	 * Starts in pull, so a freshly built view reports the 21-frame range beginning at
	 * pullloading120_01.
	 */
	private AnimationStatus status  = AnimationStatus.pull;
	
	public RefreshAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Only this constructor calls reset(); the other two leave the drawable ids unlogged.
	 */
	public RefreshAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}

	public RefreshAnimationView(Context context) {
		super(context);
	}
	
	/**
	 * Only changes the field that getFrameCount and getFirstDrawableId read; nothing here restarts
	 * or redraws the animation.
	 */
	public void setStatus(AnimationStatus status){
		this.status = status;
	}

	@Override
	protected int getFrameCount() {
		// Counts line up with the first drawables: pull runs 01 to 21 (21 frames), loosen starts
		// at 22 and runs to 40 (19 frames), load starts at 41 and runs to 55 (15 frames), matching
		// the groups logged in reset().
		switch(status){
		case pull:
			return 21;
		case loosen:
			return 19;
		case load:
			return 15;
		}
		// Needed for Java's definite-return rule even though every enum constant is handled; a
		// null status would throw at the switch before reaching it.
		return 0;
	}

	@Override
	protected int getDurationPerFrame() {
		// Fixed for every phase, so a full pull run lasts 21 × 60 = 1260 units and a load run 15 ×
		// 60 = 900.
		return 60;
	}

	@Override
	protected @DrawableRes int getFirstDrawableId() {
		switch(status){
		case pull:
			return R.drawable.pullloading120_01;
		case loosen:
			return R.drawable.pullloading120_22;
		case load:
			return R.drawable.pullloading120_41;
		}
		return 0;
	}
	
	/**
	 * Writes each of the 55 drawable ids to the debug log under a tag naming its phase; it changes
	 * no state.
	 */
	private void reset(){
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_01);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_02);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_03);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_04);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_05);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_06);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_07);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_08);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_09);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_10);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_11);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_12);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_13);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_14);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_15);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_16);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_17);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_18);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_19);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_20);
		LogUtil.logDebug("animation_pull", R.drawable.pullloading120_21);
		
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_22);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_23);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_24);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_25);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_26);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_27);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_28);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_29);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_30);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_31);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_32);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_33);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_34);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_35);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_36);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_37);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_38);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_39);
		LogUtil.logDebug("animation_loosen", R.drawable.pullloading120_40);
		
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_41);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_42);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_43);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_44);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_45);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_46);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_47);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_48);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_49);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_50);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_51);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_52);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_53);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_54);
		LogUtil.logDebug("animation_load", R.drawable.pullloading120_55);
	}

}
