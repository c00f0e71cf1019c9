/*
 * Shows a calendar as a three-page pager of month grids, with the selected month usually in the
 * middle so the user can swipe one month either way. Page p shows pagerMonth plus p−1 months. A
 * selection, whether from a tap or from settling on a new page, goes through setCalendar, which
 * recomputes pagerMonth and the current item and rebuilds the pages. Month grids reach the client
 * adapter through a delegate that tolerates a null client.
 */
package com.selnoto.android.widget.calendar;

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

    private Calendar today;

    // The currently-selected day.
    private Calendar selectedCalendar;

    /**
     * First day of the month on page 1; pages 0 and 2 show the month before and the month after.
     */
    private Calendar pagerMonth;

    /**
     * Live month grids keyed by page position, kept so onMeasure can size the pager to the current
     * page.
     */
    private Map<Integer, CalendarMonthView> monthViews;

    private DelegatingCalendarAdapter delegateAdapter;

    private CalendarAdapter calendarAdapter;

    private class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Acts only once scrolling has settled, and only when the page now shown is not the
            // selected month.
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                return;
            }
            Calendar targetMonth = (Calendar) pagerMonth.clone();
            // For example, with pagerMonth in March and item 2 showing, targetMonth becomes 1
            // April.
            targetMonth.add(Calendar.MONTH, getCurrentItem() - 1);
            targetMonth.set(Calendar.DATE, 1);
            if (!DateUtil.isSameMonth(targetMonth, selectedCalendar)) {
                handleMonthChange(targetMonth);
            }
        }

        private void handleMonthChange(Calendar targetDate) {
            // Prefers the first of the new month, then today if it lies in that month and is
            // selectable; otherwise the selection stays as it is. Selecting through the delegate
            // makes setCalendar re-centre the pages.
            if (calendarAdapter != null && calendarAdapter.isSelectable(targetDate)) {
                delegateAdapter.onSelect(targetDate);
            } else if (DateUtil.isSameMonth(targetDate, today)) {
                Calendar target = (Calendar) today.clone();
                if (null != calendarAdapter && calendarAdapter.isSelectable(target)) {
                    delegateAdapter.onSelect(target);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    }


    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Calendar calendar = (Calendar) pagerMonth.clone();
            calendar.add(Calendar.MONTH, position - 1);
            CalendarMonthView monthView = new CalendarMonthView(getContext());
            monthView.setMonthCalendar(calendar);
            // A page gets the selection only when the client accepts it, and the grid drops it if
            // it lies outside that month. setMonthCalendar runs first because setSelectCalendar
            // compares against the grid's month, and setAdapter then rebuilds the days with the
            // selection kept.
            if (null != calendarAdapter && calendarAdapter.isSelectable(selectedCalendar)) {
                monthView.setSelectCalendar(selectedCalendar);
            }
            monthView.setAdapter(delegateAdapter);
            container.addView(monthView);
            monthViews.put(position, monthView);
            return monthView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            monthViews.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged re-create all three pages, which is how a
            // new pagerMonth reaches them.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class DelegatingCalendarAdapter extends CalendarAdapter {

        @Override
        public boolean isSelectable(Calendar date) {
            return calendarAdapter != null && calendarAdapter.isSelectable(date);
        }

        @Override
        public void onSelect(Calendar calendar) {
            setCalendar(calendar);
            if (calendarAdapter != null)
                calendarAdapter.onSelect(calendar);
        }

        @Override
        public void onUnselectableClick(Calendar calendar) {
            if (calendarAdapter != null)
                calendarAdapter.onUnselectableClick(calendar);
        }

        @Override
        public boolean isAuspicious(Calendar day) {
            return calendarAdapter != null && calendarAdapter.isAuspicious(day);
        }

        @Override
        public String getLabel(Calendar day) {
            if (calendarAdapter != null)
                return calendarAdapter.getLabel(day);
            else
                return null;
        }
    }

    public CalendarMonthPager(Context context) {
        super(context);
        init();
    }

    public CalendarMonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        calendarAdapter = adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the pager to the current month grid: its exact width and at most its height. Until
        // that page exists, normal ViewPager measuring applies.
        int pos = getCurrentItem();
        if (monthViews.containsKey(pos)) {
            CalendarMonthView view = monthViews.get(pos);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void init() {
        today = Calendar.getInstance();
        monthViews = new HashMap<Integer, CalendarMonthView>();
        delegateAdapter = new DelegatingCalendarAdapter();
        setAdapter(new MonthPagerAdapter());
        addOnPageChangeListener(new PageChangeListener());
        // A limit of one keeps both neighbours of the current page alive, which with three pages
        // means all of them.
        setOffscreenPageLimit(1);
        // Runs before a client adapter can be set, so the first layout centres today's month.
        setCalendar(today);
    }

    public void setCalendar(Calendar calendar) {
        Calendar lastDay = (Calendar) calendar.clone();   //上个月的最后一天
        lastDay.add(Calendar.MONTH, -1);
        lastDay.set(Calendar.DATE, lastDay.getActualMaximum(Calendar.DATE));
        Calendar nextDay = (Calendar) calendar.clone();  //下个月的第一天
        nextDay.add(Calendar.MONTH, 1);
        nextDay.set(Calendar.DATE, nextDay.getActualMinimum(Calendar.DATE));
        selectedCalendar = (Calendar) calendar.clone();
        pagerMonth = (Calendar) calendar.clone();
        pagerMonth.set(Calendar.DATE, 1);
        // If the previous month's last day is unselectable, the chosen month goes on page 0
        // followed by the next two months. If the next month's first day is unselectable, it goes
        // on page 2 after the two months before it. For example, choosing March with February
        // unselectable gives pagerMonth April and the pages March, April, May.
        if (null != calendarAdapter && !calendarAdapter.isSelectable(lastDay)) {   //当月的上一月没数据，显示当月和下一月
            pagerMonth.add(Calendar.MONTH, 1);
            setCurrentItem(0, false);
        } else if (null != calendarAdapter && !calendarAdapter.isSelectable(nextDay)) {  //当月的下一月没数据，显示当月和上一月
            pagerMonth.add(Calendar.MONTH, -1);
            setCurrentItem(2, false);
        } else {
            setCurrentItem(1, false);
        }
        getAdapter().notifyDataSetChanged();
    }

    public Calendar getSelectCalendar() {
        return selectedCalendar;
    }
}
