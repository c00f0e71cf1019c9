package com.selnoto.android.ui.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;

import java.io.File;

/**
 * Request manager whose overrides hand out GlideRequestBuilder instances, so every entry point
 * yields the typed builder with the option setters.
 */
public class GlideRequests extends RequestManager {
    @Override
    public RequestBuilder a(Object o) {
        return this.loadDrawable(o);
    }

    @Override
    public RequestBuilder a(Class c) {
        return this.asTypedBuilder(c);
    }

    /**
     * Routes the one-letter file load to loadAsFile so the result is typed as a File builder.
     */
    @Override
    public RequestBuilder b(Object o) {
        return this.loadAsFile(o);
    }

    @Override
    public RequestBuilder j() {
        return this.asBitmap();
    }

    @Override
    public RequestBuilder k() {
        return this.asGif();
    }

    @Override
    public RequestBuilder l() {
        return this.asDrawable();
    }

    @Override
    public RequestBuilder m() {
        return this.asFile();
    }

    @Override
    public RequestBuilder n() {
        return this.asDownloadOnly();
    }

    public GlideRequests(Glide glide, Lifecycle requestTracker, com.bumptech.glide.manager.RequestManagerTreeNode targetTracker) {
        super(glide, requestTracker, targetTracker);
    }

    /**
     * Builds directly instead of through the superclass factory, so the returned object is a
     * GlideRequestBuilder and the casts in the other methods stay valid.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asTypedBuilder(
            Class<ResourceType> resourceClass){
        return new GlideRequestBuilder<>(this.a,this,resourceClass);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast depends on the superclass routing through the overridden a(Class), which
        // creates GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.k();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.l();
    }

    public GlideRequestBuilder<Drawable> loadDrawable(Object model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.m();
    }

    public GlideRequestBuilder<File> loadAsFile(Object model) {
        return (GlideRequestBuilder<File>) super.b(model);
    }

    public GlideRequestBuilder<File> asDownloadOnly() {
        return (GlideRequestBuilder<File>) super.n();
    }

    // Keeps the stored options as GlideRequestOptions, wrapping any other options.
    @Override
    protected void a(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            // The passed options are copied into the wrapper by b(...) and are not stored
            // themselves.
            super.a(new GlideRequestOptions().b(requestOptions));
        }
    }
}
