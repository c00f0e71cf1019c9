/*
 * Keeps a bitmap taken from the most recently loaded image, alongside the photo view's normal
 * display. buildRequestBuilder attaches a postprocessor to each image request, and that
 * postprocessor hands every decoded bitmap to replaceBitmap. replaceBitmap releases the previously
 * kept bitmap and stores a new one made with Bitmap.createBitmap. When the view is detached from
 * the window, the kept bitmap is released and cleared. getBitmap and replaceBitmap are both
 * synchronized on the view, so a read never overlaps a replacement.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalnelix.lib.view.PhotoDraweeView;

/**
 * 保留一份已加载图片副本的 PhotoDraweeView
 */
public class PhotoKeepDraweeView extends PhotoDraweeView {

    private Bitmap                  bitmap;

    public PhotoKeepDraweeView(Context context) {
        super(context);
    }

    public PhotoKeepDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoKeepDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null before the first load and after detaching; a returned bitmap is recycled by the
     * next replaceBitmap call.
     */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        replaceBitmap(null);
    }

    @Override
    protected ImageRequestBuilder buildRequestBuilder(Uri uri) {
        BasePostprocessor postprocessor = new BasePostprocessor() {

            @Override
            public String getName() {
                return "keepImagePostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                // Runs once per decoded image of a request built here, so the kept bitmap follows
                // the latest load.
                replaceBitmap(bitmap);
            }
        };
        return super.buildRequestBuilder(uri).setPostprocessor(postprocessor);
    }

    /**
     * Recycles the old bitmap before storing another, so at most one is held at a time; a null
     * argument only releases and leaves the field null.
     */
    private synchronized void replaceBitmap(Bitmap bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if (bitmap != null) {
            this.bitmap = Bitmap.createBitmap(bitmap);
        }
    }

}
