/*
 * Builds a vertical list of monthly calendars under a week header, running from tomorrow to the
 * end of next year inside a scroll view. It also acts as the shared selection callback for every
 * month view. Date bounds are checked here, while the listener set through setAdapter decides
 * which dates may be selected and handles selection and deselection.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

import java.util.Calendar;

public class HotelCalendarView extends LinearLayout implements HotelMonthlyCalendarView.DateSelectionListener {

    /**
     * minDate is midnight at the start of tomorrow and maxDate is midnight at the start of the
     * first day of the year after next; isDateAvailable treats both bounds as exclusive.
     */
    private Calendar minDate;
    private Calendar maxDate;

    private OnDateSelectListener listener;

    public HotelCalendarView(Context context) {
        super(context);
        initCalendars(context, null, 0);
    }

    public HotelCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCalendars(context, attrs, 0);
    }

    public HotelCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCalendars(context, attrs, defStyleAttr);
    }

    public interface OnDateSelectListener {
        boolean isDateSelectable(Calendar date);

        void onDateSelected(Calendar date);

        void onDateDeselected(Calendar date);
    }


    public void setAdapter(OnDateSelectListener listener) {
        this.listener = listener;
    }

    private void initCalendars(Context context, AttributeSet attrs, int defStyleAttr) {
        minDate = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so any time of day becomes midnight.
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        minDate.set(Calendar.MILLISECOND, 0);
        minDate.add(Calendar.DATE, 1);

        // From tomorrow's year Y, adding a year and then moving to the last month and its last day
        // gives the final day of Y+1; adding one more day lands on the first day of Y+2.
        maxDate = (Calendar) minDate.clone();
        maxDate.add(Calendar.YEAR, 1);
        maxDate.set(Calendar.MONTH, maxDate.getActualMaximum(Calendar.MONTH));
        maxDate.set(Calendar.DATE, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        maxDate.add(Calendar.DATE, 1);


        setOrientation(VERTICAL);

        inflate(context, R.layout.hotel_calendar_week_head, this);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        LayoutParams calendarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        calendarParams.rightMargin = calendarParams.leftMargin = DensityUtil.dpToPx(context, 20.0f);
        scrollView.addView(content, calendarParams);

        Calendar cal = (Calendar) minDate.clone();
        // The walk starts 1 ms after tomorrow's midnight and adds one month view per step until it
        // reaches maxDate. With a Gregorian calendar, tomorrow in month m (1 to 12) gives 25 - m
        // views, for example 22 for March.
        cal.add(Calendar.MILLISECOND, 1);

        while (cal.before(maxDate)) {
            content.addView(new HotelMonthlyCalendarView(context, cal, this));
            cal.add(Calendar.MONTH, 1);
        }
    }

    @Override
    public boolean isDateAvailable(Calendar date) {
        // Exactly tomorrow's midnight and exactly maxDate are both outside the range.
        return date.after(minDate) && date.before(maxDate);
    }

    @Override
    public boolean canSelect(Calendar date) {
        // Without a listener, every date a month view asks about counts as selectable.
        if (listener != null) {
            return listener.isDateSelectable(date);
        }
        return true;
    }

    @Override
    public void onDateSelected(Calendar date) {
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }

    @Override
    public void onDateDeselected(Calendar date) {
        if (listener != null) {
            listener.onDateDeselected(date);
        }
    }
}
