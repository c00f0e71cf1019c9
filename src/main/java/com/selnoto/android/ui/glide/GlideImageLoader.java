/*
 * Starts image loads into ImageViews. Each helper first checks the Context, then gets a Drawable
 * request from GlideApp.with(context).loadDrawable and chains options from GlideRequestBuilder. It
 * ends with into(target), which starts the load. The helpers differ only in the options they
 * chain: crossfade, a fixed override size with center-inside, circle crop, caller-supplied bitmap
 * transforms, and which placeholder shows while loading. No state is kept between calls, and two
 * helpers simply forward to others with preset arguments.
 */
package com.selnoto.android.ui.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;

public class GlideImageLoader {
    /**
     * Decodes as 32-bit ARGB and scales the image down inside a square box. The resId argument
     * goes to setOverrideSize(int), which uses one value for both width and height, so a value of
     * 200 gives a 200 by 200 pixel bound.
     */
    public static void loadImageWithResId(Context context, Object uri, ImageView target,int resId) {
        if (!isContextValid(context)) {
            return;
        }
        GlideRequestBuilder<Drawable> requestBuilder = GlideApp.with(context)
                .loadDrawable(uri);
        requestBuilder
                .setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .transitionWith(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .setOverrideSize(resId)
                .applyCenterInside()
                .setPlaceholderResId(R.drawable.image_hold)
                .into(target);
    }

    /**
     * Same chain as loadImageWithResId but with the caller's placeholder. The size is the square
     * bound, e.g. 120 limits the image to 120 by 120 pixels while keeping its aspect ratio.
     */
    public static void loadImageWithSize(Context context, Object uri, int placeHolder, ImageView target, int size) {
        if (!isContextValid(context)) {
            return;
        }
        GlideRequestBuilder<Drawable> requestBuilder = GlideApp.with(context)
                .loadDrawable(uri);
        requestBuilder
                .setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .transitionWith(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .setOverrideSize(size)
                .applyCenterInside()
                .setPlaceholderResId(placeHolder)
                .into(target);
    }

    public static void loadImage(Context context, Object imageUri, ImageView target) {
        loadImageWithPlaceholder(context, imageUri, R.drawable.image_hold, target);
    }

    public static void loadImageWithPlaceholder(Context context, Object imageUri, int placeHolder, ImageView target) {
        if (!isContextValid(context)) {
            return;
        }
        GlideRequestBuilder<Drawable> requestBuilder = GlideApp.with(context).loadDrawable(imageUri);
        // No transform is set here, so into(ImageView) lets Glide pick one from the view's scale
        // type.
        requestBuilder.transitionWith(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .setPlaceholderResId(placeHolder)
                .into(target);
    }

    /**
     * Always circle-crops through RequestOptions.circleCropTransform. A placeHolder of 0 leaves
     * the placeholder unset, so no placeholder drawable is applied.
     */
    public static void loadImageWithOptionalPlaceholder(Context context, int placeHolder, Object imageUri, ImageView target) {
        if (!isContextValid(context)) {
            return;
        }
        GlideRequestBuilder<Drawable> requestBuilder = GlideApp.with(context).loadDrawable(imageUri);
        if (placeHolder != 0) {// 0 : no placeholder
            requestBuilder.setPlaceholderResId(placeHolder);
        }
        requestBuilder.transitionWith(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .applyRequestOptions(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(target);
    }

    /**
     * Passes 0, so the result is circle-cropped with no placeholder.
     */
    public static void loadImageNoPlaceholder(Context context, Object imageUri, ImageView target) {
        loadImageWithOptionalPlaceholder(context, 0, imageUri, target);
    }

    /**
     * Sets a fixed width and height override with no crossfade and no explicit transform.
     */
    public static void loadImageResized(Context context, Object imageUri, int width, int height, ImageView target) {
        if (!isContextValid(context)) {
            return;
        }
        GlideRequestBuilder<Drawable> requestBuilder = GlideApp.with(context).loadDrawable(imageUri);
        requestBuilder.setOverrideSize(width, height)
                .setPlaceholderResId(R.drawable.image_hold)
                .into(target);
    }

    /**
     * When several transformations are given, Glide combines them and runs them in the order
     * given.
     */
    public static void loadImageTransformed(Context context, Object imageUri, ImageView target, Transformation<Bitmap>... transformations) {
        if (!isContextValid(context)) {
            return;
        }

        GlideRequestBuilder<Drawable> requestBuilder = GlideApp.with(context).loadDrawable(imageUri);
        requestBuilder.transitionWith(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .setBitmapTransformations(transformations)
                .setPlaceholderResId(R.drawable.image_hold)
                .into(target);
    }

    /**
     * Returns false for a null context and for an activity that is finishing or, on API 17 and up
     * where isDestroyed exists, destroyed; any other non-null context passes. When
     * DalneLixApplicationLike.isDebug is true, the checks are skipped and every context passes,
     * null included.
     */
    private static boolean isContextValid(Context context) {
        if (DalneLixApplicationLike.isDebug) return true;

        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
