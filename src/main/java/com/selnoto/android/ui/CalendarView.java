/*
 * Draws a month grid of 42 day cells (six weeks of seven, Sunday first) under a header with the
 * month title and two arrows. The user changes month by tapping an arrow or swiping, and picks a
 * day by tapping its cell; the picked date goes to the registered OnDateSelectedListener. Sizes
 * and paints live in DrawConfig, built on a changed layout, and each onDraw first calls
 * fillDayNumbers to work out the grid for currentMonth. One Calendar instance is shared by all
 * methods as scratch space, so each use starts with setTime. When lucky-day display is on, per-day
 * records from a JSON asset for the shown month add colored markers to matching days.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.model.LuckyDay;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class CalendarView extends View implements View.OnTouchListener {
	/**
	 * Receives the date of a tapped day cell; onTouch passes the same date it stores as both
	 * selection start and end.
	 */
	public static interface OnDateSelectedListener {
		public void onDateSelected(Date date);
	}

	/**
	 * Holds colors, label text, paints and geometry derived from the view size; paints and paths
	 * stay null until initLayout runs, so drawing depends on a layout pass having happened first.
	 */
	private class DrawConfig {
		public int width;
		public int height;

		public int backgroundColor = Color.parseColor("#FFFFFF");
		public int accentColor = getResources().getColor(R.color.main_color);
		public int lightAccentColor = getResources().getColor(
				R.color.main_color_light);
		public int luckyColor = Color.parseColor("#FFE49E");
		public int festivalColor = Color.parseColor("#E5AFFF");
		public int defaultTextColor = Color.BLACK;
		public int whiteColor = Color.parseColor("#ffffff");
		public int grayColor = Color.parseColor("#CCCCCC");
		public int selectedTextColor = Color.WHITE;

		/**
		 * Labels start with Sunday, matching the grid where index % 7 == 0 is the Sunday column.
		 */
		public String[] weekdayNames = { "日", "一", "二", "三", "四", "五", "六" };
		public String[] monthNames = { "1月", "2月", "3月", "4月", "5月", "6月",
				"7月", "8月", "9月", "10月", "11月", "12月" };

		public Paint titlePaint;
		public Paint weekdayPaint;
		public Paint dayNumberPaint;
		public Paint fillPaint;
		public Paint arrowPaint;

		public float headerHeight;
		public float arrowMargin;
		public float weekdayHeight;
		public float cellWidth;
		public float cellHeight;
		public float selectionPadding;

		public Path leftArrowPath;
		public Path rightArrowPath;

		public void initLayout() {
			// Header, weekday row and each of the six grid rows all come out to height / 8; for an
			// 800 px tall view that is 100 px each, and arrowMargin, the width of each arrow's tap
			// zone, is 150 px.
			headerHeight = height / 8f;
			arrowMargin = headerHeight * 1.5f;
			weekdayHeight = headerHeight;
			cellHeight = (height - headerHeight - weekdayHeight) / 6f;
			cellWidth = width / 7f;
			selectionPadding = 0;

			titlePaint = new Paint();
			titlePaint.setColor(whiteColor);
			titlePaint.setAntiAlias(true);
			titlePaint.setTextSize(cellHeight * 0.6f);

			weekdayPaint = new Paint();
			weekdayPaint.setColor(accentColor);
			weekdayPaint.setAntiAlias(true);
			weekdayPaint.setTextSize(weekdayHeight * 0.6f);
			weekdayPaint.setTypeface(Typeface.DEFAULT_BOLD);

			dayNumberPaint = new Paint();
			dayNumberPaint.setColor(defaultTextColor);
			dayNumberPaint.setAntiAlias(true);
			dayNumberPaint.setTextSize(cellHeight * 0.6f);

			leftArrowPath = new Path();
			// Each arrow is a two-segment chevron whose point sits arrowMargin / 2 from its edge;
			// with headerHeight 100, length is 60 and the left arrow runs (105,20) to (75,50) to
			// (105,80).
			int length = (int) (headerHeight * 0.6f);
			leftArrowPath.moveTo(length / 2f + arrowMargin / 2f, headerHeight
					/ 2f - length / 2f);
			leftArrowPath.rLineTo(-1 * length / 2f, length / 2f);
			leftArrowPath.rLineTo(length / 2f, length / 2f);

			rightArrowPath = new Path();

			rightArrowPath.moveTo(width - arrowMargin / 2f - length / 2f,
					headerHeight / 2f - length / 2f);
			rightArrowPath.rLineTo(length / 2f, length / 2f);
			rightArrowPath.rLineTo(-1 * length / 2f, length / 2f);

			arrowPaint = new Paint();
			arrowPaint.setAntiAlias(true);
			arrowPaint.setStrokeWidth(5f);
			arrowPaint.setStyle(Paint.Style.STROKE);
			arrowPaint.setColor(whiteColor);

			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
		}
	}

	private Date today;
	/**
	 * Any date inside the displayed month; its time of day is carried into every cell date built
	 * from it, which the exact comparisons in findSelectedIndexes rely on.
	 */
	private Date currentMonth;
	private Date selectedEndDate;
	private Date selectedStartDate;
	/**
	 * Grid index of the last tapped cell, row * 7 + column, both zero-based.
	 */
	private int touchedIndex;
	/**
	 * Date of a tapped day cell, set by handleTouchUp and consumed, then cleared, by onTouch.
	 */
	private Date pendingDate;
	/**
	 * Day-of-month number shown in each of the 6 x 7 cells, covering the end of the previous
	 * month, the current month and the start of the next.
	 */
	private int[] dayNumbers = new int[42];
	/**
	 * Index of day 1 of currentMonth; fillDayNumbers keeps it in 1..7, so cell 0 always belongs to
	 * the previous month.
	 */
	private int firstDayOffset;
	/**
	 * Index of the next month's day 1, firstDayOffset plus the days in the month; cells from here
	 * on are next-month cells.
	 */
	private int monthEndIndex;
	/**
	 * Shared scratch calendar; callers reset it with setTime instead of relying on what the
	 * previous call left in it.
	 */
	private Calendar calendar;

	private DrawConfig drawConfig;
	/**
	 * X of the last ACTION_DOWN, compared on ACTION_UP to tell a swipe from a tap.
	 */
	private float touchDownX = 0;
	private Date monthStartDate;//首格所在日期
	private Date monthEndDate;//末格所在日期
	private OnDateSelectedListener onDateSelectedListener;
	private boolean showLuckyDay = false;//是否显示黄历
	/**
	 * One record per element of the loaded asset, in file order; onDraw reads the record for cell
	 * i at position i - firstDayOffset.
	 */
	private List<LuckyDay> luckyDays;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Starts with today selected and its month shown; DrawConfig reads resource colors in its
		// field initializers, so it needs the context's resources here.
		today = new Date();
		selectedEndDate = today;
		selectedStartDate = today;
		currentMonth = today;
		calendar = Calendar.getInstance();
		calendar.setTime(currentMonth);
		drawConfig = new DrawConfig();
		setBackgroundColor(drawConfig.backgroundColor);
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored: the view takes the full screen width and a third of the
		// screen height, e.g. 1080 x 800 on a 1080 x 2400 display, and super.onMeasure with
		// EXACTLY specs settles the measured size to those numbers.
		drawConfig.width = getResources().getDisplayMetrics().widthPixels;
		drawConfig.height = getResources().getDisplayMetrics().heightPixels / 3;
		int w = MeasureSpec.makeMeasureSpec(drawConfig.width,
				MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(drawConfig.height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(w, h);
		super.onMeasure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Sizes, paints and arrow paths are rebuilt only when the bounds changed; onDraw uses
		// them, so at least one changed layout must come before the first draw.
		if (changed) {
			drawConfig.initLayout();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Header bar first, then the title centered horizontally on a baseline at three quarters
		// of the header height.
		drawConfig.fillPaint.setColor(drawConfig.lightAccentColor);
		canvas.drawRect(0, 0, drawConfig.width, drawConfig.headerHeight,
				drawConfig.fillPaint);

		String title = getYearAndmonth();
		float width = drawConfig.titlePaint.measureText(title);
		canvas.drawText(title, (drawConfig.width - width) / 2f,
				3f * drawConfig.headerHeight / 4f, drawConfig.titlePaint);
		canvas.drawPath(drawConfig.leftArrowPath, drawConfig.arrowPaint);
		canvas.drawPath(drawConfig.rightArrowPath, drawConfig.arrowPaint);

		float top = drawConfig.headerHeight;
		// Weekday labels are centered in each column on a baseline three quarters down the weekday
		// row.
		float baseline = top + drawConfig.weekdayHeight * 3f / 4f;

		for (int weekdayNum = 0; weekdayNum < drawConfig.weekdayNames.length; weekdayNum++) {
			width = drawConfig.weekdayPaint
					.measureText(drawConfig.weekdayNames[weekdayNum]);
			canvas.drawText(drawConfig.weekdayNames[weekdayNum], weekdayNum
					* drawConfig.cellWidth + (drawConfig.cellWidth - width)
					/ 2f, baseline, drawConfig.weekdayPaint);
		}

		// 填充日期数字
		fillDayNumbers();
		// todayIndex stays -1 unless the shown month is today's month, compared by joining year
		// and zero-based month into strings. Example: today is the 10th and the month's 1st has
		// offset 3, so todayIndex is 3 + 10 - 1 = 12.
		int todayIndex = -1;
		calendar.setTime(currentMonth);
		String monthStr = calendar.get(Calendar.YEAR) + ""
				+ calendar.get(Calendar.MONTH);// 当前月时间
		calendar.setTime(today);
		String todayStr = calendar.get(Calendar.YEAR) + ""
				+ calendar.get(Calendar.MONTH);// 今天时间
		if (monthStr.equals(todayStr)) {// 如果当前月是今天所在月
			todayIndex = firstDayOffset + calendar.get(Calendar.DAY_OF_MONTH)
					- 1;// 当前月第一天+当天日期-1算出今天所在格子索引
		}

		// Plain path when the selected range lies wholly outside the 42 visible days, so no cell
		// needs the selection color.
		if (selectedEndDate.before(monthStartDate)
				|| selectedStartDate.after(monthEndDate)) {// 如果选中结束日期在首格之前
															// 或者选中起始日期在末格之后
			for (int i = 0; i < 42; i++) {
				int dayNumberColor = drawConfig.defaultTextColor;
				if (isPrevMonthCell(i)) {// 如果是前一个月的日子时间
					dayNumberColor = drawConfig.grayColor;
				} else if (isNextMonthCell(i)) {// 如果是后一个月的日子时间
					dayNumberColor = drawConfig.grayColor;
				} else if(showLuckyDay && luckyDays.size() > 0){
					LuckyDay luckyDay = luckyDays.get(i - firstDayOffset);
					String things = luckyDay.getThings();
					if(things.contains("嫁娶")) {
						drawDayMarker(canvas, i, drawConfig.lightAccentColor);
						dayNumberColor = drawConfig.selectedTextColor;
					} else if(!"".equals(luckyDay.getFestival())) {
						drawDayMarker(canvas, i, drawConfig.festivalColor);
						dayNumberColor = drawConfig.selectedTextColor;
					}
				}
				
				// Today's marker is drawn after any lucky-day marker, so it covers it, and today's
				// number is always white.
				if (todayIndex != -1 && i == todayIndex) {
					dayNumberColor = drawConfig.selectedTextColor;
					drawDayMarker(canvas, todayIndex, drawConfig.luckyColor);
				}
				drawDayText(canvas, i, dayNumbers[i] + "", dayNumberColor);
			}
		} else {
			// 依次在上月、本月、下月的格子中查找选中区间的起止索引
			int[] selectedIndexes = { -1, -1 };
			// Each segment needs the calendar set to the month its cells belong to, because
			// findSelectedIndexes only sets the day of month; the next segment is searched only
			// while the end is still missing.
			calendar.setTime(currentMonth);
			calendar.add(Calendar.MONTH, -1);
			findSelectedIndexes(0, firstDayOffset, calendar, selectedIndexes);
			if (selectedIndexes[1] == -1) {// 如果没有结束，继续找
				calendar.setTime(currentMonth);
				findSelectedIndexes(firstDayOffset, monthEndIndex, calendar,
						selectedIndexes);
			}
			// 还没有找到结束继续找下一个月
			if (selectedIndexes[1] == -1) {
				calendar.setTime(currentMonth);
				calendar.add(Calendar.MONTH, 1);
				findSelectedIndexes(monthEndIndex, 42, calendar, selectedIndexes);
			}
			
			if(selectedIndexes[0] == -1) selectedIndexes[0] = 0;//没找到起始则从第一格开始
			// An end not found means the range runs past the last cell, so marking goes on to cell
			// 41.
			if(selectedIndexes[1] == -1) selectedIndexes[1] = 41;

			// Range markers go down first so the numbers drawn in the next loop sit on top of
			// them.
			for (int i = selectedIndexes[0]; i <= selectedIndexes[1]; i++) {
				drawDayMarker(canvas, i, drawConfig.accentColor);// 选中区间
			}

			for (int i = 0; i < 42; i++) {
				int dayNumberColor = drawConfig.defaultTextColor;
				
				if (i >= selectedIndexes[0] && i <= selectedIndexes[1]) {//选中的期间范围日期
					dayNumberColor = drawConfig.selectedTextColor;
				} else if (isPrevMonthCell(i)) {
					dayNumberColor = drawConfig.grayColor;
				} else if (isNextMonthCell(i)) {
					dayNumberColor = drawConfig.grayColor;
				} else if(showLuckyDay && luckyDays.size() > 0) {
					LuckyDay luckyDay = luckyDays.get(i - firstDayOffset);
					String things = luckyDay.getThings();
					if(things.contains("嫁娶")) {
						drawDayMarker(canvas, i, drawConfig.lightAccentColor);
						dayNumberColor = drawConfig.selectedTextColor;
					} else if(!"".equals(luckyDay.getFestival())) {
						drawDayMarker(canvas, i, drawConfig.festivalColor);
						dayNumberColor = drawConfig.selectedTextColor;
					}
				}
				
				if (todayIndex != -1 && i == todayIndex) {
					dayNumberColor = drawConfig.selectedTextColor;
					drawDayMarker(canvas, todayIndex, drawConfig.luckyColor);
				}
				
				drawDayText(canvas, i, dayNumbers[i] + "", dayNumberColor);
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * Selects a single day and shows its month; it does not call invalidate, so the view repaints
	 * only when something else triggers a draw.
	 */
	public void setSelectedDate(Date date) {
		selectedEndDate = date;
		selectedStartDate = date;
		currentMonth = date;
		calendar.setTime(currentMonth);
	}

	/**
	 * 填充日期数组
	 */
	private void fillDayNumbers() {
		calendar.setTime(currentMonth);// 当前月
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 设置当前月第一天
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);// 本月第一天是星期几
		// DAY_OF_WEEK runs Sunday = 1 to Saturday = 7; Sunday is pushed to 8, so after the
		// decrement the offset is 1..7 and a month starting on Sunday begins in the second row. A
		// month starting on Wednesday (4) gets offset 3.
		if (weekday == 1)
			weekday += 7;
		weekday--;// 索引
		firstDayOffset = weekday;// 当前月第一天索引
		dayNumbers[weekday] = 1;// 第一天赋值

		if (weekday > 0) {// 如果第一天索引大于0
			// Day 0 rolls back to the last day of the previous month and leaves the calendar in
			// that month; the loop counts down from it, e.g. offset 3 after a 31-day month gives
			// cells 0..2 = 29, 30, 31.
			calendar.set(Calendar.DAY_OF_MONTH, 0);// 设置本月0号
			int previousMonthDays = calendar.get(Calendar.DAY_OF_MONTH);// 上月最后一天的日期
			for (int i = weekday - 1; i >= 0; i--) {
				dayNumbers[i] = previousMonthDays--;// 上个月的第几天降序设置
			}
			// Still in the previous month, so setting the first cell's number gives the date of
			// cell 0.
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[0]);
		}
		monthStartDate = calendar.getTime();// 首格所在日期

		calendar.setTime(currentMonth);
		calendar.add(Calendar.MONTH, 1);// 下个月
		calendar.set(Calendar.DAY_OF_MONTH, 0);// 设置0号===>上个月最后一天
		int daysInMonth = calendar.get(Calendar.DAY_OF_MONTH);// 获取0号，代表上个月最后一天是第几天，即等于当月多少天
		// Cells after day 1 get 2 up to daysInMonth.
		for (int i = 1; i < daysInMonth; i++) {
			dayNumbers[weekday + i] = i + 1;// 从第一天索引开始填充 1 2 3 .... 当月多少天
		}
		monthEndIndex = weekday + daysInMonth;// 下个月1号的索引
		// With an offset of 1..7 and at most 31 days, monthEndIndex is at most 38, so at least
		// four next-month cells are filled. Example: offset 3 and 31 days give index 34 and cells
		// 34..41 = 1..8.
		for (int i = weekday + daysInMonth; i < 42; i++) {
			dayNumbers[i] = i - (weekday + daysInMonth) + 1;// 下个月从1号开始填充 1 2 3 4 5...
		}
		// The calendar is still on the current month's last day, so one day forward lands on the
		// next month's 1st, and cell 41's number then gives monthEndDate.
		if (monthEndIndex < 42)
			calendar.add(Calendar.DAY_OF_MONTH, 1);// 设置下个月第一天
		calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[41]);
		monthEndDate = calendar.getTime();//末格所在日期
	}

	private void drawDayText(Canvas canvas, int index, String text,
			int dayNumberColor) {
		// Row and column are 1-based, so the cell's corner is (column - 1, row - 1) cells below
		// the weekday row; text is centered horizontally with its baseline three quarters down the
		// cell.
		int column = column(index);
		int row = row(index);
		drawConfig.dayNumberPaint.setColor(dayNumberColor);
		float top = drawConfig.headerHeight + drawConfig.weekdayHeight;
		float baseline = top + (row - 1) * drawConfig.cellHeight
				+ drawConfig.cellHeight * 3f / 4f;
		float width = drawConfig.dayNumberPaint.measureText(text);
		float left = (column - 1) * drawConfig.cellWidth
				+ (drawConfig.cellWidth - width) / 2f;
		canvas.drawText(text, left, baseline, drawConfig.dayNumberPaint);
	}

	private void drawDayMarker(Canvas canvas, int index, int color) {
		int column = column(index);
		int row = row(index);
		drawConfig.fillPaint.setColor(color);
		// The rounded rectangle spans 0.6 of the cell each way, starting 0.2 in from the cell's
		// left and top edges, so it is centered; the corner radius is a fifth of its height. With
		// 154 x 100 cells it is about 92 x 60 px.
		float left = (column - 0.8f) * drawConfig.cellWidth
				+ drawConfig.selectionPadding;
		float top = drawConfig.headerHeight + drawConfig.weekdayHeight;
		top = top + (row - 0.8f) * drawConfig.cellHeight
				+ drawConfig.selectionPadding;
		RectF selectedDayRect = new RectF(left, top, left + drawConfig.cellWidth
				* 0.6f, top + drawConfig.cellHeight * 0.6f);
		canvas.drawRoundRect(selectedDayRect, selectedDayRect.height() / 5f,
				selectedDayRect.height() / 5f, drawConfig.fillPaint);
	}

	private void findSelectedIndexes(int startIndex, int endIndex,
			Calendar calendar, int[] selectedIndexes) {
		// Dates match only on compareTo == 0, the full timestamp; this works because cell dates
		// keep the time of day of currentMonth. Start and end may match the same cell, and the
		// loop stops at the end match.
		for (int i = startIndex; i < endIndex; i++) {//默认endIndex被排除
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[i]);
			Date testDate = calendar.getTime();
			if (testDate.compareTo(selectedStartDate) == 0) {
				selectedIndexes[0] = i;
			}
			if (testDate.compareTo(selectedEndDate) == 0) {
				selectedIndexes[1] = i;
				break;
			}
		}
	}
	
	public Date getSelectedStartDate() {
		return selectedStartDate;
	}
	
	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	private boolean isPrevMonthCell(int index) {
		return index < firstDayOffset;
	}

	private boolean isNextMonthCell(int index) {
		return index >= monthEndIndex;
	}

	/**
	 * Both helpers return 1-based positions, e.g. index 16 is column 3, row 3.
	 */
	private int column(int index) {
		return (index % 7) + 1;
	}

	private int row(int index) {
		return (index / 7) + 1;
	}

	/**
	 * Also returned by previousMonth and nextMonth as the new title.
	 */
	public String getYearAndmonth() {
		calendar.setTime(currentMonth);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		return year + "年" + drawConfig.monthNames[month];
	}

	public String previousMonth() {
		// Calendar.add keeps the day of month where it can and clamps, e.g., the 31st to the last
		// day of a shorter month; lucky days are reloaded only when display is on.
		calendar.setTime(currentMonth);
		calendar.add(Calendar.MONTH, -1);
		currentMonth = calendar.getTime();
		if(showLuckyDay) {
			loadLuckyDays(currentMonth);
		}
		invalidate();
		return getYearAndmonth();
	}

	public String nextMonth() {
		// Same as previousMonth, one month forward.
		calendar.setTime(currentMonth);
		calendar.add(Calendar.MONTH, 1);
		currentMonth = calendar.getTime();
		if(showLuckyDay) {
			loadLuckyDays(currentMonth);
		}
		invalidate();
		return getYearAndmonth();
	}

	private void handleTouchUp(float x, float y) {
		//处理前后月头的点击事件
		if (y < drawConfig.headerHeight) {
			if (x < drawConfig.arrowMargin) {// 点击左箭头
				calendar.setTime(currentMonth);
				calendar.add(Calendar.MONTH, -1);
				currentMonth = calendar.getTime();
				if(showLuckyDay) {
					loadLuckyDays(currentMonth);
				}
			} else if (x > drawConfig.width - drawConfig.arrowMargin) {// 点击右箭头
				calendar.setTime(currentMonth);
				calendar.add(Calendar.MONTH, 1);
				currentMonth = calendar.getTime();
				if(showLuckyDay) {
					loadLuckyDays(currentMonth);
				}
			}
		}
		//处理日历每日的点击事件
		if (y > drawConfig.headerHeight + drawConfig.weekdayHeight) {
			// Turns the tap into row * 7 + column. Example: cellWidth 154, cellHeight 100, tap at
			// x 400 and 250 px below the weekday row gives column 2, row 2, index 16. Taps in the
			// weekday row reach neither branch.
			touchedIndex = (int) Math.floor(x / drawConfig.cellWidth) + 1;
			touchedIndex = touchedIndex
					+ ((int) Math.floor((y - (drawConfig.headerHeight + drawConfig.weekdayHeight))
							/ Float.valueOf(drawConfig.cellHeight)) + 1 - 1)
					* 7 - 1;//touchedIndex 是当前被点击的索引
			calendar.setTime(currentMonth);
			// Cells outside the current month resolve to the neighbouring month, so tapping a grey
			// cell selects a day there.
			if (isPrevMonthCell(touchedIndex)) {// 上个月
				calendar.add(Calendar.MONTH, -1);
			} else if (isNextMonthCell(touchedIndex)) {// 下个月
				calendar.add(Calendar.MONTH, 1);
			}
			if(touchedIndex < dayNumbers.length)
				calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[touchedIndex]);
			pendingDate = calendar.getTime();
		}
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event keeps the view receiving the rest of the gesture after
		// ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A horizontal move of more than 20 px between down and up is a swipe; anything
			// shorter is handled as a tap.
			if (event.getX() - touchDownX > 20) {// 向右滑动
				previousMonth();
			} else if (touchDownX - event.getX() > 20) {// 向左滑动
				nextMonth();
			} else {
				handleTouchUp(event.getX(), event.getY());
				// Only a tap on a day cell leaves a pendingDate; it becomes both ends of the
				// selection and is handed to the listener.
				if (pendingDate != null) {
					selectedEndDate = selectedStartDate = pendingDate;
					this.onDateSelectedListener.onDateSelected(selectedStartDate);
					pendingDate = null;
					invalidate();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public void setOnItemClickListener(OnDateSelectedListener onDateSelectedListener) {
		this.onDateSelectedListener = onDateSelectedListener;
	}

	/**
	 * 设置是否显示黄历
	 */
	public void setShowLuckyDay(boolean showLuckyDay) {
		// Records are loaded for the shown month even when display is turned off; onDraw ignores
		// them while showLuckyDay is false.
		this.showLuckyDay = showLuckyDay;
		loadLuckyDays(currentMonth);
	}
	
	/**
	 * 加载当月黄历信息
	 */
	private void loadLuckyDays(Date month) {
		InputStream in = null;
		JSONArray jsonArray;
		JSONObject jsonObj;
		
		// The list is emptied before reading, so after any read or parse failure it stays empty
		// and onDraw's size check skips all markers.
		if(luckyDays == null) {
			luckyDays = new ArrayList<LuckyDay>();
		} else {
			luckyDays.clear();
		}
		
		try {
			SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM");
			// The asset name is the month formatted as yyyy-MM plus .js, holding a JSON object
			// whose detail array is read in order.
			String filename = ft.format(month) + ".js";
			in = getResources().getAssets().open(filename);
			byte[] buffer = new byte[ in .available()];
			in.read(buffer);
			in.close();
			String result = EncodingUtils.getString(buffer, "UTF-8");
			jsonObj = new JSONObject(result);
			jsonArray = jsonObj.getJSONArray("detail");
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			IoUtil.closeQuietly(in);
		}
		
		// Each array element adds exactly one LuckyDay even when keys are missing, because every
		// field is parsed in its own try; list positions thus follow element order.
		for(int i=0; i<jsonArray.length(); i++) {
			LuckyDay luckyDay = new LuckyDay();
			try {
				String gongli = jsonArray.getJSONObject(i).getString("gongli");
				// The first two characters of gongli are dropped before storing.
				luckyDay.setGregorianCalendar(gongli.substring(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				String ganzhi_nongli = jsonArray.getJSONObject(i).getString("nongli");
				// nongli is expected as three space-separated parts; otherwise the weekday is cut
				// out as 星期 plus one following character, the text before it becomes the lunar
				// date, and the second space-separated token the constellation.
				String[] strs = ganzhi_nongli.split(" ");
				if(strs.length != 3) {
					strs = new String[3];
					strs[2] = ganzhi_nongli.split(" ")[1];
					
					int index = ganzhi_nongli.indexOf("星期");
					strs[0] = ganzhi_nongli.substring(0, index);
					strs[1] = ganzhi_nongli.substring(index, index+3);
				}
				
				luckyDay.setLunarCalendar(strs[0]);
				luckyDay.setDayOfWeek(strs[1]);
				luckyDay.setConstellation(strs[2]);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				luckyDay.setThings(jsonArray.getJSONObject(i).getString("yi"));
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
			try {
				luckyDay.setFestival(jsonArray.getJSONObject(i).getString("jieri"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				luckyDay.setFlower(jsonArray.getJSONObject(i).getString("hua"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			luckyDays.add(luckyDay);
		}
	}
}
