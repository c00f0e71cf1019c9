/*
 * Slides a panel open or shut by moving its LinearLayout bottom margin, and can move a second,
 * previously open panel in the same pass. The direction comes from the margin read when the
 * animation is built: margin 0 means open, so it animates to minus the view height and ends GONE;
 * any other margin animates to 0. The views need LinearLayout params and a laid-out height when
 * this is constructed.
 */
package com.selnoto.android.ui.expandablelistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ViewExpandAnimation extends Animation {
	// 记录上一个view,用于上一个view的收缩回去的动画
	private View oldAnimationView = null;
	/**
	 * Second panel's params, start margin and target margin, used only when an old view is given.
	 */
	private LinearLayout.LayoutParams oldViewLayoutParams = null;
	private int oldStart = 0;
	private int oldEnd = 0;

	private View mAnimationView = null;
	private LinearLayout.LayoutParams mViewLayoutParams = null;
	private int mStart = 0;
	private int mEnd = 0;

	

	// 实现初始化动画
	public ViewExpandAnimation(View view, View oldView) {
		// Uses a 300 ms duration.
		animationSettings(view, oldView, 300);

	}

	// 实现初始化动画
	public ViewExpandAnimation(View view, View oldView, int duration) {
		animationSettings(view, oldView, duration);
	}

	private void animationSettings(View view, View oldView, int duration) {
		// 设置动画显示时间
		setDuration(duration);
		// 如果需要收缩上一个的话
		if (oldView != null) {
			this.oldAnimationView = oldView;
			this.oldViewLayoutParams = (LinearLayout.LayoutParams) oldView.getLayoutParams();
			// 获取控件初始marget
			this.oldStart = oldViewLayoutParams.bottomMargin;
			// 获取扩张后的伸长量
			this.oldEnd = (this.oldStart == 0) ? (0 - oldView.getHeight()) : 0;
		}
		// Example: a 200 px panel at -200 animates to 0, while one at 0 animates to -200.
		this.mAnimationView = view;
		this.mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		// 获取控件初始marget
		this.mStart = mViewLayoutParams.bottomMargin;
		// 获取扩张后的伸长量
		this.mEnd = (this.mStart == 0) ? (0 - view.getHeight()) : 0;
		// Made visible first so a GONE panel being opened takes part in layout while its margin
		// changes.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (oldAnimationView != null) {
			// Linear in interpolatedTime: start -200, end 0 at 0.25 gives -150.
			if (interpolatedTime < 1.0f) {
				// 控制动画开始到最后动画高度状态的变化
				oldViewLayoutParams.bottomMargin = oldStart
						+ (int) ((oldEnd - oldStart) * interpolatedTime);
				// 重新布局
				oldAnimationView.requestLayout();
			} else {
				// 到达最终位置
				oldViewLayoutParams.bottomMargin = oldEnd;
				oldAnimationView.requestLayout();
				// Only a panel that ended closed is hidden; an opened one stays visible at margin
				// 0.
				if (oldEnd != 0) {
					oldAnimationView.setVisibility(View.GONE);
				}
			}
		}

		if (interpolatedTime < 1.0f) {
			// 控制动画开始到最后动画高度状态的变化
			mViewLayoutParams.bottomMargin = mStart
					+ (int) ((mEnd - mStart) * interpolatedTime);
			// 重新布局
			mAnimationView.requestLayout();
		} else {
			// 到达最终位置
			mViewLayoutParams.bottomMargin = mEnd;
			mAnimationView.requestLayout();
			if (mEnd != 0) {
				mAnimationView.setVisibility(View.GONE);
			}
		}
	}
}
