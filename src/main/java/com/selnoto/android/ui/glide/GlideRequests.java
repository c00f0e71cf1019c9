package com.selnoto.android.ui.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.manager.h;

import java.io.File;

/**
 * Request manager whose overrides hand out GlideRequestBuilder instances, so every entry point
 * yields the typed builder with the option setters.
 */
public class GlideRequests extends l {
    @Override
    public k a(Object o) {
        return this.loadDrawable(o);
    }

    @Override
    public k a(Class c) {
        return this.asTypedBuilder(c);
    }

    /**
     * Routes the one-letter file load to loadAsFile so the result is typed as a File builder.
     */
    @Override
    public k b(Object o) {
        return this.loadAsFile(o);
    }

    @Override
    public k j() {
        return this.asBitmap();
    }

    @Override
    public k k() {
        return this.asGif();
    }

    @Override
    public k l() {
        return this.asDrawable();
    }

    @Override
    public k m() {
        return this.asFile();
    }

    @Override
    public k n() {
        return this.asDownloadOnly();
    }

    public GlideRequests(Glide glide, h requestTracker, com.bumptech.glide.manager.l targetTracker) {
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

    public GlideRequestBuilder<com.bumptech.glide.d.d.e.c_2> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.d.d.e.c_2>) super.k();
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
    protected void a(@NonNull com.bumptech.glide.g.f_2 requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            // The passed options are copied into the wrapper by b(...) and are not stored
            // themselves.
            super.a(new GlideRequestOptions().b(requestOptions));
        }
    }
}
