/*
 * ViewPager that wraps around at both ends and advances by itself. LoopPagerAdapter wraps the
 * caller's adapter and adds two extra pages: loop page 0 shows the last item and loop page count+1
 * shows the first. The public setCurrentItem and getCurrentItem shift indexes by one, so callers
 * only ever see real indexes. When scrolling settles on an extra page, the listener jumps without
 * animation to the matching real page. While the view is attached, a background task moves one
 * page forward after 5 s without page movement, with the shared volatile lastInteractionTime as
 * its timer.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.pager.InfinitePagerAdapter;

import java.util.concurrent.Executors;

public class LoopViewPager extends ViewPagerForScrollView implements InfinitePagerAdapter {

    /**
     * Idle time in milliseconds before an automatic page advance.
     */
    private final long autoScrollInterval = 5000;
    private PagerAdapter innerAdapter;
    private LoopPagerAdapter loopAdapter;
    private LoopViewPager.AutoScrollTask autoScrollTask;
    /**
     * It is written on the main thread by the scroll listener and on the worker thread after each
     * advance, and read in the worker loop, so it is volatile.
     */
    private volatile long lastInteractionTime;

    public LoopViewPager(Context context) {
        super(context);
        addPageListener();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPageListener();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        innerAdapter = adapter;
        loopAdapter = new LoopPagerAdapter();
        // Keeps every loop page alive, extras included. For example, 3 items give a limit of 5, so
        // the wrap pages never need to be rebuilt while swiping.
        setOffscreenPageLimit(loopAdapter.getCount());
        super.setAdapter(loopAdapter);
        // Real index 0 becomes loop page 1, the first real item, instead of the wrap page.
        setCurrentItem(0, false);
    }

    /**
     * Call after the inner data has changed. It recreates pages as the inner adapter's
     * getItemPosition allows, resets the offscreen limit for the new count, and jumps to real
     * index position.
     */
    public void refreshToPosition(int position) {
        loopAdapter.notifyDataSetChanged();
        setOffscreenPageLimit(loopAdapter.getCount());
        setCurrentItem(position, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + 1);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    /**
     * Maps the raw loop page back to a real index. With 3 items the loop pages are 0 to 4: page 0
     * gives 2, page 4 gives 0, and page 2 gives 1.
     */
    @Override
    public int getCurrentItem() {
        int currentItem = super.getCurrentItem();
        if (currentItem == 0) {
            currentItem = innerAdapter.getCount() - 1;
        } else if (currentItem == innerAdapter.getCount() + 1) {
            currentItem = 0;
        } else {
            currentItem = currentItem - 1;
        }
        return currentItem;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancels a task left from an earlier attach so that only one advancing loop runs.
        if (autoScrollTask != null && !autoScrollTask.isCancelled()) {
            autoScrollTask.cancel(true);
        }
        autoScrollTask = new AutoScrollTask();
        // Runs on its own thread pool rather than AsyncTask's default serial executor, because
        // doInBackground only returns once it is interrupted.
        autoScrollTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoScrollTask != null && !autoScrollTask.isCancelled()) {
            // cancel(true) interrupts the worker's sleep, which is the loop's only way out.
            autoScrollTask.cancel(true);
        }
    }

    private void addPageListener() {
        addOnPageChangeListener(new LoopViewPager.LoopPageChangeListener());
    }

    private class LoopPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any movement restarts the 5 s countdown, including the task's own smooth scroll, so
            // advances stay at least one interval apart.
            lastInteractionTime = System.currentTimeMillis();
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                return;
            }
            // Uses the unshifted super methods to work with raw loop pages. With 3 items, 5 loop
            // pages: settling on page 0 jumps to page 3 (the last real item) and settling on page
            // 4 jumps to page 1.
            if (LoopViewPager.super.getCurrentItem() == 0) {
                LoopViewPager.super.setCurrentItem(loopAdapter.getCount() - 2, false);
            } else if (LoopViewPager.super.getCurrentItem() == loopAdapter.getCount() - 1) {
                LoopViewPager.super.setCurrentItem(1, false);
            }
        }
    }

    private class AutoScrollTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            lastInteractionTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (true) {
                // Polls every 300 ms and fires once the adapter has pages and at least 5000 ms
                // have passed since the last movement. publishProgress hands the advance to the
                // main thread through onProgressUpdate. The timestamp is then reset so the next
                // advance waits a full interval.
                if (loopAdapter != null && loopAdapter.getCount() > 0 && System.currentTimeMillis() - lastInteractionTime >= autoScrollInterval) {
                    publishProgress(new Void[0]);
                    lastInteractionTime = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // Interruption from cancel(true) is the only way this loop ends.
                    return null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            advancePage(values);
        }

        protected void advancePage(Void... voids) {
            // Moves to the next raw page with a smooth scroll. Landing on the trailing extra page
            // triggers the wrap jump in the page listener.
            LoopViewPager.super.setCurrentItem(LoopViewPager.super.getCurrentItem() + 1, true);
        }
    }

    private class LoopPagerAdapter extends PagerAdapter {

        /**
         * An empty inner adapter stays at 0 so no wrap pages exist; otherwise n real pages plus 2
         * extras, for example 3 items give 5.
         */
        @Override
        public int getCount() {
            int count = innerAdapter.getCount();
            if (count == 0) {
                count = 0;
            } else {
                count += 2;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Same mapping as getCurrentItem. With 3 items, loop position 0 builds inner page 2,
            // position 4 builds inner page 0, and positions 1 to 3 build inner pages 0 to 2.
            int pageIndex;
            if (position == 0) {
                pageIndex = innerAdapter.getCount() - 1;
            } else if (position == innerAdapter.getCount() + 1) {
                pageIndex = 0;
            } else {
                pageIndex = position - 1;
            }
            return innerAdapter.instantiateItem(container, pageIndex);
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates so the inner adapter decides whether pages are recreated on
            // notifyDataSetChanged.
            return innerAdapter.getItemPosition(object);
        }
    }
}
