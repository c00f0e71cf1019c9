/*
 * Draws a pager dot whose size and colour move linearly from the unselected to the selected look
 * as positionOffset goes from 0 to 1. Radii and colours come from XML attributes with defaults.
 * Width and height are both twice the current radius, and the dot is drawn left-aligned.
 */
package com.selnoto.android.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

public class PagerDotView extends PagerMarkView {

	private int mDotRadius;
	private int mDotRadiusSelected;

	private int mDotColorSelected;
	private int mDotColorUnselected;

	private Paint mPaint;
	private ArgbEvaluator evaluator;

	public PagerDotView(Context context) {
		this(context, null);
	}

	public PagerDotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerDotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerDotView);

		// Without XML attributes (null attrs) radius and colours take these defaults.
		mDotRadius = (int) typedArray.getDimension(0, DensityUtil.dip2px(context, 3.0f));
		// Defaults to the unselected radius, so without that attribute only the colour changes.
		mDotRadiusSelected = (int) typedArray.getDimension(1, mDotRadius);
		mDotColorSelected = typedArray.getColor(2, getResources().getColor(R.color.main_color));
		mDotColorUnselected = typedArray.getColor(3, getResources().getColor(R.color.white));

		typedArray.recycle();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		evaluator = new ArgbEvaluator();
	}

	@Override
	protected int onMeasureWidth(int position, float positionOffset) {
		// Example: radius 3 px, selected 5 px and offset 0.5 give radius 4 and a size of 8 px;
		// position is not used.
		return (int) ((mDotRadius + (mDotRadiusSelected - mDotRadius) * positionOffset) * 2);
	}

	@Override
	protected int onMeasureHeight(int position, float positionOffset) {
		return (int) ((mDotRadius + (mDotRadiusSelected - mDotRadius) * positionOffset) * 2);
	}

	@Override
	protected void onDraw(Canvas canvas, int position, float positionOffset) {
		// ArgbEvaluator blends each colour channel, so offset 0 gives the unselected colour and 1
		// the selected one.
		mPaint.setColor((Integer) evaluator.evaluate(positionOffset, mDotColorUnselected, mDotColorSelected));
		float radio = mDotRadius + (mDotRadiusSelected - mDotRadius) * positionOffset;
		// The centre y sits at the larger of the two radii for every offset, so dots of different
		// sizes share one centre line.
		canvas.drawCircle(radio, Math.max(mDotRadius, mDotRadiusSelected), radio, mPaint);
	}
}
