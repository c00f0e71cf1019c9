/*
 * Draws a ViewPager marker by cross-fading two drawables read from the PagerDrawableView
 * styleable. Index 1 (prevDrawable) shows at offset 0 and index 0 (nextDrawable) at offset 1. The
 * base PagerMarkView calls getMarkWidth, getMarkHeight and drawMark with the current position and
 * offset. Size is interpolated linearly between the two drawables' intrinsic sizes and ignores
 * position. Both drawables come only from XML attributes; without attrs they stay null.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dalnelix.lib.view.PagerMarkView;
import com.prireno.R;

/**
 * ViewPager页签样式之一，需要手动指定两个drawable，一个是position为0.0时使用的，
 * 另一个是position为1.0时使用的。
 * 该控件会动态测量当前应该显示多大，以及偏移多少。
 */
public class PagerDrawableView extends PagerMarkView {

    private Drawable nextDrawable;
    private Drawable prevDrawable;

    public PagerDrawableView(Context context) {
        this(context, null, 0);
    }

    public PagerDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerDrawableView);
            nextDrawable = a.getDrawable(0);
            prevDrawable = a.getDrawable(1);
            a.recycle();
        }
    }

    @Override
    protected int getMarkWidth(int position, float offset) {
        int min = prevDrawable.getIntrinsicWidth();
        int max = nextDrawable.getIntrinsicWidth();
        // Example: widths 10 and 30 at offset 0.25 give 15.
        return (int) (min + (max - min) * offset);
    }

    @Override
    protected int getMarkHeight(int position, float offset) {
        int min = prevDrawable.getIntrinsicHeight();
        int max = nextDrawable.getIntrinsicHeight();
        return (int) (min + (max - min) * offset);
    }

    @Override
    protected void drawMark(Canvas canvas, int position, float offset) {
        // At exactly 0 or 1 only one drawable is drawn, at full alpha. In between, the alphas are
        // 255 * (1 - offset) and 255 * offset, so 0.5 gives 127 each.
        if (offset == 0f) {
            // Alpha is reset because a previous in-between frame may have left a partial alpha on
            // the same drawable.
            prevDrawable.setAlpha(0xFF);
            prevDrawable.setBounds(getBoundsFor(prevDrawable));
            prevDrawable.draw(canvas);
        } else if (offset == 1f) {
            nextDrawable.setAlpha(0xFF);
            nextDrawable.setBounds(getBoundsFor(nextDrawable));
            nextDrawable.draw(canvas);
        } else {
            prevDrawable.setAlpha((int) (0xFF * (1 - offset)));
            prevDrawable.setBounds(getBoundsFor(prevDrawable));
            prevDrawable.draw(canvas);

            nextDrawable.setAlpha((int) (0xFF * offset));
            nextDrawable.setBounds(getBoundsFor(nextDrawable));
            nextDrawable.draw(canvas);
        }
    }

    /**
     * Centres the drawable in a box as large as the larger of the two drawables, so both share one
     * centre; a 20 px drawable in a 30 px box is shifted by 5.
     */
    private Rect getBoundsFor(Drawable drawable) {
        Rect r = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        int width = Math.max(prevDrawable.getIntrinsicWidth(), nextDrawable.getIntrinsicWidth());
        int height = Math.max(prevDrawable.getIntrinsicHeight(), nextDrawable.getIntrinsicHeight());
        r.offset((width - r.width()) / 2, (height - r.height()) / 2);
        return r;
    }

}
