/*
 * Builds a six-week grid of day cells for one month and tracks which cell is selected. Changing
 * the month or the adapter rebuilds the whole grid. Each cell is tagged with its date key, so
 * setSelectCalendar can find it later without a rebuild. Taps are forwarded to the adapter, which
 * decides whether a day can be selected.
 */
package com.selnoto.android.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnelix.lib.util.DateUtil;
import com.dalnelix.lib.random.LogUtil;
import com.prireno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthView extends LinearLayout implements View.OnClickListener {

    private List<ViewGroup> weekRows;

    private CalendarAdapter adapter;

    private LayoutInflater inflater;

    private Calendar monthCalendar;

    /**
     * Stored as given, not copied; null when no day of this month is selected.
     */
    private Calendar selectedCalendar;

    /**
     * The cell now drawn as selected, so the highlight can be moved without touching the rest of
     * the grid.
     */
    private CalendarDayView selectedView;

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

    public void setMonthCalendar(Calendar calendar) {
        monthCalendar = (Calendar) calendar.clone();
        clampSelection();
        populateDays();
        requestLayout();
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        clampSelection();
        populateDays();
        requestLayout();
    }

    public void setSelectCalendar(Calendar calendar) {
        CalendarDayView next = null;
        // A date in another month clears the selection, and next stays null so the old highlight
        // is removed. Only the two affected cells are redrawn.
        if (!DateUtil.isSameMonth(calendar, monthCalendar)) {
            selectedCalendar = null;
        } else {
            selectedCalendar = calendar;
            String tag = DateUtil.formatKey(calendar);
            next = (CalendarDayView) this.findViewWithTag(tag);
        }
        if (selectedView != next) {
            if (selectedView != null) {
                selectedView.setIsSelect(false);
            }
            if (next != null) {
                next.setIsSelect(true);
            }
        }
        selectedView = next;
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        weekRows = new ArrayList<ViewGroup>();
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

    private void clampSelection() {
        if (monthCalendar == null) {
            return;
        }
        // Runs before each rebuild so a selection from another month is not carried into this
        // grid.
        if (!DateUtil.isSameMonth(selectedCalendar, monthCalendar)) {
            selectedCalendar = null;
        }
    }

    private void populateDays() {
        if (monthCalendar == null) {
            return;
        }
        this.removeAllViews();
        weekRows.clear();
        Calendar today = Calendar.getInstance();
        Calendar calendar = (Calendar) monthCalendar.clone();
        calendar.set(Calendar.DATE, 1);
        // Step back to the first day of the week containing the 1st
        int delDay = 1 - calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, delDay);
        LogUtil.logDebug("Calendar", "monthCalendar -> " + monthCalendar.getTime() + "    calendar -> " + calendar.getTime());
        // Six week rows are inflated, and days from neighbouring months are marked as outside the
        // displayed month.
        for (int j = 0; j < 6; j++) {
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.calendar_week, this,
                    false);
            for (int i = 0; i < row.getChildCount(); i++) {
                View itemView = row.getChildAt(i);
                if (itemView != null && itemView instanceof CalendarDayView) {
                    CalendarDayView dayView = (CalendarDayView) itemView;
                    String tag = DateUtil.formatKey(calendar);
                    // The cell clones the date, so advancing calendar afterwards does not change
                    // cells already filled.
                    dayView.setCalendar(calendar);
                    dayView.setAdapter(adapter);
                    if (selectedCalendar != null && DateUtil.isSameDay(calendar, selectedCalendar)) {
                        dayView.setIsSelect(true);
                        selectedView = dayView;
                    } else {
                        dayView.setIsSelect(false);
                    }
                    dayView.setIsToday(DateUtil.isSameDay(calendar, today));
                    dayView.setIsCurrentMonth(DateUtil.isSameMonth(calendar, monthCalendar));
                    dayView.setTag(tag);
                    dayView.setOnClickListener(this);
                }
                // The date advances once per child, whether or not that child is a day cell.
                calendar.add(Calendar.DATE, 1);
            }
            addView(row);
            weekRows.add(row);
        }
    }

    @Override
    public void onClick(View view) {
        if (adapter == null) {
            return;
        }
        CalendarDayView day = (CalendarDayView) view;
        Calendar date = day.getCalendar();
        // A selectable day is highlighted here before the adapter hears of it; in the pager, the
        // adapter then rebuilds the pages.
        if (adapter.isSelectable(date)) {
            setSelectCalendar(date);
            adapter.onSelect(date);
        } else {
            adapter.onUnselectableClick(date);
        }
    }

}
