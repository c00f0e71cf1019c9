/*
 * Shows months as a three-page ViewPager around baseMonth: page 0 is the month before it, page 1
 * is baseMonth, and page 2 is the month after. refreshMonth recomputes baseMonth and the
 * selection, jumps to the page holding the given date, and forces every page to be rebuilt. When a
 * swipe settles, PageChangeHandler selects a day in the shown month through CalendarProxyAdapter,
 * whose onSelected calls refreshMonth, so the pager re-centres. The same proxy is handed to each
 * CalendarMonthView, so a tapped day also re-centres the pager before the outer calendarAdapter is
 * told.
 */
package com.selnoto.android.ui.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarMonthPager extends ViewPager {

    /**
     * Live month views keyed by page position; MonthPagerAdapter fills and empties this map and
     * onMeasure reads it.
     */
    private Map<Integer, CalendarMonthView> monthViews;
    private Calendar baseMonth;
    private Calendar todayCalendar;
    private Calendar selectCalendar;
    private CalendarCallback internalAdapter;
    private CalendarCallback calendarAdapter;


    public CalendarMonthPager(Context context) {
        super(context);
        init();
    }

    public CalendarMonthPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public void setCalendarAdapter(CalendarCallback calendarAdapter) {
        // Pages are not rebuilt here, so the new callback's availability checks apply only from
        // the next refreshMonth or page creation.
        this.calendarAdapter = calendarAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the month grid on the current page; until that page exists, the default
        // ViewPager measuring is used.
        int currentItem = getCurrentItem();
        if ((!monthViews.containsKey(currentItem))) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        CalendarMonthView child = monthViews.get(currentItem);
        child.measure(widthMeasureSpec, heightMeasureSpec);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // Width is pinned to what the child measured, and height may not exceed it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    private void init(){
        todayCalendar = Calendar.getInstance();
        monthViews = new HashMap<Integer, CalendarMonthView>();
        internalAdapter = new CalendarProxyAdapter();
        setAdapter(new MonthPagerAdapter());
        addOnPageChangeListener(new PageChangeHandler());
        setOffscreenPageLimit(1);
        // Runs before any calendarAdapter can be set, so the first layout always centres today's
        // month on page 1.
        refreshMonth(todayCalendar);
    }

    public void refreshMonth(Calendar date){

        // The last day of the previous month and the first day of the next month are the dates
        // tested for availability below.
        Calendar preMonth = (Calendar) date.clone();
        preMonth.add(Calendar.MONTH, -1);
        preMonth.set(Calendar.DAY_OF_MONTH,preMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

        Calendar nextMonth = (Calendar) date.clone();
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, nextMonth.getActualMinimum(Calendar.DAY_OF_MONTH));

        selectCalendar = (Calendar) date.clone();
        baseMonth = (Calendar) date.clone();
        baseMonth.set(Calendar.DAY_OF_MONTH, 1);

        // keep unavailable neighbouring months off the three pages
        if (calendarAdapter != null && !calendarAdapter.isAvailable(preMonth)) {
            // Moving baseMonth forward puts the date's own month M on page 0, giving pages M, M+1
            // and M+2, so the unavailable M-1 is never shown. This test runs first, so when both
            // neighbours are unavailable only this branch applies.
            baseMonth.add(Calendar.MONTH, 1);
            setCurrentItem(0,false);
        }else if(calendarAdapter != null && !calendarAdapter.isAvailable(nextMonth)){
            // Mirror case: baseMonth becomes M-1 and month M sits on page 2, giving pages M-2, M-1
            // and M.
            baseMonth.add(Calendar.MONTH,-1);
            setCurrentItem(2,false);
        }else{
            setCurrentItem(1,false);
        }

        // Because getItemPosition returns POSITION_NONE, this discards all pages and
        // re-instantiates them from the new baseMonth and selection.
        getAdapter().notifyDataSetChanged();
    }


    private class PageChangeHandler implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {    }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(state == ViewPager.SCROLL_STATE_IDLE){
                // The month on screen is baseMonth offset by the page index, so page 0 is one
                // month back.
                Calendar currentMonth = (Calendar) baseMonth.clone();
                currentMonth.add(Calendar.MONTH,getCurrentItem() - 1);
                currentMonth.set(Calendar.DAY_OF_MONTH,1);
                // Only a month change triggers selection; the refreshMonth this causes puts the
                // selection in the shown month, so it does not trigger again.
                if(!DateUtil.isSameMonth(currentMonth,selectCalendar)){
                    syncSelection(currentMonth);
                }
            }
        }

        private void syncSelection(Calendar month) {
            // The first day of the shown month is chosen when it is available. Otherwise today is
            // chosen, but only if the shown month is today's month and today is available. If
            // neither applies, nothing is selected and the pager stays off-centre.
            if(calendarAdapter != null && calendarAdapter.isAvailable(month)){
                internalAdapter.onSelected(month);
            }else if(DateUtil.isSameMonth(month,todayCalendar)){
                Calendar today = (Calendar) todayCalendar.clone();
                if(calendarAdapter != null && calendarAdapter.isAvailable(today)){
                    internalAdapter.onSelected(today);
                }
            }
        }
    }

    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Calendar current = (Calendar) baseMonth.clone();
            // The page's month is baseMonth plus position - 1.
            current.add(Calendar.MONTH,position - 1);

            CalendarMonthView view = new CalendarMonthView(getContext());
            view.setMonthCalendar(current);
            // The selection is passed only when it is available; the month view also ignores it
            // unless it falls in its own month.
            if(calendarAdapter != null && calendarAdapter.isAvailable(selectCalendar)){
                view.setSelectCalendar(selectCalendar);
            }
            view.setAdapter(internalAdapter);
            container.addView(view);
            // The position key lets onMeasure find the view for getCurrentItem().
            monthViews.put(position,view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View view = (View) object;
            container.removeView(view);
            monthViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Forwards to calendarAdapter, with defaults when none is set: not lucky, no label, not
     * available, and click events dropped.
     */
    private class CalendarProxyAdapter extends CalendarCallback {

        @Override
        public boolean isLucky(Calendar calendar) {
            return calendarAdapter != null && calendarAdapter.isLucky(calendar);
        }

        @Override
        public String getLabel(Calendar calendar) {
            return calendarAdapter != null ? calendarAdapter.getLabel(calendar) : null;
        }

        @Override
        public boolean isAvailable(Calendar date) {
            return calendarAdapter != null && calendarAdapter.isAvailable(date);
        }

        @Override
        public void onSelected(Calendar date) {
            // Re-centres and rebuilds the pages before notifying the outer callback, so that
            // callback already sees getSelectCalendar updated.
            refreshMonth(date);
            if(calendarAdapter != null){
                calendarAdapter.onSelected(date);
            }
        }

        @Override
        public void onUnavailableClick(Calendar date) {
            if(calendarAdapter != null){
                calendarAdapter.onUnavailableClick(date);
            }
        }
    };

    public Calendar getSelectCalendar() {
        return selectCalendar;
    }
}
