/*
 * Draws one calendar cell: the day number or the today text on top, an adapter label or lunar
 * label below, an optional rounded highlight, and an optional "吉" badge in the top-right corner.
 * Callers push state through the setters, and each setter calls invalidate only when its value
 * changes. onDraw reads that state together with the adapter to pick colours and text. Until
 * setCalendar has been called, onDraw returns without drawing.
 */
package com.selnoto.android.widget.calendar;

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

    Path path;

    boolean selected = false;

    boolean today = false;

    boolean currentMonth = true;

    Paint paint;

    Calendar calendar;

    LunarDate lunarDate;

    /**
     * May stay null; onDraw then treats every day as selectable and never draws the badge.
     */
    CalendarAdapter adapter;

    public void setIsSelect(boolean isSelect) {
        if (selected != isSelect) {
            selected = isSelect;
            invalidate();
        }
    }

    public void setIsToday(boolean isToday) {
        if (today != isToday) {
            today = isToday;
            invalidate();
        }
    }

    public void setIsCurrentMonth(boolean isCurrentMonth) {
        if (currentMonth != isCurrentMonth) {
            currentMonth = isCurrentMonth;
            invalidate();
        }
    }

    public void setCalendar(Calendar calendar) {
        if (this.calendar != calendar) {
            // A clone is stored so the caller can keep mutating its own instance, as the month
            // grid does while stepping through dates. The lunar date is worked out once here, not
            // on every draw, and Calendar.MONTH is zero-based, hence the +1.
            this.calendar = (Calendar) calendar.clone();
            lunarDate = LunarDate
                    .fromSolar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            invalidate();
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
    }

    public CalendarDayView(Context context) {
        super(context);
        initPaint();
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CalendarDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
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

        int width = 0;
        // AT_MOST and EXACTLY both take the full offered width, and UNSPECIFIED leaves it 0.
        // Height then follows the width where the parent allows it: with width 100, an AT_MOST
        // height of 80 gives 100x80, an unspecified height gives 100x100, and an exact height is
        // used as given.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            // width stays 0
        } else if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(width, heightSize);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (calendar == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The filled background is drawn only for a selected day of the displayed month.
        if (selected && currentMonth) {
            paint.setColor(getResources().getColor(R.color.main_color));
            int corner = DensityUtil.dpToPx(getContext(), 2);
            RectF rect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
        if (selected) {
            paint.setColor(getResources().getColor(R.color.white));
        } else if (!currentMonth) {
            paint.setColor(getResources().getColor(R.color.text_black_light_light));
        } else {
            // Today, and any day when there is no adapter, keep the normal colour; other days the
            // adapter rejects are greyed out.
            if (today || adapter == null || adapter.isSelectable(calendar)) {
                paint.setColor(getResources().getColor(R.color.text_black_unnameable));
            } else {
                paint.setColor(getResources().getColor(R.color.text_black_light_light));
            }
        }

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_5));
        String bottomText = null;
        if (adapter != null) {
            bottomText = adapter.getLabel(calendar);
        }
        // When the adapter gives no label, the lunar day name is used; on the first day of a lunar
        // month it becomes the month name plus 月, so month starts stand out.
        if (null == bottomText) {
            bottomText = lunarDate.getDayName();
            if ("初一".equals(bottomText)) {
                bottomText = lunarDate.getMonthName() + "月";
            }
        }
        // Both texts are centred horizontally. This label's baseline sits at 4/5 of the height and
        // the day number's at 2/5, so a 100px cell puts them at y=80 and y=40.
        canvas.drawText(bottomText, width / 2, height * 4 / 5, paint);

        if (selected) {
            paint.setColor(getResources().getColor(R.color.white));
        } else if (!currentMonth) {
            paint.setColor(getResources().getColor(R.color.text_black_light_light));
        } else {
            if (today || adapter == null || adapter.isSelectable(calendar)) {
                paint.setColor(getResources().getColor(R.color.text_black));
            } else {
                paint.setColor(getResources().getColor(R.color.text_black_light_light));
            }
        }

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_3));
        String topText = today ? "今天" : ("" + calendar.get(Calendar.DATE));
        canvas.drawText(topText, width / 2, height * 2 / 5, paint);

        // The badge needs the day to be in the displayed month, selectable and auspicious by the
        // adapter.
        if (currentMonth && adapter != null && adapter.isSelectable(calendar) && adapter.isAuspicious(calendar)) {
            int r = DensityUtil.dpToPx(getContext(), 6);
            paint.setColor(getResources().getColor(R.color.main_color));
            // The circle of radius 6dp touches the top and right edges, and a glyph baseline at
            // 1.5r puts the glyph near its middle. For example, r=18px gives centre (width-18, 18)
            // and baseline 27.
            canvas.drawCircle(width - r, r, r, paint);
            paint.setColor(getResources().getColor(R.color.white));
            paint.setTextSize(DensityUtil.spToPx(getContext(), 8));
            canvas.drawText("吉", width - r, r * 3 / 2f, paint);
        }
    }

}
