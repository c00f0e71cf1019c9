/*
 * Draws a crop frame over its whole area: a centred rectangle as wide as the view minus the
 * horizontal padding on each side, and as tall as that width times widthHeightRatio. Four filled
 * bands dim everything outside the frame, and a stroked border outlines it. Padding and ratio are
 * read on every draw, so they must be set before the view is drawn.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪图片的边框
 * 
 * 
 */
public class CropBorderView extends View {

	private Paint borderPaint;

	private int borderColor = Color.parseColor("#FFFFFF");
	/**
	 * Given in dip; the constructor converts it to pixels, so at density 2 the stroke is 2 px.
	 */
	private int borderWidth = 1;

	private int rectWidth;
	private int rectHeight;

	private float widthHeightRatio;

	private int horizontalPadding;
	private int verticalPadding;

	public CropBorderView(Context context) {
		this(context, null);
	}

	public CropBorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		rectWidth = getWidth() - horizontalPadding * 2; // 切图框的宽度 = 控件宽度 - 2 *
														// 水平填充

		rectHeight = (int) (rectWidth * widthHeightRatio); // 框的高度 = 宽度 * 宽高比
		// Example: a 1080×1920 view with 40 px padding and ratio 1.0 gives a 1000×1000 frame and a
		// vertical padding of 460; a ratio left at 0 gives a zero-height frame.
		verticalPadding = (getHeight() - rectHeight) / 2; // 垂直填充,

		// 绘制空白区域
		borderPaint.setColor(Color.parseColor("#aa000000"));
		borderPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), borderPaint); // 左边矩形区域
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), borderPaint); // 右边矩形区域
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, borderPaint); // 上方矩形区域
		canvas.drawRect(horizontalPadding, getHeight() - verticalPadding, getWidth() - horizontalPadding, getHeight(), borderPaint); // 下方矩形区域

		// 绘制边框
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding, borderPaint);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	public void setWidthHeightRatio(float widthHeightRatio) {
		this.widthHeightRatio = widthHeightRatio;
	}

}
