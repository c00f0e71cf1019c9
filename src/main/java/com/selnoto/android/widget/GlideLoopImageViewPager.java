/*
 * Feeds a looping pager from an ImageSource. setAdapter stores the source and wraps it in a
 * PagerAdapter. That adapter builds one center-cropped ImageView per page, loads the page's URI
 * into it through GlideImageLoader, and reports taps back with the page index. The page count,
 * URIs and click handling all come from the source, which is the only state the adapter reads.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prireno.R;
import com.selnoto.android.ui.glide.GlideImageLoader;

public class GlideLoopImageViewPager extends LoopViewPager {

    public interface ImageSource {
        Uri getImageUri(int index);

        int getImageCount();

        void onImageClick(int index);
    }

    private ImageSource imageSource;
    private Context context;

    public GlideLoopImageViewPager(Context context) {
        this(context, null);
    }

    public GlideLoopImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Takes an ImageSource in place of a PagerAdapter; every call creates a new inner adapter for
     * the pager.
     */
    public void setAdapter(ImageSource source) {
        imageSource = source;
        super.setAdapter(new ImageAdapter());
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Only in the layout editor preview does the view get a solid background color.
        if (isInEditMode()) {
            setBackgroundResource(R.color.yellow);
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With no source set, the pager has zero pages.
            return imageSource == null ? 0 : imageSource.getImageCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are built fresh each time, so the image is loaded again every time a page is
            // instantiated.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Uri uri = imageSource.getImageUri(position);
            GlideImageLoader.loadImage(context, uri, imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSource.onImageClick(position);
                }
            });
            container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
            // rebuilds all pages from the source.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
