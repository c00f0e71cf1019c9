/*
 * ViewPager adapter over a fixed list of prebuilt page views with optional titles. Each page's
 * view also serves as its key.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageViewAdapter extends PagerAdapter {

    private List<View> pageViews;
    private Context context;
    private String[] pageTitles;

    public PageViewAdapter(Context context, List<View> pageViews, String[] pageTitles) {
        this.context = context;
        this.pageViews = pageViews;
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity is enough because instantiateItem returns the page view itself as the key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view must have no parent when it is added, so the pager must destroy a page before
        // it instantiates it again.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With null titles every page gets an empty title; otherwise the array needs at least
        // getCount entries.
        return pageTitles == null ? "" : pageTitles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }
}
