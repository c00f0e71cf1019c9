/*
 * Draws a one-month calendar and handles swipes and taps that change the month or select a day.
 * The view has a header with the month title and arrows, a weekday row, and six rows of seven day
 * cells. Each onDraw calls computeGrid, which fills dayNumbers and the grid's first and last dates
 * from displayDate. It then colors cells for today, the selected range and, when enabled,
 * lucky-day data loaded from a per-month JSON asset. One shared Calendar is reset with setTime
 * before each use, because most methods move it to another month or day. The style's sizes and
 * paints are built in onLayout, so drawing depends on layout having run first.
 */
package com.selnoto.android.widget;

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
import com.selnoto.android.model.LuckyDay;
import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view registers itself as its own touch listener. onTouch returns true, so the view receives
 * every event of a gesture, including the ACTION_UP used for taps and swipes.
 */
public class CalendarView extends View implements View.OnTouchListener {
    /**
     * listener to implement when a grid item is tapped
     */
    private OnDateClickListener itemClickListener;
    /**
     * Holds sizes, colors, paints and arrow paths. Its paints stay null until layout() runs from
     * onLayout.
     */
    private CalendarStyle style;
    /**
     * Captured once at construction and never updated, so the today marker stays on that date for
     * the life of the view.
     */
    private Date todayDate;
    private Date pendingDate; // store the date the user pressed on
    /**
     * Scratch calendar shared by all methods. Each use starts with setTime, because earlier calls
     * leave it on another month or day.
     */
    private Calendar calendar;
    /**
     * Any instant inside the month being shown. Its time of day carries into every cell date built
     * from it.
     */
    private Date displayDate;

    /**
     * Start and end of the highlighted range. Every assignment in this class sets both to the same
     * date, so the range is a single day.
     */
    private Date selectedStartDate;
    private Date selectedEndDate;

    // store date from a grid element
    private int leadingDays;// number of cells in front of the first day of month
    /**
     * Index of the first cell after the month's last day. It always lies between 29 and 38, so at
     * least four trailing cells exist.
     */
    private int trailingStart;
    /**
     * Day-of-month number shown in each of the 42 cells, row by row, starting from the Sunday
     * column.
     */
    private int[] dayNumbers = new int[42];
    /**
     * Dates of cell 0 and cell 41. onDraw compares them with the selection to skip the index
     * search when the selection is off the grid.
     */
    private Date gridStartDate;
    private Date gridEndDate;
    /**
     * Cell index of the last grid tap, computed from touch coordinates. It is checked against the
     * array length before use.
     */
    private int selectedIndex;

    // x position of the last touch down, used to detect horizontal swipes
    private float touchDownX = 0;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        todayDate = new Date();
        selectedStartDate = selectedEndDate = displayDate = todayDate;
        calendar = Calendar.getInstance();
        calendar.setTime(displayDate);
        style = new CalendarStyle();
        this.setBackgroundColor(style.backgroundColor);
        this.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: the view is always the full screen width and one
        // third of the screen height.
        style.viewWidth = getResources().getDisplayMetrics().widthPixels;
        style.viewHeight = getResources().getDisplayMetrics().heightPixels / 3;// a third of the screen height
        int w = MeasureSpec.makeMeasureSpec(style.viewWidth, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(style.viewHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(w, h);
        super.onMeasure(w, h);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes and paints are rebuilt only when the bounds change. onDraw uses them, so a layout
        // pass must happen before the first draw.
        if (changed) {
            style.layout();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /* header background */
        style.markerPaint.setColor(style.headerColor);
        canvas.drawRect(0, 0, style.viewWidth, style.headerHeight, style.markerPaint);

        /* header text */
        String title = getYearAndmonth();
        float titleWidth = style.titlePaint.measureText(title);
        // Centered horizontally, with the baseline at three quarters of the header height.
        canvas.drawText(title, (style.viewWidth - titleWidth) / 2, style.headerHeight * 3 / 4, style.titlePaint);


        /* header arrows */
        canvas.drawPath(style.leftArrowPath, style.arrowPaint); //backward arrow
        canvas.drawPath(style.rightArrowPath, style.arrowPaint); //forward arrow

        /* header row */
        float textY = style.headerHeight + style.weekdayRowHeight * 3 / 4;
        for (int i = 0; i < style.weekdayLabels.length; i++) {
            float textX = i * style.cellWidth + (style.cellWidth - style.weekdayPaint.measureText(style.weekdayLabels[i])) / 2;
            canvas.drawText(style.weekdayLabels[i], textX, textY, style.weekdayPaint);
        }
        // Must run before the day loops, which read dayNumbers, leadingDays, trailingStart and the
        // grid's date bounds.
        computeGrid();

        // color today's background, if today is not displayed on the calendar yet
        // the markerIndex is < 0
        int markerIndex = -1;
        calendar.setTime(displayDate);
        // Year and zero-based month are joined as text and compared with today's; for example,
        // March 2024 gives "20242". When they match, today's cell is its day plus leadingDays
        // minus one, so the 15th with three leading cells lands on index 17.
        String displayMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
        calendar.setTime(todayDate);
        if(displayMonth.equals("" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH))){
            markerIndex = calendar.get(Calendar.DAY_OF_MONTH) + leadingDays - 1;
        }

        // the selected range lies outside the displayed grid: draw days without a selection
        if (selectedEndDate.before(gridStartDate) || selectedStartDate.after(gridEndDate)) {
            for (int i = 0; i < 42; i++) {
                int dayTextColor = style.textColor;
                // Cells before the 1st and from trailingStart on belong to the neighbouring months
                // and are greyed. Only current-month cells get lucky-day markers.
                if (isLeadingDay(i)) {
                    dayTextColor = style.outsideTextColor;
                } else if (isTrailingDay(i)) {
                    dayTextColor = style.outsideTextColor;
                } else if(showLuckyDay && luckyDays.size() > 0){ //显示吉日信息
                    if(luckyDays.get(i - leadingDays).getThings().contains("嫁娶")){ //标记嫁娶吉日
                        drawMarker(canvas, i, style.headerColor);
                        dayTextColor = style.selectedTextColor;
                    }else if(!"".equals(luckyDays.get(i - leadingDays).getFestival())){ // 标记节日
                        drawMarker(canvas, i, style.festivalColor);
                        dayTextColor = style.selectedTextColor;
                    }
                }

                // mark today
                if (markerIndex != -1 && i == markerIndex) {
                    dayTextColor = style.selectedTextColor;
                    drawMarker(canvas, i, style.selectedColor);
                }

                String dateText = "" + dayNumbers[i];
                drawDayText(canvas, i, dateText, dayTextColor);
            }
        }else{
            // Searches three segments in order: the leading cells with the calendar on the
            // previous month, then the month itself, then the trailing cells on the next month.
            // Each later segment runs only while the end index is still unset. Each one resets the
            // calendar first, because findSelectedIndices moves it.
            int[] selectedIndexes = {-1, -1};// store the index of the starting/ending day of the selected date
            calendar.setTime(displayDate);
            calendar.add(Calendar.MONTH, -1);
            findSelectedIndices(0, leadingDays, calendar, selectedIndexes);
            if (selectedIndexes[1] == -1) {
                calendar.setTime(displayDate);
                findSelectedIndices(leadingDays, trailingStart, calendar, selectedIndexes);
            }
            if (selectedIndexes[1] == -1) {
                calendar.setTime(displayDate);
                calendar.add(Calendar.MONTH, 1);
                findSelectedIndices(trailingStart, 42, calendar, selectedIndexes);
            }

            //in case either start or end is off the grid view
            if(selectedIndexes[0]==-1){
                selectedIndexes[0] = 0;
            }
            if(selectedIndexes[1]==-1){
                selectedIndexes[1] = 41;
            }

            // highlightSelectedRange
            for (int i = selectedIndexes[0]; i <= selectedIndexes[1]; i++) {
                drawMarker(canvas, i, style.weekdayColor);
            }

            // normal days
            for (int i = 0; i < 42; i++) {
                int dayTextColor = style.textColor;
                // Cells inside the selected range use the selected text color, overriding the
                // outside-month grey and skipping lucky-day markers.
                if (i >= selectedIndexes[0] && i <= selectedIndexes[1]) {
                    dayTextColor = style.selectedTextColor;
                } else if (isLeadingDay(i)) {
                    dayTextColor = style.outsideTextColor;
                } else if (isTrailingDay(i)) {
                    dayTextColor = style.outsideTextColor;
                } else if(showLuckyDay && luckyDays.size() > 0){ //显示吉日信息
                    if(luckyDays.get(i - leadingDays).getThings().contains("嫁娶")){ //标记嫁娶吉日
                        drawMarker(canvas, i, style.headerColor);
                        dayTextColor = style.selectedTextColor;
                    }else if(!"".equals(luckyDays.get(i - leadingDays).getFestival())){ // 标记节日
                        drawMarker(canvas, i, style.festivalColor);
                        dayTextColor = style.selectedTextColor;
                    }
                }

                // mark today
                if (markerIndex != -1 && i == markerIndex) {
                    dayTextColor = style.selectedTextColor;
                    drawMarker(canvas, i, style.selectedColor);
                }

                String dateText = "" + dayNumbers[i];
                drawDayText(canvas, i, dateText, dayTextColor);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Moves the displayed month to the given date and makes that date a one-day selection.
     */
    public void setSelectedDate(Date date) {
        selectedEndDate = selectedStartDate = displayDate = date;
        calendar.setTime(displayDate);
    }

    /**
     * Fills dayNumbers and the grid bounds for displayDate's month. Example: a 31-day month
     * starting on Wednesday, after a 30-day month, gives leadingDays 3. Cells 0 to 2 show 28, 29,
     * 30; cell 3 shows 1; cells 4 to 33 show 2 to 31. trailingStart is 34, and cells 34 to 41 show
     * 1 to 8.
     */
    private void computeGrid() {
        // current month
        calendar.setTime(displayDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday maps to 8, so a month starting on Sunday gets a full row of previous-month days.
        // leadingDays therefore ranges from 1 to 7.
        if (dayIndex == Calendar.SUNDAY) {
            dayIndex = 8;
        }
        leadingDays = dayIndex - 1;// number of cells in front of the first day of month
        dayNumbers[leadingDays] = 1;

        // prev month
        if (leadingDays > 0) {
            // The lenient calendar resolves day 0 as the last day of the previous month, which
            // gives the number to count backwards from.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            int prevDate = calendar.get(Calendar.DAY_OF_MONTH);
            for (int i = leadingDays - 1; i >= 0; i--) {
                dayNumbers[i] = prevDate;
                prevDate--;
            }
            // Moves the calendar to the previous month's day shown in cell 0, so gridStartDate
            // keeps displayDate's time of day.
            calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[0]);
        }
        gridStartDate = calendar.getTime();

        // remaining days of the current month
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        // Next month's day 0 is this month's last day. The loop then writes days 2 onward after
        // the 1 set above, advancing dayIndex.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        int nextMonthDays = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = 1; i < nextMonthDays; i++) {
            dayNumbers[dayIndex++] = i + 1;
        }

        // trailing days
        trailingStart = dayIndex;
        for (int i = trailingStart; i < 42; i++) {
            dayNumbers[i] = i - trailingStart + 1;
        }

        // With trailingStart at most 38 this always runs. One day past the month's last day lands
        // in the next month, and the day shown in cell 41 there becomes gridEndDate.
        if (trailingStart < 42) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.DATE, dayNumbers[41]);
        gridEndDate = calendar.getTime();
    }

    /**
     * Converts the index to a one-based column and row, centers the text in the column and puts
     * its baseline three quarters down the cell.
     */
    private void drawDayText(Canvas canvas, int index, String dateString, int color) {
        int col = getColumn(index);
        int row = getRow(index);
        style.dayPaint.setColor(color);
        float textY = style.headerHeight + style.weekdayRowHeight + (row - 1) * style.cellHeight + style.cellHeight * 3 / 4;
        float textX = (col - 1) * style.cellWidth + (style.cellWidth - style.dayPaint.measureText(dateString)) / 2;
        canvas.drawText(dateString, textX, textY, style.dayPaint);
    }

    /**
     * Draws a rounded square spanning 20% to 80% of the cell in each direction, so it is centered
     * and 60% of the cell size. Its corner radius is one fifth of its height.
     */
    private void drawMarker(Canvas canvas, int index, int color) {
        int col = getColumn(index);
        int row = getRow(index);
        style.markerPaint.setColor(color);
        float left = (col - 0.8f) * style.cellWidth + style.markerOffset;
        float top = style.headerHeight + style.weekdayRowHeight + (row - 0.8f) * style.cellHeight + style.markerOffset;
        RectF square = new RectF(left, top, left + style.cellWidth * 0.6f, top + style.cellHeight * 0.6f);
        canvas.drawRoundRect(square, square.height() / 5, square.height() / 5, style.markerPaint);
    }

    // By comparing the Date of current grid cell with the selected Date, we can determine the start and end indices of selected day(s)
    // calendar here needs to be initialized previously
    private void findSelectedIndices(int startIdx, int endIdx, Calendar calendar, int[] selectedIndexes) {
        for (int i = startIdx; i < endIdx; i++) {
            // get date for current grid cell
            int date = dayNumbers[i];
            calendar.set(Calendar.DATE, date);
            Date temp = calendar.getTime();
            if (temp.compareTo(selectedStartDate) == 0) {
                selectedIndexes[0] = i;
            }
            if (temp.compareTo(selectedEndDate) == 0) {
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

    private boolean isLeadingDay(int index) {
        return index < leadingDays;
    }

    private boolean isTrailingDay(int index) {
        return index >= trailingStart;
    }

    /**
     * @param index index of dayNumbers
     * @return the corresponding column, first day of week starts at 1
     */
    private int getColumn(int index) {
        // For example, index 9 gives column 3, and getRow gives row 2.
        return (index % 7) + 1;
    }

    /**
     * @param index index of dayNumbers
     * @return the corresponding row, first row starts at 1
     */
    private int getRow(int index) {
        return (index / 7) + 1;
    }


    /**
     * Builds the year, 年 and the month name. As a side effect it leaves the shared calendar on
     * displayDate.
     */
    public String getYearAndmonth() {
        calendar.setTime(displayDate);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        return y + "年" + style.monthNames[m];
    }

    /**
     * Adding months clamps the day: March 31 back one month gives the last day of February. Lucky
     * days reload for the new month before the redraw is requested.
     */
    public String showPreviousMonth(){
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, -1);
        displayDate = calendar.getTime();
        if(showLuckyDay)
            loadLuckyDays(displayDate);
        invalidate();
        return getYearAndmonth();
    }

    public String showNextMonth(){
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        displayDate = calendar.getTime();
        if(showLuckyDay)
            loadLuckyDays(displayDate);
        invalidate();
        return getYearAndmonth();
    }

    /**
     * A tap in the left or right arrow strip, each arrowSize wide (1.5 header heights), changes
     * the month. A tap below the weekday row stores the tapped cell's date in pendingDate for
     * onTouch to apply. Taps on the weekday row only trigger a redraw.
     */
    private void handleTapAt(float x, float y) {
        if (y < style.headerHeight) {//header row is tapped
            if (x < style.arrowSize) {
                calendar.setTime(displayDate);
                calendar.add(Calendar.MONTH, -1);
                displayDate = calendar.getTime();
                if(showLuckyDay)
                    loadLuckyDays(displayDate);
            } else if (x > style.viewWidth - style.arrowSize) {
                calendar.setTime(displayDate);
                calendar.add(Calendar.MONTH, 1);
                displayDate = calendar.getTime();
                if(showLuckyDay)
                    loadLuckyDays(displayDate);
            }
        }

        if (y > style.headerHeight + style.weekdayRowHeight) {//grid view is tapped
            // Example: x at 2.5 cell widths and y at 1.2 cell heights below the weekday row gives
            // column 3, row 2 and cell index 9.
            int tapColumn = (int) (Math.floor(x / style.cellWidth) + 1);
            int tapRow = (int) (Math.floor((y - (style.headerHeight + style.weekdayRowHeight)) / style.cellHeight) + 1);
			selectedIndex=(tapRow-1)*7+tapColumn-1;
			calendar.setTime(displayDate);
			// Leading and trailing cells belong to the neighbouring months, so the calendar is
			// shifted before the day number is set.
			if(isLeadingDay(selectedIndex)){
			    calendar.add(Calendar.MONTH, -1);
            }else if(isTrailingDay(selectedIndex)){
                calendar.add(Calendar.MONTH, 1);
            }
			// Guards the array read for a tap that lands below the last row.
			if(selectedIndex<dayNumbers.length){
				calendar.set(Calendar.DATE, dayNumbers[selectedIndex]);
			}
            pendingDate = calendar.getTime();
        }

		invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release more than 20 px to the right of the press shows the previous month, and more
        // than 20 px to the left the next. Anything shorter counts as a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (event.getX() - touchDownX > 20){
                    showPreviousMonth();
                } else if (touchDownX - event.getX() > 20){
                    showNextMonth();
                } else{
                    handleTapAt(event.getX(), event.getY());
                    // Only a grid tap sets pendingDate, so header taps neither change the
                    // selection nor call the listener. When set, it becomes a one-day selection,
                    // and the listener must already be registered.
                    if (pendingDate != null) {
                        selectedEndDate = selectedStartDate = pendingDate;
                        itemClickListener.onDateClick(selectedStartDate);
                        pendingDate = null;
                        invalidate();// to make above selection shown
                    }
                }
            default:
                break;
        }
        return true;
    }

    // calendarview provide method for client to implement action when an item is clicked.
    public interface OnDateClickListener {
        void onDateClick(Date clickedDate);
    }

    public void setOnItemClickListener(OnDateClickListener listener) {
        this.itemClickListener = listener;
    }

    // style config
    private class CalendarStyle {
        // pixel size of the device
        public int viewWidth;
        public int viewHeight;
        public float headerHeight;
        public float arrowSize;
        public float weekdayRowHeight;
        public float cellWidth;
        public float cellHeight;
        public float markerOffset;

        // color
        public int backgroundColor = Color.parseColor("#FFFFFF");
        public int weekdayColor = getResources().getColor(R.color.main_color);
        public int headerColor = getResources().getColor(R.color.main_color_light);
        public int selectedColor = Color.parseColor("#FFE49E");
        public int festivalColor = Color.parseColor("#E5AFFF");
        public int textColor = Color.parseColor("#000000");
        public int titleTextColor = Color.parseColor("#ffffff");
        public int outsideTextColor = Color.parseColor("#CCCCCC");
        public int selectedTextColor = Color.parseColor("#FFFFFF");

        // labels
        public String[] weekdayLabels = {"日", "一", "二", "三", "四", "五", "六"};
        public String[] monthNames = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
                "9月", "10月", "11月", "12月"};

        // paint
        public Paint titlePaint;
        public Paint weekdayPaint;
        public Paint dayPaint;
        public Paint arrowPaint;
        public Paint markerPaint;

        // path
        public Path leftArrowPath;
        public Path rightArrowPath;

        /**
         * Derives all geometry from viewWidth and viewHeight. The header and weekday rows are each
         * one eighth of the height, the six day rows share the rest, and each column is one
         * seventh of the width. Example: a 600 px tall view gives a 75 px header, a 75 px weekday
         * row and 75 px day rows.
         */
        public void layout() {
            headerHeight = viewHeight / 8f;
            arrowSize = headerHeight * 1.5f;
            weekdayRowHeight = headerHeight;
            cellHeight = (viewHeight - headerHeight - weekdayRowHeight) / 6.0f;
            cellWidth = viewWidth / 7.0f;
            markerOffset = 0.0f;

            titlePaint = new Paint();
            titlePaint.setColor(titleTextColor);
            titlePaint.setAntiAlias(true);
            titlePaint.setTextSize(cellHeight * 0.6f);

            weekdayPaint = new Paint();
            weekdayPaint.setColor(weekdayColor);
            weekdayPaint.setAntiAlias(true);
            weekdayPaint.setTextSize(weekdayRowHeight * 0.6f);
            weekdayPaint.setTypeface(Typeface.DEFAULT_BOLD);

            dayPaint = new Paint();
            dayPaint.setColor(textColor);
            dayPaint.setAntiAlias(true);
            dayPaint.setTextSize(cellHeight*0.6f);

            leftArrowPath = new Path();
            // Each arrow is a chevron 0.6 header heights tall, vertically centered in the header.
            // Its tip sits at the middle of its arrowSize-wide strip at either edge.
            int arrowLength = (int) (headerHeight * 0.6f);
            leftArrowPath.moveTo(arrowSize / 2 + arrowLength / 2f, headerHeight / 2 - arrowLength / 2f);
            leftArrowPath.rLineTo(-arrowLength / 2f, arrowLength / 2f);
            leftArrowPath.rLineTo(arrowLength / 2f, arrowLength / 2f);

            rightArrowPath = new Path();
            rightArrowPath.moveTo(viewWidth - arrowSize / 2 - arrowLength / 2f, headerHeight / 2 - arrowLength / 2f);
            rightArrowPath.rLineTo(arrowLength / 2f, arrowLength / 2f);
            rightArrowPath.rLineTo(-arrowLength / 2f, arrowLength / 2f);

            arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setStrokeWidth(5.0f);
            arrowPaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setColor(titleTextColor);

            markerPaint = new Paint();
            markerPaint.setAntiAlias(true);
            markerPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 吉日显示功能
     */
    private boolean showLuckyDay = false;
    private List<LuckyDay> luckyDays;

    /**
     * Loads the current month's data immediately whatever the flag's value, so turning the mode on
     * takes effect at the next draw.
     */
    public void setShowLuckyDay(boolean showLuckyDay) {
        this.showLuckyDay = showLuckyDay;
        loadLuckyDays(displayDate);
    }

    /**
     * Clears the list and refills it from an asset named after the month, such as "2024-03.js" for
     * March 2024, whose JSON object holds a "detail" array. Any failure in opening, reading or
     * parsing leaves the list empty. Each field of an entry is read in its own try block, so a bad
     * field leaves only that field unset and the entry is still added.
     */
    private void loadLuckyDays(Date displayDate){
        if(luckyDays == null){
            luckyDays = new ArrayList<>();
        }else{
            luckyDays.clear();
        }
        JSONArray array;
        try {
            String month = new SimpleDateFormat("yyyy-MM").format(displayDate);
            InputStream in = getResources().getAssets().open(month + ".js");
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled with a single read.
                buffer = new byte[in.available()];
                in.read(buffer);
            } finally {
                in.close();
            }
            String js = EncodingUtils.getString(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(js);
            array = jsonObject.getJSONArray("detail");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for(int i = 0; i < array.length(); ++i){
            LuckyDay day = new LuckyDay();
            try {
                // The "gongli" value loses its first two characters before it is stored.
                day.setGregorianCalendar(array.getJSONObject(i).getString("gongli").substring(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String nongli = array.getJSONObject(i).getString("nongli");
                // A "nongli" value with three space-separated parts is used as is. Otherwise the
                // second space-separated part becomes the third field, the text before 星期 the
                // first, and 星期 plus the next character the second.
                String[] wknz = nongli.split(" ");// 周几 农历
                if (wknz.length != 3) {
                    wknz = new String[3];
                    //农历庚申年(猴)八月廿三星期四水闭执平(冲龙)
                    wknz[2] = nongli.split(" ")[1];
                    int index = nongli.indexOf("星期");
                    wknz[0] = nongli.substring(0, index);
                    wknz[1] = nongli.substring(index, index + 3);
                }
                day.setLunarCalendar(wknz[0]);
                day.setDayOfWeek(wknz[1]);
                day.setConstellation(wknz[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                day.setThings(array.getJSONObject(i).getString("yi"));// 宜
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                day.setFestival( array.getJSONObject(i).getString("jieri"));// 节日
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                day.setFlower(array.getJSONObject(i).getString("hua"));// 花卉
            } catch (Exception e) {
                e.printStackTrace();
            }
            luckyDays.add(day);
        }
    }
}
