/*
 * Builds a one-month calendar grid: a title row across seven columns, then one tappable cell per
 * day, placed by week of month (row) and day of week (column). The constructor clones the given
 * month and steps only its own copy through each day, so the caller's Calendar is not moved. Each
 * cell keeps its own clone of its day as a tag. Availability and selection are decided by the
 * DateSelectionListener, which is asked once per day while the grid is built and again on each
 * tap.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.tool.FestivalUtil;
import com.dalnelix.lib.util.DateUtil;
import com.dalnelix.lib.random.DensityUtil;

import java.util.Calendar;

public class HotelMonthlyCalendarView extends GridLayout implements View.OnClickListener {
    /**
     * The cloned month that buildDays moves day by day; after construction it is left on the last
     * day of the month.
     */
    private Calendar month;
    private DateSelectionListener listener;
    /**
     * Captured once when the grid is built and compared in formatDayLabel to mark the current
     * date.
     */
    private Calendar today;

    public HotelMonthlyCalendarView(Context context, Calendar month, DateSelectionListener listener) {
        super(context);
        this.month = (Calendar) month.clone();
        // With a one-day minimum first week, WEEK_OF_MONTH starts at 1 on the first of the month.
        this.month.setMinimalDaysInFirstWeek(1);
        this.listener = listener;
        // Runs in the constructor, so the listener must already be non-null: addDayView calls
        // listener.isAvailable for every day.
        buildDays();
    }

    private void buildDays() {
        // Must be set before the first addDayView, because formatDayLabel compares each day
        // against it.
        today = Calendar.getInstance();
        addMonthTitle(month);
        // Actual length of this month in this year, e.g. 29 for February 2024 and 31 for March.
        int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= max; i++) {
            month.set(Calendar.DAY_OF_MONTH, i);
            addDayView(month);
        }
    }

    private void addMonthTitle(Calendar month) {
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(formatMonthTitle(month));
        tvTitle.setTextColor(getResources().getColor(R.color.text_main_color));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_3));
        tvTitle.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(getContext(), 10);
        tvTitle.setPadding(padding, padding, padding, padding);
        // spec(0) is row 0 and spec(0, 7) spans columns 0 to 6; day rows start at 1 because
        // WEEK_OF_MONTH is at least 1, so days never land on the title row.
        GridLayout.LayoutParams layoutParams = new LayoutParams(spec(0), spec(0, 7));
        layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 2);
        layoutParams.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tvTitle, layoutParams);
    }

    private void addDayView(Calendar day) {
        TextView tvDay = new TextView(getContext());
        tvDay.setText(formatDayLabel(day));
        tvDay.setTextColor(getResources().getColorStateList(R.color.enabled_selected_black));
        tvDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
        tvDay.setBackgroundResource(R.drawable.bg_selected_main_color);
        tvDay.setGravity(Gravity.CENTER);
        // The loop's Calendar is moved to the next day after this call, so without the clone every
        // tag would share one object ending on the last day.
        tvDay.setTag(day.clone());
        tvDay.setOnClickListener(this);
        // The listener decides per day whether the cell is enabled; the enabled and selected
        // states drive the colour state list and background set above.
        tvDay.setEnabled(listener.isAvailable(day));

        // WEEK_OF_MONTH gives the row and DAY_OF_WEEK (SUNDAY = 1 to SATURDAY = 7) gives columns 0
        // to 6; with Sunday as the first day of the week, a month starting on Wednesday puts the
        // 1st at row 1, column 3 and the 5th at row 2, column 0.
        int row = day.get(Calendar.WEEK_OF_MONTH);
        int column = day.get(Calendar.DAY_OF_WEEK) - 1;
        // Weight 1 on every column with width 0 makes the seven columns share the grid width
        // equally.
        GridLayout.LayoutParams layoutParams = new LayoutParams(spec(row), spec(column, 1f));
        layoutParams.width = 0;
        layoutParams.height = DensityUtil.dip2px(getContext(), 40);
        // Only cells after the first column get a left margin, so gaps appear between cells but
        // not at the left edge.
        if (column != 0) {
            layoutParams.leftMargin = DensityUtil.dip2px(getContext(), 2);
        }
        layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 2);
        layoutParams.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvDay, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The tag is the per-cell clone stored in addDayView.
        Calendar day = (Calendar) v.getTag();
        // A tap toggles the cell: deselection is always applied and reported, while selection
        // happens only when canSelect returns true for that day.
        if (v.isSelected()) {
            v.setSelected(false);
            listener.onDeselected(day);
        } else {
            if (listener.canSelect(day)) {
                v.setSelected(true);
                listener.onSelected(day);
            }
        }
    }

    private String formatMonthTitle(Calendar month) {
        StringBuilder builder = new StringBuilder();
        // Maps Calendar.MONTH (0 to 11) to a Chinese month numeral; with the suffix and two
        // spaces, March 2024 gives "三月  2024".
        switch (month.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                builder.append("一");
                break;
            case Calendar.FEBRUARY:
                builder.append("二");
                break;
            case Calendar.MARCH:
                builder.append("三");
                break;
            case Calendar.APRIL:
                builder.append("四");
                break;
            case Calendar.MAY:
                builder.append("五");
                break;
            case Calendar.JUNE:
                builder.append("六");
                break;
            case Calendar.JULY:
                builder.append("七");
                break;
            case Calendar.AUGUST:
                builder.append("八");
                break;
            case Calendar.SEPTEMBER:
                builder.append("九");
                break;
            case Calendar.OCTOBER:
                builder.append("十");
                break;
            case Calendar.NOVEMBER:
                builder.append("十一");
                break;
            case Calendar.DECEMBER:
                builder.append("十二");
                break;
        }
        builder.append("月").append("  ");
        builder.append(month.get(Calendar.YEAR));
        return builder.toString();
    }

    private String formatDayLabel(Calendar day) {
        StringBuilder builder = new StringBuilder();
        // Looked up for every day, including today, although today's label does not use it.
        String lunarDay = FestivalUtil.getFestival(day);
        // Today wins over a festival: its label is a marker line plus the day number, while a
        // festival name replaces the number entirely.
        if (DateUtil.isSameDay(day, today)) {
            builder.append("今天").append("\n");
            builder.append(day.get(Calendar.DAY_OF_MONTH));
        } else if (lunarDay != null) {
            builder.append(lunarDay);
        } else {
            builder.append(day.get(Calendar.DAY_OF_MONTH));
        }
        return builder.toString();
    }

    /**
     * isAvailable is called once per day while the grid is built, canSelect on each tap of an
     * unselected cell, and onSelected or onDeselected after the cell's selected state has changed.
     */
    public interface DateSelectionListener {
        boolean isAvailable(Calendar day);
        boolean canSelect(Calendar day);
        void onSelected(Calendar day);
        void onDeselected(Calendar day);
    }
}
