/*
 * Wraps Glide's RequestBuilder so every option setter returns GlideRequestBuilder, letting callers
 * chain loads, options, transitions and into(...) in one expression. Each named setter calls the
 * superclass method through super and casts the result. Calling super rather than the overridden
 * name keeps the overrides from looping back into themselves. The casts hold because the
 * superclass methods hand back this builder or a clone of it, and cloning keeps the runtime class.
 * Builders come from GlideRequests.asTypedBuilder or from re-typing an existing builder, as the
 * download-only path does.
 */
package com.selnoto.android.ui.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Builder typed by what a load produces. The overrides of the superclass's methods
 * delegate to named methods that return this type, so chained calls keep the option setters below
 * in reach without casts at the call site.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Delegates so both the overriding and the named entry point run the same superclass call.
        return this.applyRequestOptions(requestOptions);
    }

    /**
     * Routed so that superclass code calling transition(...) runs the same path as transitionWith.
     */
    @Override
    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return this.transitionWith(transitionOptions);
    }

    /**
     * Glide's listener(...) replaces any listeners already set, unlike addListener below, which
     * appends. It has no named counterpart and calls super directly.
     */
    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return super.listener(requestListener);
    }

    /**
     * The thumbnail request loads alongside the main one and is shown until the main result is
     * ready.
     */
    @Override
    public RequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> k) {
        return this.thumbnailRequest(k);
    }

    /**
     * Routes to thumbnailMultiplier; Glide requires the multiplier to lie between 0 and 1.
     */
    @Override
    public RequestBuilder<TranscodeType> thumbnail(float thumbSizeMultiplier) {
        return this.thumbnailMultiplier(thumbSizeMultiplier);
    }

    /**
     * Each load overload forwards to a typed named method, so a model passed through the
     * RequestBuilder signature still ends in super.load.
     */
    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return this.loadObject(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        return this.loadString(string);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return this.loadUri(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> load(File file) {
        return this.loadFile(file);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return this.loadInteger(resourceId);
    }

    @Override
    @Deprecated
    public RequestBuilder<TranscodeType> load(URL url) {
        return this.loadUrl(url);
    }

    @Override
    public RequestBuilder<TranscodeType> load(byte[] model) {
        return this.loadBytes(model);
    }

    /**
     * Copies come from makeCopy, which calls super.clone. Object cloning keeps the runtime class,
     * so the copy is still a GlideRequestBuilder.
     */
    @Override
    @CheckResult
    public RequestBuilder<TranscodeType> clone() {
        return this.makeCopy();
    }

    /**
     * Hook the superclass uses when it needs a File-typed download-only request. Routing it to
     * asDownloadOnlyRequest makes that request a GlideRequestBuilder too.
     */
    @Override
    @CheckResult
    protected RequestBuilder<File> getDownloadOnlyRequest() {
        return this.asDownloadOnlyRequest();
    }

    /**
     * Re-typing constructor: it takes over the settings of other while producing transcodeClass,
     * e.g. File for downloads.
     */
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Root constructor used by GlideRequests.asTypedBuilder, which passes its own manager, Glide and
     * context.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    protected GlideRequestBuilder<File> asDownloadOnlyRequest() {
        // Re-types the current builder to File, then applies the download-only options.
        return new GlideRequestBuilder<>(File.class, this).applyRequestOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Glide rejects multipliers outside 0 to 1; for example, 0.5 loads at half of the target's
     * width and height.
     */
    public GlideRequestBuilder<TranscodeType> setSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> setUseUnlimitedSourceGeneratorsPool(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(skip);
    }

    public GlideRequestBuilder<TranscodeType> setUseAnimationPool(boolean use) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(use);
    }

    /**
     * Controls which of the source data and the decoded, transformed resource are written to the
     * disk cache.
     */
    public GlideRequestBuilder<TranscodeType> setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    public GlideRequestBuilder<TranscodeType> setPriority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    public GlideRequestBuilder<TranscodeType> setPlaceholderDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * Shown in the target while the load runs, and replaced by the result or by the error
     * drawable.
     */
    public GlideRequestBuilder<TranscodeType> setPlaceholderResId(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resId);
    }

    /**
     * The fallback is shown when the model is null, a case where the error drawable would
     * otherwise be used.
     */
    public GlideRequestBuilder<TranscodeType> setFallbackDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    public GlideRequestBuilder<TranscodeType> setFallbackResId(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(resId);
    }

    /**
     * Shown when the load fails.
     */
    public GlideRequestBuilder<TranscodeType> setErrorDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    public GlideRequestBuilder<TranscodeType> setErrorResId(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resId);
    }

    public GlideRequestBuilder<TranscodeType> setTheme(Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    /**
     * True keeps the result out of the memory cache; the disk cache is governed separately by
     * setDiskCacheStrategy.
     */
    public GlideRequestBuilder<TranscodeType> setSkipMemoryCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    /**
     * Decodes to this size instead of the target's measured size. For example, 300 by 200 bounds
     * the result, which the chosen transform then fits.
     */
    public GlideRequestBuilder<TranscodeType> setOverrideSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * Uses one value for both sides, so setOverrideSize(150) equals setOverrideSize(150, 150).
     */
    public GlideRequestBuilder<TranscodeType> setOverrideSize(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.override(size);
    }

    /**
     * The signature key becomes part of the cache key, so changing it makes Glide treat the same
     * model as new data.
     */
    public GlideRequestBuilder<TranscodeType> setKey(com.bumptech.glide.load.Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    public <T> GlideRequestBuilder<TranscodeType> setOption(Option<T> option, T t) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, t);
    }

    /**
     * Decodes to the given resource class before transcoding to TranscodeType.
     */
    public GlideRequestBuilder<TranscodeType> setResourceClass(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * The format and quality apply when Glide encodes decoded bitmaps into its disk cache.
     */
    public GlideRequestBuilder<TranscodeType> setCompressFormat(Bitmap.CompressFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * Glide requires the quality to be between 0 and 100.
     */
    public GlideRequestBuilder<TranscodeType> setCompressionQuality(int quality) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * For video models, picks the frame at this time, given in microseconds.
     */
    public GlideRequestBuilder<TranscodeType> setFrameTimeMicros(long micros) {
        return (GlideRequestBuilder<TranscodeType>) super.frame(micros);
    }

    public GlideRequestBuilder<TranscodeType> setDecodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (GlideRequestBuilder<TranscodeType>) super.format(decodeFormat);
    }

    /**
     * Keeps decoded bitmaps out of Bitmap.Config.HARDWARE, whose pixels cannot be read or drawn by
     * software canvases.
     */
    public GlideRequestBuilder<TranscodeType> setDisallowHardwareConfig() {
        return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    public GlideRequestBuilder<TranscodeType> setDownsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * Sets the timeout, in milliseconds, for Glide's HTTP fetches.
     */
    public GlideRequestBuilder<TranscodeType> setTimeout(int timeoutMs){
        return (GlideRequestBuilder<TranscodeType>) super.timeout(timeoutMs);
    }

    /**
     * The optional forms skip resource types that have no matching transformation. The plain
     * forms, such as applyCenterCrop, make the load fail for those types.
     */
    public GlideRequestBuilder<TranscodeType> applyOptionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    public GlideRequestBuilder<TranscodeType> applyCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    public GlideRequestBuilder<TranscodeType> applyOptionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    public GlideRequestBuilder<TranscodeType> applyFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    public GlideRequestBuilder<TranscodeType> applyOptionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * Scales the image down to fit inside the target while keeping its aspect ratio, and leaves
     * smaller images at their own size.
     */
    public GlideRequestBuilder<TranscodeType> applyCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    public GlideRequestBuilder<TranscodeType> applyOptionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Crops to a circle the size of the shorter side, leaving the corners transparent.
     */
    public GlideRequestBuilder<TranscodeType> applyCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    public GlideRequestBuilder<TranscodeType> setBitmapTransformation(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Several transformations are combined and run in order, each one receiving the previous one's
     * output.
     */
    public GlideRequestBuilder<TranscodeType> setBitmapTransformations(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    public GlideRequestBuilder<TranscodeType> setBitmapTransformationOptional(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    public <T> GlideRequestBuilder<TranscodeType> setTypedTransformationOptional(Class<T> clazz, com.bumptech.glide.load.Transformation<T> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(clazz, transformation);
    }

    public <T> GlideRequestBuilder<TranscodeType> setTypedTransformation(Class<T> clazz, com.bumptech.glide.load.Transformation<T> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(clazz, transformation);
    }

    /**
     * Also stops into(ImageView) from adding a transform derived from the view's scale type.
     */
    public GlideRequestBuilder<TranscodeType> setDontTransform() {
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    /**
     * Asks decoders not to produce animated resources, so a GIF shows as a still image.
     */
    public GlideRequestBuilder<TranscodeType> setDontAnimate() {
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * Merges the given options into this builder's own; calls to both apply and
     * applyRequestOptions end here.
     */
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The transition plays when the result replaces the placeholder, e.g. the crossfade used by
     * GlideImageLoader.
     */
    public GlideRequestBuilder<TranscodeType> transitionWith(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>)super.addListener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailRequest(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>)super.thumbnail(thumbnailRequest);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>)super.thumbnail(sizeMultiplier);
    }

    /**
     * Each load method only records the model; nothing is fetched until into(...) or another
     * terminal call runs.
     */
    public GlideRequestBuilder<TranscodeType> loadObject(Object o) {
        return (GlideRequestBuilder<TranscodeType>)super.load(o);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String s) {
        return (GlideRequestBuilder<TranscodeType>)super.load(s);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>)super.load(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>)super.load(file);
    }

    public GlideRequestBuilder<TranscodeType> loadInteger(Integer integer) {
        return (GlideRequestBuilder<TranscodeType>)super.load(integer);
    }

    @Deprecated
    public GlideRequestBuilder<TranscodeType> loadUrl(URL url) {
        return (GlideRequestBuilder<TranscodeType>)super.load(url);
    }

    public GlideRequestBuilder<TranscodeType> loadBytes(byte[] bytes) {
        return (GlideRequestBuilder<TranscodeType>)super.load(bytes);
    }

    /**
     * Calls super.clone rather than clone(), because clone() is overridden to come back here and
     * would recurse.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> makeCopy() {
        return (GlideRequestBuilder<TranscodeType>)super.clone();
    }
}
