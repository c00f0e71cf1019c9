/*
 * Glide RequestManager subclass whose builders are all GlideRequestBuilder instances, so load(...)
 * and the as... calls hand back builders with the chained setters. The overridden as(Class)
 * creates that builder through asTypedBuilder. The superclass's asBitmap, asDrawable, load and
 * download paths all reach it, which is what makes the casts in the named methods hold. Overrides
 * route through the named methods, and the named methods call super, so neither side calls back
 * into itself.
 */
package com.selnoto.android.ui.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class GlideRequests extends RequestManager {
    /**
     * Routes load to loadDrawable, so every loaded model is typed as a Drawable builder unless an
     * as... call picks another type first.
     */
    @Override
    public RequestBuilder<Drawable> load(Object o) {
        return this.loadDrawable(o);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> c) {
        return this.asTypedBuilder(c);
    }

    /**
     * Routes download(...) to loadAsFile so the result is typed as a File builder.
     */
    @Override
    public RequestBuilder<File> download(Object o) {
        return this.loadAsFile(o);
    }

    @Override
    public RequestBuilder<File> downloadOnly() {
        return this.asDownloadOnly();
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Passes this manager along with its Glide and context, so the builder's requests are tied to
     * this manager's lifecycle.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asTypedBuilder(
            Class<ResourceType> resourceClass){
        return new GlideRequestBuilder<>(this.glide,this,resourceClass,this.context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast depends on the superclass routing through the overridden as(Class), which
        // creates GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * super.load goes through asDrawable, and so through as(Class), then calls the builder's load
     * override, which ends in loadObject.
     */
    public GlideRequestBuilder<Drawable> loadDrawable(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    /**
     * super.download builds a download-only File request through as(File.class) and loads the
     * model into it.
     */
    public GlideRequestBuilder<File> loadAsFile(Object model) {
        return (GlideRequestBuilder<File>) super.download(model);
    }

    public GlideRequestBuilder<File> asDownloadOnly() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    // Keeps the stored options as GlideRequestOptions, wrapping any other options.
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // The passed options are copied into the wrapper by apply(...) and are not stored
            // themselves.
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
