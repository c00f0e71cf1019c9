/*
 * Network image view that keeps its own reference to the last decoded bitmap, so callers can read
 * it with getBitmap or have it pushed through OnImageKeepListener. Every request gets a Fresco
 * postprocessor that hands each decoded bitmap to replaceBitmap, which recycles the previously
 * kept bitmap first. Detaching from the window releases the kept bitmap. Access to the kept bitmap
 * is synchronized because Fresco runs postprocessors off the main thread.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalnelix.lib.view.NetworkDraweeView;

public class NetworkKeepDraweeView extends NetworkDraweeView {

    private Bitmap bitmap;
    private OnImageKeepListener keepListener;

    public NetworkKeepDraweeView(Context context) {
        super(context);
    }

    public NetworkKeepDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkKeepDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        replaceBitmap(null);
    }

    @Override
    protected ImageRequestBuilder createRequestBuilder(final Uri uri) {
        // Each request built for this view gets this postprocessor, so each new image replaces the
        // kept one.
        BasePostprocessor postprocessor = new BasePostprocessor() {
            @Override
            public void process(Bitmap bitmap) {
                replaceBitmap(bitmap);
            }

            @Override
            public String getName() {
                return "keepImagePostprocessor";
            }
        };
        return super.createRequestBuilder(uri).setPostprocessor(postprocessor);
    }

    /**
     * Recycles the old kept bitmap before storing a new one, and null only releases it. The
     * listener receives the argument bitmap, not the stored field.
     */
    private synchronized void replaceBitmap(Bitmap bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        if (bitmap != null) {
            this.bitmap = Bitmap.createBitmap(bitmap);
            if (keepListener != null) {
                keepListener.onImageKept(bitmap);
            }
        }
    }

    public void setOnImageKeepListener(OnImageKeepListener listener) {
        this.keepListener = listener;
    }

    public interface OnImageKeepListener {
        void onImageKept(Bitmap bitmap);
    }
}
