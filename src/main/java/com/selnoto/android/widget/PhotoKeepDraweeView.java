/*
 * A photo drawee view that keeps the last image it loaded, so callers can read it through
 * getBitmap. Each image request gets a postprocessor that passes the decoded bitmap to
 * replaceKeptBitmap. Detaching from the window releases the kept bitmap.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalnelix.lib.view.PhotoDraweeView;

public class PhotoKeepDraweeView extends PhotoDraweeView {

    private Bitmap keptBitmap;

    public PhotoKeepDraweeView(Context context) {
        super(context);
    }

    public PhotoKeepDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoKeepDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized Bitmap getBitmap() {
        return keptBitmap;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases the kept bitmap, so getBitmap returns null until another image is processed.
        replaceKeptBitmap(null);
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
                replaceKeptBitmap(bitmap);
            }
        };

        return super.buildRequestBuilder(uri).setPostprocessor(postprocessor);
    }

    /**
     * Shares the view's lock with getBitmap so a read and a swap do not interleave. The old bitmap
     * is recycled first, and a null argument only clears it.
     */
    private synchronized void replaceKeptBitmap(Bitmap bitmap) {
        if (keptBitmap != null) {
            keptBitmap.recycle();
            keptBitmap = null;
        }
        if (bitmap != null) {
            keptBitmap = Bitmap.createBitmap(bitmap);
        }
    }
}
