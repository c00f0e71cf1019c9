/*
 * Looping, auto-scrolling pager of network images whose count, URIs and click handling come from
 * an ImageSource. setAdapter(ImageSource) wraps the source in an inner PagerAdapter and hands it
 * to LoopViewPager, which adds the wrap-around pages and index shifting. Each page is a new
 * NetworkDraweeView, center-cropped and sized by the aspect ratio read from the
 * AspectRatioImageView attributes. Created views are kept by position so destroyItem can find them
 * again.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class LoopImageViewPager extends LoopViewPager {

    private ImageSource imageSource;
    private Context context;
    private LoopImageViewPager.ImagePagerAdapter pagerAdapter;
    private float aspectRatio;

    public LoopImageViewPager(Context context) {
        this(context, null);
    }

    public LoopImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Each call builds a fresh inner adapter, and LoopViewPager.setAdapter then jumps back to the
     * first image.
     */
    public void setAdapter(ImageSource imageSource) {
        this.imageSource = imageSource;
        pagerAdapter = new LoopImageViewPager.ImagePagerAdapter();
        super.setAdapter(pagerAdapter);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // Defaults to 1, which gives square pages when the attribute is absent.
            aspectRatio = a.getFloat(0, 1);
            a.recycle();
        }

        // Only the layout editor preview gets the yellow background, since no images load there.
        if (isInEditMode()) {
            setBackgroundResource(R.color.yellow);
        }
    }

    /**
     * getCount sets the page count; getImageUri also receives the view, so the source can size or
     * tag it before the URI is set.
     */
    public interface ImageSource {

        int getCount();

        void onImageClick(int index);

        Uri getImageUri(int index, NetworkDraweeView view);
    }

    /**
     * Positions seen here are real image indexes from 0 to count-1; LoopViewPager translates its
     * extra wrap pages into these indexes before calling instantiateItem.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private SparseArray<NetworkDraweeView> views = new SparseArray<>();
        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        @Override
        public int getCount() {
            return imageSource.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            // Removes the view stored under this position in views rather than casting the object
            // passed in.
            container.removeView(views.get(position));
            views.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            NetworkDraweeView imageView = new NetworkDraweeView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // -1 acts as a marker to leave the view's own aspect ratio untouched.
            if (aspectRatio != -1) {
                imageView.setAspectRatio(aspectRatio);
            }
            // The source receives the view before setUri runs, so it can adjust the view for that
            // image before loading starts.
            imageView.setUri(imageSource.getImageUri(position, imageView));
            // The captured position is the real image index, so a click on a wrap page reports the
            // same index as its original.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageSource.onImageClick(position);
                }
            });
            container.addView(imageView, layoutParams);
            views.put(position, imageView);
            return imageView;
        }

        /**
         * POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
         * so refreshToPosition shows the source's current images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
