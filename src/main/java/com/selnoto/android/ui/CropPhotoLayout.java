/*
 * Stacks a full-size crop image view under a full-size crop border view and publishes them through
 * static fields, so static methods can set the bitmap and clip without a reference to the layout.
 * Ratio and padding are static too and are read only in the constructor, so their setters must be
 * called before a layout is created. Each new layout takes over the static views, and attaching
 * and detaching hand them back and forth with its own pair.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnelix.lib.util.Logger;

public class CropPhotoLayout extends FrameLayout {

	private final static String TAG = CropPhotoLayout.class.getSimpleName();

	/**
	 * Point at the children of the layout that last claimed them; they are null after that layout
	 * detaches until another one attaches.
	 */
	private static CropBorderView cropBorderView;
	private static CropPhotoImageView cropPhotoImageView;

	/**
	 * This instance's own children, kept so it can reclaim the static slots when it is attached.
	 */
	private CropBorderView ownBorderView;
	private CropPhotoImageView ownImageView;

	private static float widthHeightRatio = 1.0f;
	private static int horizontalPadding = 20;

	public CropPhotoLayout(Context context) {
		this(context, null);
	}

	public CropPhotoLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropPhotoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		cropBorderView = new CropBorderView(context);
		cropPhotoImageView = new CropPhotoImageView(context);
		ownBorderView = cropBorderView;
		ownImageView = cropPhotoImageView;

		ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(cropPhotoImageView, lp);
		// Added after the image view so the border draws on top of it.
		addView(cropBorderView, lp);

		// Converts the dp value to pixels for this layout; the stored dp value is kept.
		int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

		cropBorderView.setWidthHeightRatio(widthHeightRatio);
		cropBorderView.setHorizontalPadding(paddingPx);
		cropPhotoImageView.setWidthHeightRatio(widthHeightRatio);
		cropPhotoImageView.setHorizontalPadding(paddingPx);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (cropPhotoImageView == null) {
			cropBorderView = ownBorderView;
			cropPhotoImageView = ownImageView;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the static slots only when they still belong to this layout, so detaching an
		// older layout does not drop a newer layout's views.
		if (cropPhotoImageView == ownImageView) {
			cropBorderView = null;
			cropPhotoImageView = null;
		}
		super.onDetachedFromWindow();
	}

	public static void setHorizontalPadding(int hPadding) {
		CropPhotoLayout.horizontalPadding = hPadding;
	}

	public static Bitmap clip() {
		// Throws if no layout is currently held, unlike setImageBitmap which logs and
		// ignores.
		return cropPhotoImageView.clip();
	}

	public static void setImageBitmap(Bitmap bitmap) {
		if (cropPhotoImageView == null) {
			Logger.e(CropPhotoLayout.TAG, "imageView为空");
		} else {
			cropPhotoImageView.setImageBitmap(bitmap);
		}
	}

	public static void setWidthHeightRatio(float whRatio) {
		CropPhotoLayout.widthHeightRatio = whRatio;
	}
}
