/*
 * Hides a floating action button when nested content scrolls down and brings it back when content
 * scrolls up. CoordinatorLayout calls onStartNestedScroll and onNestedScroll, which hand off to
 * acceptNestedScroll and handleNestedScroll. The hide path slides the button below its resting
 * spot and marks it GONE when the slide ends. The show path makes it VISIBLE and slides it back to
 * zero. The isAnimating flag is shared between handleNestedScroll and the hide animation's
 * listener, so a second hide does not start while one is running.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
	/**
	 * Only the hide listener sets this flag, true on start and false on cancel or end; the show
	 * animation never touches it.
	 */
	private boolean isAnimating = false;
	/**
	 * Static, so every instance of this behavior shares one interpolator.
	 */
	private static final Interpolator interpolator = new FastOutSlowInInterpolator();

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
							   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
									   View directTargetChild, View target, int nestedScrollAxes) {
		return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	/**
	 * CoordinatorLayout uses this (Context, AttributeSet) signature when the behavior is named in
	 * a layout; both arguments are unused.
	 */
	public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
		super();
	}

	/**
	 * Accepts the scroll when the axes value is exactly SCROLL_AXIS_VERTICAL; any other value,
	 * including vertical combined with horizontal, goes to the superclass.
	 */
	public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
									  View directTargetChild, View target, int nestedScrollAxes) {
		// Ensure we react to vertical scrolling
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super
				.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
								   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		// The superclass runs first, so the button's default nested-scroll handling still happens
		// before the hide or show choice.
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		// Only the sign of dyConsumed matters: with dyConsumed 12, a visible button and no hide
		// running, it hides; with -12 and a GONE button, it shows; with 0, nothing happens.
		if (dyConsumed > 0 && !this.isAnimating && child.getVisibility() == View.VISIBLE) {
			// User scrolled down and the FAB is currently visible -> hide the FAB
			animateHide(child);
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			// User scrolled up and the FAB is currently not visible -> show the FAB
			animateShow(child);
		}
	}

	private void animateHide(FloatingActionButton child) {
		// Below API 14 nothing animates, so the button stays visible and the show branch never
		// fires.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The slide distance is height plus bottom margin, for example 56 + 16 = 72 pixels,
			// which moves the button fully past its margin.
			ViewCompat.animate(child).translationY(child.getHeight() + getBottomMargin(child)).setInterpolator(interpolator)
					.withLayer().setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {
					isAnimating = true;
				}

				@Override
				public void onAnimationCancel(View view) {
					isAnimating = false;
				}

				@Override
				public void onAnimationEnd(View view) {
					isAnimating = false;
					// GONE is set only after the slide finishes. During the slide the view is
					// still VISIBLE, so a scroll up cannot start a show mid-hide. A cancelled hide
					// leaves it VISIBLE but shifted.
					view.setVisibility(View.GONE);
				}
			}).start();
		}
	}

	private void animateShow(FloatingActionButton child) {
		// Visibility is set before the version check, so on every API level the button becomes
		// visible again.
		child.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Clearing the listener keeps the hide listener's onAnimationEnd from running after
			// this animation and setting the view GONE again.
			ViewCompat.animate(child).translationY(0f).setInterpolator(interpolator).withLayer().setListener(null)
					.start();
		}
	}

	private int getBottomMargin(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int bottomMargin = 0;
		// Falls back to 0 when the layout params carry no margins.
		if (params instanceof ViewGroup.MarginLayoutParams) bottomMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
		return bottomMargin;
	}
}
