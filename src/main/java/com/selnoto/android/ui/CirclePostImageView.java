/*
 * An ImageView that loads a URL through Universal Image Loader and then sets its own layout height
 * to match the loaded image's aspect ratio at the current width. The load callback can also keep
 * the bitmap so getBitmap returns it later. setSize applies the same aspect sizing when the caller
 * already knows the image dimensions.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prireno.R;

public class CirclePostImageView extends ImageView {

    private Bitmap mBitmap;

    public CirclePostImageView(Context context) {
        super(context);
    }

    public CirclePostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePostImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageUrl(String url, final boolean isSave) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.loading_image_h).showImageForEmptyUri(R.drawable.loading_image_h)
                .showImageOnFail(R.drawable.loading_image_h).build();

        ImageLoader.getInstance().displayImage(url, this, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Height follows the image ratio: a 600x400 image in a view 300 pixels wide gives
                // 400 * 300 / 600 = 200. Multiplying before dividing keeps integer precision. A
                // view not yet laid out has width 0, so the result is 0 and the height is left
                // unchanged.
                int height = loadedImage.getHeight() * getWidth() / loadedImage.getWidth();
                if (height != 0) {
                    setHeight(height);
                }

                // Without isSave, getBitmap keeps returning whatever was stored before, or null.
                if (isSave) {
                    mBitmap = loadedImage;
                }

            }
        });
    }

    /**
     * Requires layout params to exist already, which means the view must have been added to a
     * parent.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void setSize(int width, int height) {
        // Only acts after measurement. For example, a measured width of 1080 with a 16:9 size
        // gives 1080 * 9 / 16 = 607 after integer truncation.
        if (getMeasuredWidth() != 0) {
            int layoutHeight = getMeasuredWidth() * height / width;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = layoutHeight;
            setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

}
