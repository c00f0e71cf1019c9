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
	 * These are static, so only the most recently constructed layout is reached by clip and
	 * setImageBitmap; an earlier instance keeps drawing but is no longer controlled.
	 */
	private static CropBorderView cropBorderView;
	private static CropPhotoImageView cropPhotoImageView;

	/**
	 * Static defaults are read in init, so the static setters only take effect for layouts
	 * constructed after they are called.
	 */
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

		ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(cropPhotoImageView, lp);
		addView(cropBorderView, lp);

		// Converts the dp value in place; a second layout construction converts the already
		// converted pixel value again.
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

		cropBorderView.setWidthHeightRatio(widthHeightRatio);
		cropBorderView.setHorizontalPadding(horizontalPadding);
		cropPhotoImageView.setWidthHeightRatio(widthHeightRatio);
		cropPhotoImageView.setHorizontalPadding(horizontalPadding);
	}

	/**
	 * The value is treated as dp and only applied by the next constructor.
	 */
	public static void setHorizontalPadding(int hPadding) {
		CropPhotoLayout.horizontalPadding = hPadding;
	}

	public static Bitmap clip() {
		// Throws if no layout has been constructed yet, unlike setImageBitmap which logs and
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
