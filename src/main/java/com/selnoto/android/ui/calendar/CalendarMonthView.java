/*
 * Lays out six week rows inflated from R.layout.calendar_week. Each row's CalendarDayView children
 * get consecutive dates, starting from the Sunday of the week that holds the 1st of
 * monthCalendar's month, so days from adjacent months pad the grid. Each cell is tagged with its
 * formatted date, which setSelectCalendar uses to find the cell to highlight. A tap on an
 * available day highlights it and calls the adapter's onSelected; any other tap goes to
 * onUnavailableClick.
 */
package com.selnoto.android.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnelix.lib.util.DateUtil;
import com.dalnelix.lib.util.LogUtil;
import com.prireno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthView extends LinearLayout implements View.OnClickListener {

    /**
     * 当前月份中的任意一天
     */
    private Calendar monthCalendar;

    /**
     * 选中的日期
     */
    private Calendar selectedCalendar;

    /**
     * 当前选中的view
     */
    private CalendarDayView selectedDayView;

    /**
     * 日期适配器
     */
    private CalendarCallback adapter;

    private LayoutInflater inflater;
    private List<ViewGroup> weeks;

    public CalendarMonthView(Context context) {
        super(context);
        init();
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This and setAdapter both discard and rebuild every row, so the cells always carry the latest
     * month and adapter.
     */
    public void setMonthCalendar(Calendar calendar) {
        this.monthCalendar = (Calendar) calendar.clone();
        clearStaleSelection();
        buildWeeks();
        requestLayout();
    }

    public void setAdapter(CalendarCallback adapter) {
        this.adapter = adapter;
        clearStaleSelection();
        buildWeeks();
        requestLayout();
    }

    public void setSelectCalendar(Calendar select) {
        CalendarDayView selectView = null;

        // A date outside this month, even a padding day visible in the grid, clears the selection
        // instead of highlighting a cell.
        if (DateUtil.isSameMonth(select, this.monthCalendar)) {
            this.selectedCalendar = select;
            String tag = DateUtil.format(select);
            selectView = (CalendarDayView) findViewWithTag(tag);
        } else {
            selectedCalendar = null;
        }

        // Only the highlight flags of the old and new cells are toggled, so no rebuild is needed.
        if (this.selectedDayView != selectView) {
            if (selectedDayView != null) {
                selectedDayView.setIsSelect(false);
            }

            if (selectView != null) {
                selectView.setIsSelect(true);
            }
        }

        this.selectedDayView = selectView;
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        weeks = new ArrayList<ViewGroup>();
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Drops a selection left over from another month before the grid is rebuilt.
     */
    private void clearStaleSelection() {

        if (monthCalendar != null && !DateUtil.isSameMonth(selectedCalendar, monthCalendar)) {
            selectedCalendar = null;
        }
    }

    private void buildWeeks() {

        if (monthCalendar == null) {
            return;
        }

        removeAllViews();
        weeks.clear();

        Calendar today = Calendar.getInstance();
        Calendar start = (Calendar) monthCalendar.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        // step back to the first day of the week containing the 1st
        start.add(Calendar.DAY_OF_MONTH, 1 - start.get(Calendar.DAY_OF_WEEK));
        LogUtil.debug("Calendar","monthCalendar -> " + monthCalendar.getTime() + "    calendar -> " + start.getTime());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the step back above is DAY_OF_WEEK - 1 days: a
        // 1st on a Wednesday (4) starts the grid three days earlier, and a 1st on a Sunday does
        // not move it.
        for (int w = 0; w < 6; w++) {
            ViewGroup week = (ViewGroup) inflater.inflate(R.layout.calendar_week, this, false);

            for (int d = 0; d < week.getChildCount(); d++) {
                View child = week.getChildAt(d);
                // Non-day children still use up a date, so each column keeps the same weekday
                // offset in every row.
                if (child == null || !(child instanceof CalendarDayView)) {
                    start.add(Calendar.DAY_OF_MONTH, 1);
                    continue;
                }
                CalendarDayView dayView = (CalendarDayView) child;
                String tag = DateUtil.format(start);
                // The cell copies start, which keeps advancing through this loop.
                dayView.setCalendar(start);
                dayView.setAdapter(adapter);

                // Re-applies the stored selection to the rebuilt cell and remembers that cell for
                // later toggling.
                if (selectedCalendar != null && DateUtil.isSameDay(start, selectedCalendar)) {
                    dayView.setIsSelect(true);
                    this.selectedDayView = dayView;
                } else {
                    dayView.setIsSelect(false);
                }

                boolean isToday = DateUtil.isSameDay(start, today);
                dayView.setIsToday(isToday);

                boolean isThisMonth = DateUtil.isSameMonth(start, monthCalendar);
                dayView.setIsCurrentMonth(isThisMonth);
                // The tag is made by the same DateUtil.format call that setSelectCalendar uses for
                // its lookup.
                dayView.setTag(tag);
                dayView.setOnClickListener(this);
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
            addView(week);
            weeks.add(week);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.adapter == null) {
            return;
        }
        // The cast holds because this listener is only attached to CalendarDayView cells.
        CalendarDayView view = (CalendarDayView) v;
        Calendar date = view.getCalendar();

        if (adapter.isAvailable(date)) {
            // The day is highlighted locally first; in the pager the adapter is a proxy whose
            // onSelected then rebuilds all month views.
            setSelectCalendar(date);
            adapter.onSelected(date);
        } else {
            adapter.onUnavailableClick(date);
        }

    }


}
