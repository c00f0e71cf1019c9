/*
 * A pager that shows one zoomable photo page per entry of a PhotoSource. setAdapter(PhotoSource)
 * keeps the source and wraps it in an inner PagerAdapter. That adapter reads the count and URIs
 * from the source, builds a PhotoDraweeView for each page, and reports taps back to the source
 * with the page's position.
 */
package com.dalnelix.lib.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.view.photodraweeview.OnViewTapListener;

public class DraweePhotoViewPager extends FixedTouchViewPager {

    private PhotoSource photoSource;

    public DraweePhotoViewPager(Context context) {
        super(context);
    }

    public DraweePhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setAdapter(PhotoSource photoSource) {
        this.photoSource = photoSource;
        // The conditional's type is PhotoPagerAdapter, so this call resolves to the inherited
        // PagerAdapter overload instead of calling itself; a null source clears the adapter.
        setAdapter(photoSource == null ? null : new PhotoPagerAdapter());
    }

    /**
     * Supplies the page count, each page's image URI, and a callback for taps on a page.
     */
    public interface PhotoSource{
        public int getPhotoCount();
        public Uri getPhotoUri(int position);
        public void onPhotoTapped(int position);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            // Reads the outer field, so the count always comes from the source most recently
            // passed to setAdapter.
            return DraweePhotoViewPager.this.photoSource.getPhotoCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup container, final int position) {
            final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
            photoView.setImageUri(photoSource.getPhotoUri(position));

            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // The final position captured here tells the source which page was tapped.
                    photoSource.onPhotoTapped(position);
                }
            });


            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
            // keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key returned by instantiateItem, so identity comparison
            // is enough.
            return view == o;
        }
    }
}
