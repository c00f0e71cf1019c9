/*
 * Builds a Fresco drawee hierarchy from layout attributes with local defaults, then loads images
 * on request. The constructors that take a context run init, which reads Fresco's
 * GenericDraweeView attributes, plus an AspectRatioImageView ratio, into locals. It then feeds
 * each value into a GenericDraweeHierarchyBuilder and installs the result along with an aspect
 * ratio. displayImage waits for the next pre-draw pass, so the view's measured width and height
 * are known when the image request is sized from them.
 */
package com.selnoto.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.prireno.R;

/**
 * 利用fresco的图片加载控件，可以displayImage(Uri)
 * 
 * 
 */
public class DraweeView extends GenericDraweeView {

	/**
	 * Uses the given hierarchy as is; init is not run, so none of the defaults or XML attributes
	 * below apply.
	 */
	public DraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public DraweeView(Context context) {
		super(context);
		init(context, null);
	}

	public DraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public void displayImage(final Uri uri) {
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Asks the pipeline to resize to the view's size at this pre-draw pass and to
				// auto-rotate the image.
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(getWidth(), getHeight())).setAutoRotateEnabled(true).build();
				// Passing the current controller lets the builder reuse it rather than always
				// making a new one.
				DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(getController()).setImageRequest(request).build();
				DraweeView.this.setController(controller);
				// Removed after its first run so one displayImage call loads once; each call
				// registers its own listener.
				getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		// Asks for a draw so the listener runs even on a laid-out view that nothing else redraws.
		invalidate();
	}

	private void init(Context context, AttributeSet attrs) {
		// Defaults used when attrs is null or an attribute is absent; only the placeholder and
		// pressed overlay have resources, and the other images default to id 0.
		int fadeDuration = 300;

		float aspectRatio = 1.0f;

		int placeholderImageId = R.drawable.loading_image;
		ScalingUtils.ScaleType placeholderImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;

		int retryImageId = 0;
		ScalingUtils.ScaleType retryImageScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;

		int failureImageId = 0;
		ScalingUtils.ScaleType failureImageScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;

		int progressBarImageId = 0;
		ScalingUtils.ScaleType progressBarImageScaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE;

		ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;

		int backgroundImageId = 0;
		int overlayImageId = 0;
		int pressedStateOverlayImageId = R.color.btn_alpha_light;

		boolean roundAsCircle = false;
		int roundedCornerRadius = 0;
		boolean roundTopLeft = true;
		boolean roundTopRight = true;
		boolean roundBottomRight = true;
		boolean roundBottomLeft = true;
		int roundWithOverlayColor = 0;
		int roundingBorderWidth = 0;
		int roundingBorderColor = 0;

		int progressBarAutoRotateInterval = 0;

		if (attrs != null) {
			// Attributes are read by index within that styleable; each read keeps the default
			// above when the attribute is not set.
			TypedArray gdhAttrs = context.obtainStyledAttributes(attrs, com.facebook.drawee.R.styleable.GenericDraweeView);
			try {
				fadeDuration = gdhAttrs.getInt(0, fadeDuration);

				// -100 marks an unset ratio; the AspectRatioImageView attribute is tried next, and
				// failing that the ratio stays 1.0.
				float tempAspectRatio = gdhAttrs.getFloat(1, -100.0f);
				if (tempAspectRatio == -100.0f) {
					TypedArray captureAttrs = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
					tempAspectRatio = captureAttrs.getFloat(0, aspectRatio);
					captureAttrs.recycle();
				}
				aspectRatio = tempAspectRatio;

				placeholderImageId = gdhAttrs.getResourceId(2, placeholderImageId);
				placeholderImageScaleType = getScaleTypeFromXml(gdhAttrs, 3, placeholderImageScaleType);

				retryImageId = gdhAttrs.getResourceId(4, retryImageId);
				retryImageScaleType = getScaleTypeFromXml(gdhAttrs, 5, retryImageScaleType);

				failureImageId = gdhAttrs.getResourceId(6, failureImageId);
				failureImageScaleType = getScaleTypeFromXml(gdhAttrs, 7, failureImageScaleType);

				progressBarImageId = gdhAttrs.getResourceId(8, progressBarImageId);
				progressBarImageScaleType = getScaleTypeFromXml(gdhAttrs, 9, progressBarImageScaleType);
				progressBarAutoRotateInterval = gdhAttrs.getInteger(10, 0);

				actualImageScaleType = getScaleTypeFromXml(gdhAttrs, 11, actualImageScaleType);

				backgroundImageId = gdhAttrs.getResourceId(12, backgroundImageId);
				overlayImageId = gdhAttrs.getResourceId(13, overlayImageId);
				pressedStateOverlayImageId = gdhAttrs.getResourceId(14, pressedStateOverlayImageId);

				roundAsCircle = gdhAttrs.getBoolean(15, roundAsCircle);
				roundedCornerRadius = gdhAttrs.getDimensionPixelSize(16, roundedCornerRadius);
				roundTopLeft = gdhAttrs.getBoolean(17, roundTopLeft);
				roundTopRight = gdhAttrs.getBoolean(18, roundTopRight);
				roundBottomRight = gdhAttrs.getBoolean(19, roundBottomRight);
				roundBottomLeft = gdhAttrs.getBoolean(20, roundBottomLeft);
				roundWithOverlayColor = gdhAttrs.getColor(21, roundWithOverlayColor);
				roundingBorderWidth = gdhAttrs.getDimensionPixelSize(22, roundingBorderWidth);
				roundingBorderColor = gdhAttrs.getColor(23, roundingBorderColor);
			} finally {
				gdhAttrs.recycle();
			}
		}

		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
		builder.setFadeDuration(fadeDuration);
		// drawee里的占位图
		if (placeholderImageId > 0) {
			builder.setPlaceholderImage(getResources().getDrawable(placeholderImageId), placeholderImageScaleType);
		}
		// 重试图
		if (retryImageId > 0) {
			builder.setRetryImage(getResources().getDrawable(retryImageId), retryImageScaleType);
		}
		// 加载失败图
		if (failureImageId > 0) {
			builder.setFailureImage(getResources().getDrawable(failureImageId), failureImageScaleType);
		}
		// 进度条
		if (progressBarImageId > 0) {
			Drawable progressBarImageDrawable = getResources().getDrawable(progressBarImageId);
			// With a positive interval the progress image spins via AutoRotateDrawable; otherwise
			// it is shown still.
			if (progressBarAutoRotateInterval > 0) {
				progressBarImageDrawable = new AutoRotateDrawable(progressBarImageDrawable, progressBarAutoRotateInterval);
			}
			builder.setProgressBarImage(progressBarImageDrawable, progressBarImageScaleType);
		}
		// drawee背景
		if (backgroundImageId > 0) {
			builder.setBackground(getResources().getDrawable(backgroundImageId));
		}
		// 覆盖层
		if (overlayImageId > 0) {
			builder.setOverlay(getResources().getDrawable(overlayImageId));
		}
		// drawee点击
		if (pressedStateOverlayImageId > 0) {
			builder.setPressedStateOverlay(getResources().getDrawable(pressedStateOverlayImageId));
		}
		// 实际显示的图片充满drawee的方式
		builder.setActualImageScaleType(actualImageScaleType);
		// 添加圆角
		if (roundAsCircle || roundedCornerRadius > 0) {
			RoundingParams roundingParams = new RoundingParams();
			roundingParams.setRoundAsCircle(roundAsCircle);
			if (roundedCornerRadius > 0) {
				// Each flag picks the radius or 0 for its corner, in top-left, top-right,
				// bottom-right, bottom-left order; e.g. radius 12 with roundTopLeft false gives 0,
				// 12, 12, 12.
				roundingParams.setCornersRadii(roundTopLeft ? roundedCornerRadius : 0, roundTopRight ? roundedCornerRadius : 0, roundBottomRight ? roundedCornerRadius : 0, roundBottomLeft ? roundedCornerRadius : 0);
			}
			if (roundWithOverlayColor != 0) {
				roundingParams.setOverlayColor(roundWithOverlayColor);
			}
			// A border needs both a non-zero colour and a positive width.
			if (roundingBorderColor != 0 && roundingBorderWidth > 0) {
				roundingParams.setBorder(roundingBorderColor, roundingBorderWidth);
			}
			builder.setRoundingParams(roundingParams);
		}
		this.setHierarchy(builder.build());

		// Applied after the hierarchy, so the attribute ratio or the 1.0 default governs how the
		// view is measured.
		setAspectRatio(aspectRatio);
	}

	private static ScalingUtils.ScaleType getScaleTypeFromXml(TypedArray gdhAttrs, int attrId, ScalingUtils.ScaleType defaultScaleType) {
		int ordinal = gdhAttrs.getInt(attrId, -1);
		// Maps the stored integer to the ScaleType at that enum position; -1 means the attribute
		// was absent. Example: 0 gives the first constant of ScaleType.values().
		return ordinal >= 0 ? ScalingUtils.ScaleType.values()[ordinal] : defaultScaleType;
	}
}
