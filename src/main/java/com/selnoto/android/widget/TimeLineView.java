package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalnelix.lib.random.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal time line: one column per item with its date above the line, a dot in its group's
 * colour on the line and its title below. Scrolls sideways when the items are wider than the view.
 */
public class TimeLineView extends View {

    private static final int itemWidth = DensityUtil.dp(96.0F);
    private static final int lineY = DensityUtil.dp(28.0F);
    private static final int dotRadius = DensityUtil.dp(5.0F);
    private final List<TimeLineItem> items = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd", Locale.CHINA);
    private final GestureDetector gestureDetector;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#e5e5e5"));
        linePaint.setStrokeWidth(DensityUtil.dp(1.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dp(12.0F));
        textPaint.setColor(Color.parseColor("#666666"));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int max = Math.max(0, computeHorizontalScrollRange() - getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) distanceX)), 0);
                return true;
            }
        });
    }

    public void setItemList(List<TimeLineItem> list) {
        items.clear();
        items.addAll(list);
        scrollTo(0, 0);
        invalidate();
    }

    /**
     * A page swipe may take the drag only while the line is at its start.
     */
    public boolean allowsPageSwipe() {
        return getScrollX() == 0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(getWidth(), items.size() * itemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(DensityUtil.dp(72.0F), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (computeHorizontalScrollRange() > getWidth()) {
            getParent().requestDisallowInterceptTouchEvent(!allowsPageSwipe());
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, lineY, computeHorizontalScrollRange(), lineY, linePaint);
        float textHeight = textPaint.descent() - textPaint.ascent();
        for (int i = 0; i < items.size(); i++) {
            TimeLineItem item = items.get(i);
            float cx = itemWidth * i + itemWidth / 2f;
            if (item.time != null) {
                canvas.drawText(dateFormat.format(item.time), cx, lineY - dotRadius - textPaint.descent() - DensityUtil.dp(4.0F), textPaint);
            }
            dotPaint.setColor(parseColor(item.color));
            canvas.drawCircle(cx, lineY, dotRadius, dotPaint);
            if (item.title != null) {
                CharSequence title = TextUtils.ellipsize(item.title, textPaint, itemWidth - DensityUtil.dp(8.0F), TextUtils.TruncateAt.END);
                canvas.drawText(title, 0, title.length(), cx, lineY + dotRadius + DensityUtil.dp(4.0F) + textHeight, textPaint);
            }
        }
    }

    private static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Color.parseColor("#c5c5c5");
    }
}
