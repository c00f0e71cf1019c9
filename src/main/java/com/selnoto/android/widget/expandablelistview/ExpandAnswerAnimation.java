/*
 * Animates an answer view, and optionally a group view along with it, between shown and hidden by
 * changing the bottom margin in its LinearLayout parameters. prepare reads each view's current
 * bottom margin once to choose a direction: a margin of 0 means the view is shown, so it collapses
 * to minus its height, and any other margin expands back to 0. applyTransformation then moves both
 * margins together on each frame and requests a new layout.
 */
package com.selnoto.android.widget.expandablelistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnswerAnimation extends Animation {
	private View groupView = null;
	private LinearLayout.LayoutParams groupParams = null;
	private int groupStartMargin = 0;
	private int groupEndMargin = 0;
	
	private View answerView = null;
	private LinearLayout.LayoutParams answerParams = null;
	private int answerStartMargin = 0;
	private int answerEndMargin = 0;
	
	public ExpandAnswerAnimation(View answerView, View groupView)
	{
		prepare(answerView, groupView, 300);
	}
	
	public ExpandAnswerAnimation(View answerView, View groupView, int duration)
	{
		prepare(answerView, groupView, duration);
	}
	
	private void prepare(View answerView, View groupView, int duration)
	{
		setDuration(duration);
		if (groupView != null)
		{
			this.groupView = groupView;
			groupParams = (LinearLayout.LayoutParams) groupView.getLayoutParams();
			groupStartMargin = groupParams.bottomMargin;
			// Example: a 120 px tall view with margin 0 gets an end margin of -120 and collapses,
			// while a view at -120 gets 0 and expands. The height is read here, so the view must
			// already be laid out.
			groupEndMargin = groupStartMargin == 0 ? 0 - groupView.getHeight() : 0;
			// The view is made visible first so that one starting collapsed and GONE can be seen
			// while it expands.
			groupView.setVisibility(View.VISIBLE);
		}
		this.answerView = answerView;
		answerParams = (LinearLayout.LayoutParams) answerView.getLayoutParams();
		answerStartMargin = answerParams.bottomMargin;
		answerEndMargin = answerStartMargin == 0 ? 0 - answerView.getHeight() : 0;
		answerView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (groupView != null)
		{
			if (interpolatedTime < 1.0f)
			{
				// Example: halfway through, with start 0 and end -120, delta is -60 and the margin
				// becomes -60.
				int delta = (int)((groupEndMargin - groupStartMargin) * interpolatedTime);
				groupParams.bottomMargin = groupStartMargin + delta;
				groupView.requestLayout();
			}
			else
			{
				// The last frame sets the exact end value, which the int cast could otherwise
				// miss, and hides views that ended collapsed.
				groupParams.bottomMargin = groupEndMargin;
				groupView.requestLayout();
				if (groupEndMargin != 0)
				{
					groupView.setVisibility(View.GONE);
				}
			}
		}
		if (interpolatedTime < 1.0f)
		{
			int delta = (int)((answerEndMargin - answerStartMargin) * interpolatedTime);
			answerParams.bottomMargin = answerStartMargin + delta;
			answerView.requestLayout();
		}
		else
		{
			answerParams.bottomMargin = answerEndMargin;
			answerView.requestLayout();
			if (answerEndMargin != 0)
			{
				answerView.setVisibility(View.GONE);
			}
		}
	}
}
