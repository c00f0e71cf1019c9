/*
 * A FrameLayout that keeps references to certain children as they are added and applies an
 * editable flag to them. The single-argument addView records every TextView for the highlight
 * pulse, keeps the latest DrawBoardView and JigsawView, and passes the current flag to JigsawView
 * and StickerView children. When not editable, the layout intercepts every touch so its children
 * receive none. refreshHighlight and pulseTextViews give their visual cues only while editable.
 */
package com.selnoto.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prireno.R;

import java.util.ArrayList;

public class JigsawLayout extends FrameLayout {

	private ArrayList<TextView> textViews = new ArrayList<>();
	private DrawBoardView drawBoard;
	private JigsawView jigsawView;
	private boolean editable = true;

	public JigsawLayout(@NonNull Context context) {
		super(context);
	}

	public JigsawLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public JigsawLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Does nothing until a DrawBoardView has been added; otherwise it replaces that board's paths
	 * with a copy of the other board's and redraws.
	 */
	public void copyPathsFrom(DrawBoardView drawBoardView) {
		if (drawBoard != null) {
			drawBoard.setmCurrentPathAndPaints(drawBoardView.getmCurrentPathAndPaints().copy());
			drawBoard.invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !editable;
	}

	public void refreshHighlight() {
		if (jigsawView != null) {
			jigsawView.highlight();
		}
		pulseTextViews();
	}

	/**
	 * Each background is reset, faded from alpha 0 to 255 over 500 ms, then played back once in
	 * reverse, so it ends transparent after about one second.
	 */
	public void pulseTextViews() {
		if (!editable) {
			return;
		}
		for (TextView textView : textViews) {
			textView.setBackgroundResource(R.drawable.bg_light_pink_stroke_dash_pink);
			final Drawable background = textView.getBackground();
			final ValueAnimator animator = ValueAnimator.ofInt(0, 255);
			animator.setDuration(500);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int alpha = (int) animation.getAnimatedValue();
					background.setAlpha(alpha);
				}
			});
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setRepeatCount(1);
			animator.start();
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		if (child instanceof TextView) {
			textViews.add((TextView) child);
		}
		if (child instanceof DrawBoardView) {
			drawBoard = (DrawBoardView) child;
		}
		if (child instanceof JigsawView) {
			jigsawView = (JigsawView) child;
			jigsawView.setNeedHighlight(editable);
		}
		if (child instanceof StickerView) {
			((StickerView) child).setEditable(editable);
		}
	}

	/**
	 * Affects interception, later pulses and children added afterwards; children already added
	 * keep the flag they were given.
	 */
	public void setEditableState(boolean editable) {
		this.editable = editable;
	}
}
