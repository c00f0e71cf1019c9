/*
 * Builds a one-month grid of tappable day cells, with a title row on top, then one row per week
 * and one column per weekday. The constructor clones the given date and walks the clone through
 * every day of that month. For each day it places a TextView whose grid cell comes from the
 * calendar fields. The caller's DateSelectionListener decides which days are enabled and which may
 * be selected, and it is told of each select and deselect as cells are tapped.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.dalnelix.lib.random.DateUtils;
import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.android.tool.FestivalUtil;

import java.util.Calendar;

public class HotelMonthlyCalendarView extends GridLayout implements View.OnClickListener {

	private Calendar month;
	private Calendar today;
	private DateSelectionListener listener;

	public HotelMonthlyCalendarView(Context context, Calendar date, DateSelectionListener listener) {
		super(context);
		// Cloned because buildMonth moves this copy's DAY_OF_MONTH through the whole month and
		// leaves it on the last day, so the caller's Calendar stays as it was passed.
		this.month = (Calendar) date.clone();
		// With a one-day minimum first week, WEEK_OF_MONTH starts at 1 on the first of the month.
		this.month.setMinimalDaysInFirstWeek(1);
		// The listener must be non-null before buildMonth runs, since addDayView calls it for
		// every day.
		this.listener = listener;

		buildMonth();
	}

	private void buildMonth() {
		// Captured once per build, so the today label reflects the date when the view was built.
		today = Calendar.getInstance();
		addMonthTitle(month);
		int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= maxDay; i++) {
			month.set(Calendar.DAY_OF_MONTH, i);
			addDayView(month);
		}
	}

	private void addMonthTitle(Calendar month) {
		TextView tv = new TextView(getContext());
		tv.setText(formatMonthTitle(month));
		tv.setTextColor(getResources().getColor(R.color.text_main_color));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_3));
		tv.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dp2px(getContext(), 10);
		tv.setPadding(padding, padding, padding, padding);
		// The title goes in row 0 and spans all seven columns; day rows start at 1 because
		// WEEK_OF_MONTH is 1-based here.
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(spec(0), spec(0, 7));
		lp.bottomMargin = DensityUtil.dp2px(getContext(), 2);
		lp.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(tv, lp);
	}

	private void addDayView(Calendar day) {
		TextView dayView = new TextView(getContext());
		dayView.setText(formatDayText(day));
		dayView.setTextColor(getResources().getColorStateList(R.color.enabled_selected_black));
		dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_4));
		dayView.setBackgroundResource(R.drawable.bg_selected_main_color);
		dayView.setGravity(Gravity.CENTER);
		// A clone is stored because month keeps moving to later days; without it every tag would
		// share one instance that ends on the last day.
		dayView.setTag(day.clone());
		dayView.setOnClickListener(this);
		// Disabled cells don't fire onClick, so only available dates ever reach the listener.
		dayView.setEnabled(listener.isDateAvailable(day));
		int week = day.get(Calendar.WEEK_OF_MONTH);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so Sunday lands in column 0 and Saturday
		// in column 6. Rows come from WEEK_OF_MONTH, which follows the calendar's first day of
		// week. With Sunday first, a month beginning on a Wednesday puts day 1 at row 1, column 3
		// and day 5 at row 2, column 0.
		int weekday = day.get(Calendar.DAY_OF_WEEK) - 1;
		LayoutParams lp = new LayoutParams(spec(week), spec(weekday, 1f));
		// Zero width with a column weight of 1 lets the seven columns share the width equally.
		lp.width = 0;
		lp.height = DensityUtil.dp2px(getContext(), 40);
		// Column 0 gets no left margin, so gaps appear only between cells.
		if (weekday != 0) {
			lp.leftMargin = DensityUtil.dp2px(getContext(), 2);
		}
		lp.bottomMargin = DensityUtil.dp2px(getContext(), 2);
		lp.setGravity(Gravity.CENTER_VERTICAL);
		addView(dayView, lp);
	}

	@Override
	public void onClick(View v) {
		Calendar day = (Calendar) v.getTag();
		// Deselecting is always allowed, but selecting needs the listener's canSelect; a refused
		// tap changes nothing.
		if (v.isSelected()) {
			v.setSelected(false);
			listener.onDateDeselected(day);
		} else if (listener.canSelect(day)) {
			v.setSelected(true);
			listener.onDateSelected(day);
		}
	}

	private String formatMonthTitle(Calendar month) {
		StringBuilder sb = new StringBuilder();
		switch (month.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				sb.append("一");
				break;
			case Calendar.FEBRUARY:
				sb.append("二");
				break;
			case Calendar.MARCH:
				sb.append("三");
				break;
			case Calendar.APRIL:
				sb.append("四");
				break;
			case Calendar.MAY:
				sb.append("五");
				break;
			case Calendar.JUNE:
				sb.append("六");
				break;
			case Calendar.JULY:
				sb.append("七");
				break;
			case Calendar.AUGUST:
				sb.append("八");
				break;
			case Calendar.SEPTEMBER:
				sb.append("九");
				break;
			case Calendar.OCTOBER:
				sb.append("十");
				break;
			case Calendar.NOVEMBER:
				sb.append("十一");
				break;
			case Calendar.DECEMBER:
				sb.append("十二");
				break;
		}
		// The month numeral is followed by the month character, two spaces and the year number.
		sb.append("月").append("  ").append(month.get(Calendar.YEAR));
		return sb.toString();
	}

	private String formatDayText(Calendar day) {
		StringBuilder sb = new StringBuilder();
		String festivalName = FestivalUtil.getFestival(day);
		// Today outranks a festival and shows its day number on a second line. Other days show the
		// festival name in place of the number whenever FestivalUtil returns one.
		if (DateUtils.isSameDay(day, today)) {
			sb.append("今天").append("\n").append(day.get(Calendar.DATE));
		} else if (festivalName != null) {
			sb.append(festivalName);
		} else {
			sb.append(day.get(Calendar.DATE));
		}
		return sb.toString();
	}

	public interface DateSelectionListener {

		boolean isDateAvailable(Calendar date);

		boolean canSelect(Calendar date);

		void onDateSelected(Calendar date);

		void onDateDeselected(Calendar date);

	}

}
