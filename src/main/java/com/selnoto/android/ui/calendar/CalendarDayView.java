/*
 * Draws one day cell of a month grid: an optional rounded highlight, the solar day number (or "今天"
 * for today), a smaller label beneath it from the adapter or the lunar calendar, and a "吉" badge
 * for lucky days. The owning grid pushes state in through the setters, and each setter repaints
 * only when its value changes. onDraw reads that state together with the CalendarCallback to pick
 * colours and text. Nothing is drawn until setCalendar has been called.
 */
package com.selnoto.android.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;

import io.lunar.calendar.model.LunarDate;

import java.util.Calendar;

public class CalendarDayView extends View {

    /**
     * A single Paint is reused for every shape and text run in onDraw, so its colour and text size
     * are reset before each draw call.
     */
    Paint paint;
    Path path;
    boolean selected = false;
    boolean today = false;
    Calendar calendar;
    /**
     * Defaults to true, so a cell is styled as part of the shown month until it is told otherwise.
     */
    boolean currentMonth = true;
    LunarDate lunarDate;
    CalendarCallback adapter;

    public CalendarDayView(Context context) {
        super(context);
        initPaint();
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CalendarDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setIsSelect(boolean is) {
        if (this.selected != is) {
            this.selected = is;
            invalidate();
        }
    }

    public void setIsToday(boolean today) {
        if (this.today != today) {
            this.today = today;
            invalidate();
        }
    }

    public void setIsCurrentMonth(boolean is) {
        if (this.currentMonth != is) {
            this.currentMonth = is;
            invalidate();
        }
    }

    public void setCalendar(Calendar calendar) {
        if (this.calendar != calendar) {
            // Keeps a copy because the month grid passes one Calendar that it keeps advancing day
            // by day; keeping the reference would make every cell show the last date.
            this.calendar = (Calendar) calendar.clone();
            // Calendar.MONTH is zero-based, hence the +1 for the lunar conversion, which uses the
            // argument rather than the copy.
            lunarDate = LunarDate.fromSolar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            invalidate();
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setAdapter(CalendarCallback adapter) {
        this.adapter = adapter;
    }

    private void initPaint() {
        paint = new Paint();
        path = new Path();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Width fills whatever the parent offers under EXACTLY or AT_MOST and collapses to 0 when
        // unconstrained.
        int width = 0;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = 0;
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        // Height follows width so cells come out square where allowed: under AT_MOST it is capped
        // by width, so width 100 with a limit of 400 gives 100; an EXACTLY height is kept as is,
        // and UNSPECIFIED copies width.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(width, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = width;
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // This also keeps lunarDate, which is set in the same call as calendar, non-null below.
        if (calendar == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Only a selected day of the shown month gets the filled background; a selected day from
        // an adjacent month gets white text with no fill.
        if (selected && currentMonth) {
            paint.setColor(getResources().getColor(R.color.main_color));
            int round = DensityUtil.dpToPx(getContext(), 2);
            canvas.drawRoundRect(new RectF(0, 0, width, height), round, round, paint);
        }

        // Label colour is white on the highlight and grey for adjacent-month days and for days the
        // adapter marks unavailable, with today exempt from that greying; otherwise it is the
        // normal label colour.
        if (selected) {
            paint.setColor(getResources().getColor(R.color.white));
        } else if (!currentMonth) {
            paint.setColor(getResources().getColor(R.color.text_black_light_light));
        } else if (!today && adapter != null && !adapter.isAvailable(calendar)) {
            paint.setColor(getResources().getColor(R.color.text_black_light_light));
        } else {
            paint.setColor(getResources().getColor(R.color.text_black_unnameable));
        }

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_5));

        String label = null;
        if (adapter != null) {
            label = adapter.getLabel(calendar);
        }
        // An adapter label wins; otherwise the lunar day name is used, and on the first day of a
        // lunar month ("初一") the lunar month name plus "月" is shown instead.
        if(label == null){
            label = lunarDate.getDayName();
            if("初一".equals(label)){
                label = lunarDate.getMonthName() + "月";
            }
        }
        // The baselines split the cell: with height 100 the day number sits at 40 and the label at
        // 80, and both are centred horizontally by the CENTER alignment.
        canvas.drawText(label, width / 2, height * 4 / 5 , paint);

        // Same colour rules as the label, except that the default colour is text_black.
        if (selected) {
            paint.setColor(getResources().getColor(R.color.white));
        } else if (!currentMonth) {
            paint.setColor(getResources().getColor(R.color.text_black_light_light));
        } else if (!today && adapter != null && !adapter.isAvailable(calendar)) {
            paint.setColor(getResources().getColor(R.color.text_black_light_light));
        } else {
            paint.setColor(getResources().getColor(R.color.text_black));
        }
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_3));
        canvas.drawText(today ? "今天" : calendar.get(Calendar.DAY_OF_MONTH) + "", width / 2,height * 2 / 5, paint);


        // Lucky badge: a circle of radius 6dp touching the top and right edges, with "吉" baselined
        // at 1.5 radii. At an 18px radius that is centre (width-18, 18) and baseline 27.
        // Adjacent-month and unavailable days never get it.
        if (currentMonth && adapter != null && adapter.isAvailable(calendar) && adapter.isLucky(calendar)) {
            int round = DensityUtil.dpToPx(getContext(), 6);
            paint.setColor(getResources().getColor(R.color.main_color));
            canvas.drawCircle(width - round, round, round, paint);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setTextSize(DensityUtil.spToPx(getContext(), 8));
            canvas.drawText("吉", width - round, round * 1.5f, paint);
        }
    }
}
