/*
 * Base ViewPager adapter whose pages are plain Views: subclasses build each page in
 * createPageView, and the returned view is both added to the container and used as the page's key
 * object.
 */
package com.dalnelix.lib.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager的基础Adapter，提供统一的ViewPager视图项创建方式
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    public abstract View createPageView(ViewGroup container, int position);

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public abstract int getCount();

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPageView(container, position);
        // A view that already has a parent is returned without being added again.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
