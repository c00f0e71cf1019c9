/*
 * Image view that loads pictures by URL through the Universal Image Loader singleton and remembers
 * the last URL, skipping repeat requests for it. On SDK versions below M, with fading on, each
 * drawable it receives fades in over a placeholder. getBitmap reads the remembered URL's image
 * back from the loader's memory cache first, then from its disk cache.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalnelix.lib.interfaces.DisplayableView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireno.R;

public class NetworkImageView extends RoundRectImageView implements DisplayableView {

	/**
	 * 是否添加渐变动画
	 */
	private boolean isFadeIn = true;

	/**
	 * Last URL passed to displayImage; it is compared with TextUtils.equals, so two nulls also
	 * count as equal.
	 */
	private String mUrl;

	public NetworkImageView(Context context) {
		this(context, null);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NetworkImageView);
			isFadeIn = typedArray.getBoolean(0, true);
			typedArray.recycle();
		}
		if (isInEditMode() && this.getDrawable() == null) {
			setImageResource(R.color.red);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setImageDrawable(Drawable drawable) {
		// From M upward, or with fading off, the drawable is set directly.
		if (isFadeIn && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { getResources().getDrawable(R.drawable.image_hold), drawable });// 从占位图到真实图的透明过程
			super.setImageDrawable(transitionDrawable);
			// Blends from the placeholder to the new drawable over 300 ms.
			transitionDrawable.startTransition(300);
		} else {
			super.setImageDrawable(drawable);
		}
	}

	@Override
	public void displayImage(String url) {
		if (!TextUtils.equals(url, mUrl)) {
			this.mUrl = url;
			ImageLoader.getInstance().displayImage(url, this);
		}
	}

	/**
	 * Shares the URL check, so passing new options with the same URL does not reload.
	 */
	public void displayImage(String url, DisplayImageOptions options) {
		if (!TextUtils.equals(url, mUrl)) {
			this.mUrl = url;
			ImageLoader.getInstance().displayImage(url, this, options);
		}
	}

	/**
	 * 设置图片显示是否有透明渐变效果
	 */
	public void setIsFadeIn(boolean value) {
		this.isFadeIn = value;
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		// With no URL requested yet, null is returned.
		if (mUrl != null) {
			bitmap = ImageLoader.getInstance().getMemoryCache().get(mUrl);
			if (bitmap == null) {
				try {
					// Any exception from the disk lookup or decode is swallowed, leaving null.
					bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(mUrl).getAbsolutePath());
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}
}
