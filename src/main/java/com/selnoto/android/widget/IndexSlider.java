/*
 * A vertical strip of labels, optionally framed by a top and a bottom icon, that reports which
 * entry a finger is over while it touches or slides. Entries come from XML attributes or from
 * setItems, and each change rebuilds every child through refreshViews. Touch handling divides the
 * measured height by the number of entries, icons included, into equal segments. It then passes
 * the index of the segment under the finger to the OnSlideListener.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;

public class IndexSlider extends LinearLayout {

	private CharSequence[] items;
	private Drawable topIcon;
	private Drawable bottomIcon;
	private int itemCount;
	private float textSize;
	private int textColor;
	/**
	 * Height of one touch segment, where 0 means not yet computed; it is recomputed lazily on the
	 * next touch.
	 */
	private float segmentHeight = 0;
	private int itemBottomMargin;
	private OnSlideListener slideListener;
	/**
	 * When true, every child gets height 0 and weight 1 so the children split the height evenly,
	 * and the bottom margin is not applied.
	 */
	private boolean equalWeight;

	public IndexSlider(Context context) {
		// Skips readAttributes, so the vertical orientation is set here.
		super(context, null);
		setOrientation(VERTICAL);
	}

	public IndexSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	/**
	 * Replaces the labels and rebuilds all children; icons read from XML are kept.
	 */
	public void setItems(CharSequence[] items) {
		this.items = items;
		refreshViews();
	}

	private void readAttributes(AttributeSet attrs) {
		// The indices below are positions in R.styleable.IndexSlider.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IndexSlider);
		if (ta != null) {
			items = ta.getTextArray(0);
			topIcon = ta.getDrawable(1);
			bottomIcon = ta.getDrawable(2);
			itemBottomMargin = ta.getDimensionPixelSize(3, 0);
			// The size is in pixels, and addItemViews applies it with COMPLEX_UNIT_PX.
			textSize = ta.getDimensionPixelSize(4, 0);
			textColor = ta.getColor(5, Color.GRAY);
			equalWeight = ta.getBoolean(7, false);
			// Recycled before refreshViews because every needed value has already been copied into
			// fields.
			ta.recycle();
			setOrientation(VERTICAL);
			refreshViews();
		}
	}

	private void refreshViews() {
		// Icons are counted here only, so with both icons set, a list of 10 items gives
		// itemCount 12.
		itemCount = 0;
		segmentHeight = 0;
		if (items != null) {
			itemCount += items.length;
		}
		if (topIcon != null) {
			itemCount++;
		}
		if (bottomIcon != null) {
			itemCount++;
		}
		// The three add calls run in this order so the children stack as top icon, labels, bottom
		// icon, which matches the index order onTouchEvent reports.
		removeAllViews();

		addTopIcon();
		addItemViews();
		addBottomIcon();
	}

	private void addTopIcon() {
		if (topIcon == null) {
			return;
		}
		ImageView topIconIV = new ImageView(getContext());
		topIconIV.setImageDrawable(topIcon);
		topIconIV.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams lp;
		if (equalWeight) {
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
		} else {
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = itemBottomMargin;
		}
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(topIconIV, lp);
	}

	private void addItemViews() {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			TextView itemTV = new TextView(getContext());
			itemTV.setText(items[i]);
			itemTV.setTextColor(textColor);
			itemTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemTV.setGravity(Gravity.CENTER);
			LayoutParams lp;
			if (equalWeight) {
				lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
			} else {
				lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = itemBottomMargin;
			}
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			addView(itemTV, lp);
		}
	}

	private void addBottomIcon() {
		if (bottomIcon == null) {
			return;
		}
		ImageView bottomIconIV = new ImageView(getContext());
		bottomIconIV.setImageDrawable(bottomIcon);
		bottomIconIV.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams lp;
		if (equalWeight) {
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
		} else {
			// No bottom margin here, so there is no gap after the last child.
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(bottomIconIV, lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move events report a position, and ACTION_UP reports nothing. Returning true
		// for ACTION_DOWN as well is what keeps later move events coming to this view.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			if (slideListener != null) {
				if (segmentHeight == 0) {
					// Computed on the first touch, then cached until a rebuild or a size change
					// resets it.
					segmentHeight = (float) getMeasuredHeight() / itemCount;
				}
				// Positions above or below the view are clamped to the first or last index.
				if (event.getY() <= 0) {
					slideListener.onSlide(0);
				} else if (event.getY() >= getMeasuredHeight()) {
					slideListener.onSlide(itemCount - 1);
				} else {
					// Example: a 600 px height with itemCount 12 gives 50 px segments, so y = 125
					// reports index 2, which is the first label when a top icon is present.
					slideListener.onSlide((int) (event.getY() / segmentHeight));
				}
			}
			return true;
		}

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size invalidates the cached segment height.
		segmentHeight = 0;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.slideListener = listener;
	}

	public interface OnSlideListener {
		void onSlide(int position);
	}
}
