package com.selnoto.android.ui.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import java.io.File;
import java.net.URL;

/**
 * Builder typed by what a load produces. The overrides of the superclass's one-letter methods
 * delegate to named methods that return this type, so chained calls keep the option setters below
 * in reach without casts at the call site.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder a(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Delegates so both the one-letter and the named entry point run the same superclass call.
        return this.applyRequestOptions(requestOptions);
    }

    @Override
    public RequestBuilder a(TransitionOptions transitionOptions) {
        return this.transitionWith(transitionOptions);
    }

    @Override
    public RequestBuilder a(com.bumptech.glide.request.RequestListener requestListener) {
        return this.addListener(requestListener);
    }

    /**
     * The thumbnail builder is passed through unchanged; its type is not checked against
     * TranscodeType here.
     */
    @Override
    public RequestBuilder a(RequestBuilder k) {
        return this.thumbnailRequest(k);
    }

    @Override
    public RequestBuilder a(float thumbSizeMultiplier) {
        return this.thumbnailMultiplier(thumbSizeMultiplier);
    }

    @Override
    public RequestBuilder a(Object model) {
        return this.loadObject(model);
    }

    @Override
    public RequestBuilder a(String string) {
        return this.loadString(string);
    }

    @Override
    public RequestBuilder a(Uri uri) {
        return this.loadUri(uri);
    }

    @Override
    public RequestBuilder a(File file) {
        return this.loadFile(file);
    }

    @Override
    public RequestBuilder a(Integer resourceId) {
        return this.loadInteger(resourceId);
    }

    /**
     * Kept deprecated to match the superclass signature it overrides.
     */
    @Override
    @Deprecated
    public RequestBuilder a(URL url) {
        return this.loadUrl(url);
    }

    @Override
    public RequestBuilder a(byte[] model) {
        return this.loadBytes(model);
    }

    @Override
    @CheckResult
    public RequestBuilder b() {
        return this.makeCopy();
    }

    @Override
    @CheckResult
    protected RequestBuilder e() {
        return this.asDownloadOnlyRequest();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return this.makeCopy();
    }

    /**
     * Package-private: builders are created only by GlideRequests or by other builders in this
     * package.
     */
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Root constructor used by GlideRequests.asTypedBuilder, which passes its own manager and
     * field a.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @CheckResult
    protected GlideRequestBuilder<File> asDownloadOnlyRequest() {
        // Re-types the current builder to File, then reapplies the options held in field a so the
        // download request keeps them.
        return new GlideRequestBuilder<>(File.class, this).applyRequestOptions(a);
    }

    // Each option setter changes the current options in place when they already are
    // GlideRequestOptions, otherwise copies them into new GlideRequestOptions first.
    public GlideRequestBuilder<TranscodeType> setSizeMultiplier(float sizeMultiplier) {
        // The options are checked through a() but reassigned into b. Both branches always leave b
        // holding a GlideRequestOptions, so after the first setter call the in-place branch is the
        // one taken.
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(sizeMultiplier);
        } else {
            // b(b) seeds the fresh options from the current ones before the new value is set, so
            // earlier settings survive the wrap.
            b = new GlideRequestOptions().b(b).d(sizeMultiplier);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setSkipMemoryCache(boolean skip) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).f(skip);
        } else {
            b = new GlideRequestOptions().b(b).f(skip);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setUseAnimationPool(boolean use) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).g(use);
        } else {
            b = new GlideRequestOptions().b(b).g(use);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(diskCacheStrategy);
        } else {
            b = new GlideRequestOptions().b(b).d(diskCacheStrategy);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setPriority(Priority priority) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(priority);
        } else {
            b = new GlideRequestOptions().b(b).d(priority);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setPlaceholderDrawable(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).h(drawable);
        } else {
            b = new GlideRequestOptions().b(b).h(drawable);
        }
        return this;
    }

    /**
     * A resource id of 0 is passed through unchanged. Callers that want no placeholder skip this
     * call, as loadImageWithOptionalPlaceholder does.
     */
    public GlideRequestBuilder<TranscodeType> setPlaceholderResId(int resId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).q(resId);
        } else {
            b = new GlideRequestOptions().b(b).q(resId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setFallbackDrawable(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).i(drawable);
        } else {
            b = new GlideRequestOptions().b(b).i(drawable);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setFallbackResId(int resId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).r(resId);
        } else {
            b = new GlideRequestOptions().b(b).r(resId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setErrorDrawable(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).j(drawable);
        } else {
            b = new GlideRequestOptions().b(b).j(drawable);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setErrorResId(int resId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).s(resId);
        } else {
            b = new GlideRequestOptions().b(b).s(resId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setTheme(Resources.Theme theme) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).b(theme);
        } else {
            b = new GlideRequestOptions().b(b).b(theme);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setOnlyRetrieveFromCache(boolean flag) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).h(flag);
        } else {
            b = new GlideRequestOptions().b(b).h(flag);
        }
        return this;
    }

    /**
     * Width and height are passed through without range checks.
     */
    public GlideRequestBuilder<TranscodeType> setOverrideSize(int width, int height) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(width, height);
        } else {
            b = new GlideRequestOptions().b(b).d(width, height);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setTimeout(int timeoutMs) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).t(timeoutMs);
        } else {
            b = new GlideRequestOptions().b(b).t(timeoutMs);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setKey(com.bumptech.glide.load.Key key) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(key);
        } else {
            b = new GlideRequestOptions().b(b).d(key);
        }
        return this;
    }

    /**
     * The type parameter T ties the value to the option's declared type at compile time.
     */
    public <T> GlideRequestBuilder<TranscodeType> setOption(j<T> option, T t) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(option, t);
        } else {
            b = new GlideRequestOptions().b(b).d(option, t);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setResourceClass(Class<?> resourceClass) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(resourceClass);
        } else {
            b = new GlideRequestOptions().b(b).d(resourceClass);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setCompressFormat(Bitmap.CompressFormat format) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(format);
        } else {
            b = new GlideRequestOptions().b(b).d(format);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setCompressionQuality(int quality) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).u(quality);
        } else {
            b = new GlideRequestOptions().b(b).u(quality);
        }
        return this;
    }

    /**
     * The value is a long in microseconds. Passing milliseconds gives a frame a thousand times
     * earlier.
     */
    public GlideRequestBuilder<TranscodeType> setFrameTimeMicros(long micros) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(micros);
        } else {
            b = new GlideRequestOptions().b(b).d(micros);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDecodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(decodeFormat);
        } else {
            b = new GlideRequestOptions().b(b).d(decodeFormat);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDontTransform() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ac();
        } else {
            b = new GlideRequestOptions().b(b).ac();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDownsample(DownsampleStrategy downsampleStrategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(downsampleStrategy);
        } else {
            b = new GlideRequestOptions().b(b).d(downsampleStrategy);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setErrorDuration(int durationMs){
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).v(durationMs);
        } else {
            b = new GlideRequestOptions().b(b).v(durationMs);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyCenterCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ad();
        } else {
            b = new GlideRequestOptions().b(b).ad();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyFitCenter() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ae();
        } else {
            b = new GlideRequestOptions().b(b).ae();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyCircleCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).af();
        } else {
            b = new GlideRequestOptions().b(b).af();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyCenterInside() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ag();
        } else {
            b = new GlideRequestOptions().b(b).ag();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyNoAnimation() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ah();
        } else {
            b = new GlideRequestOptions().b(b).ah();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyAnimation() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ai();
        } else {
            b = new GlideRequestOptions().b(b).ai();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyDontTransform() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).aj();
        } else {
            b = new GlideRequestOptions().b(b).aj();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyNoTransform() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).ak();
        } else {
            b = new GlideRequestOptions().b(b).ak();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setBitmapTransformation(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).e(transformation);
        } else {
            b = new GlideRequestOptions().b(b).e(transformation);
        }
        return this;
    }

    /**
     * Varargs: an empty array is passed on as is, and what it means is left to the options class.
     */
    public GlideRequestBuilder<TranscodeType> setBitmapTransformations(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).b(transformations);
        } else {
            b = new GlideRequestOptions().b(b).b(transformations);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setBitmapTransformationOptional(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).f(transformation);
        } else {
            b = new GlideRequestOptions().b(b).f(transformation);
        }
        return this;
    }

    /**
     * Ties the transformation to one resource class, so it only applies to resources of that type.
     */
    public <T> GlideRequestBuilder<TranscodeType> setTypedTransformation(Class<T> clazz, com.bumptech.glide.load.Transformation<T> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).c(clazz, transformation);
        } else {
            b = new GlideRequestOptions().b(b).c(clazz, transformation);
        }
        return this;
    }

    public <T> GlideRequestBuilder<TranscodeType> setTypedTransformationOptional(Class<T> clazz, com.bumptech.glide.load.Transformation<T> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).d(clazz, transformation);
        } else {
            b = new GlideRequestOptions().b(b).d(clazz, transformation);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDontAnimate() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).al();
        } else {
            b = new GlideRequestOptions().b(b).al();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDontTransition() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).am();
        } else {
            b = new GlideRequestOptions().b(b).am();
        }
        return this;
    }

    /**
     * The named setters below call the superclass and cast the result. The casts hold because the
     * superclass methods return the same builder they were called on.
     */
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Unchecked cast. It fails at runtime if the superclass ever returns a builder that is not
        // a GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transitionWith(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>)super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailRequest(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>)super.a(thumbnailRequest);
    }

    public GlideRequestBuilder<TranscodeType> thumbnailMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>)super.a(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object o) {
        return (GlideRequestBuilder<TranscodeType>)super.a(o);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String s) {
        return (GlideRequestBuilder<TranscodeType>)super.a(s);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>)super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>)super.a(file);
    }

    public GlideRequestBuilder<TranscodeType> loadInteger(Integer integer) {
        return (GlideRequestBuilder<TranscodeType>)super.a(integer);
    }

    @Deprecated
    public GlideRequestBuilder<TranscodeType> loadUrl(URL url) {
        return (GlideRequestBuilder<TranscodeType>)super.a(url);
    }

    public GlideRequestBuilder<TranscodeType> loadBytes(byte[] bytes) {
        return (GlideRequestBuilder<TranscodeType>)super.a(bytes);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> makeCopy() {
        return (GlideRequestBuilder<TranscodeType>)super.b();
    }
}
