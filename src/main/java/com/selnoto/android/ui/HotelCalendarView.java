/*
 * Builds a vertical hotel date picker: a week header, then a scrolling list with one monthly
 * calendar per month from tomorrow through December of the following year. Each monthly view uses
 * this view as its DateSelectionListener to ask whether a date is in range and whether it may be
 * selected, and reports selections back. Range checks are answered here from minDate and maxDate,
 * and everything else is forwarded to the listener given to setAdapter.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

import java.util.Calendar;

/**
 * 酒店日历，按月列出可选日期
 */
public class HotelCalendarView extends LinearLayout implements HotelMonthlyCalendarView.DateSelectionListener {

    /**
     * Exclusive bounds used by isAvailable: minDate is tomorrow at midnight, and maxDate is
     * midnight on 1 January two years after minDate's year.
     */
    private Calendar minDate;
    private Calendar maxDate;

    private DateSelectionListener selectionListener;

    public HotelCalendarView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public HotelCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public HotelCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Stores the listener that canSelect, onSelected and onDeselected forward to; it may be null.
     */
    public void setAdapter(DateSelectionListener listener) {
        this.selectionListener = listener;
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // 当前时间的次日
        minDate = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so any time of day becomes midnight.
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        minDate.set(Calendar.MILLISECOND, 0);
        // The time fields are zeroed first, so minDate is exactly the start of tomorrow in the
        // default time zone.
        minDate.add(Calendar.DATE, 1);
        // 次年年底的下一天
        maxDate = (Calendar) minDate.clone();
        // Starting from minDate's year Y, adding a year gives Y+1; the month and day then move to
        // the last day of December, and one more day lands on 1 January of Y+2.
        maxDate.add(Calendar.YEAR, 1);
        maxDate.set(Calendar.MONTH, maxDate.getActualMaximum(Calendar.MONTH));
        maxDate.set(Calendar.DATE, maxDate.getActualMaximum(Calendar.DATE));
        maxDate.add(Calendar.DATE, 1);

        setOrientation(LinearLayout.VERTICAL);
        // 周头
        inflate(context, R.layout.hotel_calendar_week_head, this);
        // 月历区（滚动）
        ScrollView calendarScrollView = new ScrollView(context);
        calendarScrollView.setVerticalScrollBarEnabled(false);
        addView(calendarScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 月历列表
        LinearLayout calendarContainer = new LinearLayout(context);
        calendarContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.leftMargin = containerParams.rightMargin = DensityUtil.dp2px(context, 20f);
        calendarScrollView.addView(calendarContainer, containerParams);
        // 添加月历
        Calendar cloneDate = (Calendar) minDate.clone();
        // Starts one millisecond past minDate, and the loop adds one month view per month while
        // the date is before maxDate. December of Y+1 is the last month built, because the next
        // step lands at or after 1 January of Y+2.
        cloneDate.add(Calendar.MILLISECOND, 1);
        while (cloneDate.before(maxDate)) {
            HotelMonthlyCalendarView calendarView = new HotelMonthlyCalendarView(context, cloneDate, this);
            calendarContainer.addView(calendarView);
            cloneDate.add(Calendar.MONTH, 1);
        }
    }

    @Override
    public boolean isAvailable(Calendar date) {
        // Both bounds are exclusive: a date is available only when it is strictly after minDate
        // and strictly before maxDate.
        return date.after(minDate) && date.before(maxDate);
    }

    @Override
    public boolean canSelect(Calendar date) {
        // With no listener set, every date may be selected.
        return this.selectionListener != null ? this.selectionListener.canSelect(date) : true;
    }

    @Override
    public void onSelected(Calendar date) {
        if (this.selectionListener != null) {
            // Maps the monthly view's callbacks onto the outer listener's method names; with no
            // listener they are dropped.
            this.selectionListener.onDateSelected(date);
        }
    }

    @Override
    public void onDeselected(Calendar date) {
        if (this.selectionListener != null) {
            this.selectionListener.onDateCleared(date);
        }
    }

    public interface DateSelectionListener {

        boolean canSelect(Calendar date);

        void onDateSelected(Calendar date);

        void onDateCleared(Calendar date);
    }
}
