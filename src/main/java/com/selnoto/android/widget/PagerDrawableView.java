/*
 * Draws each pager mark as a cross-fade between a start drawable and an end drawable, both read
 * from XML attributes. The base view asks for a mark's width and height and then asks it to draw,
 * passing a fraction each time. Size and opacity both follow that fraction, so a mark changes from
 * the start look at 0 to the end look at 1. Both drawables are centred in a shared box as large as
 * the bigger of the two.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dalnelix.lib.view.PagerMarkView;
import com.prireno.R;

public class PagerDrawableView extends PagerMarkView {

    private Drawable endDrawable;
    private Drawable startDrawable;

    public PagerDrawableView(Context context) {
        this(context, null);
    }

    public PagerDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Styleable index 0 is the end drawable and index 1 is the start drawable. With no attributes
     * both stay null, and every other method here reads both, so both must be given in XML.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerDrawableView);
            this.endDrawable = typedArray.getDrawable(0);
            this.startDrawable = typedArray.getDrawable(1);
            typedArray.recycle();
        }
    }

    @Override
    protected int getMarkWidth(int index, float fraction) {
        // Linear interpolation of intrinsic widths: with a start of 10, an end of 20 and a
        // fraction of 0.5, the result is 10 + 10 × 0.5 = 15, truncated to int.
        int i = this.startDrawable.getIntrinsicWidth();
        return ((int) (i + (this.endDrawable.getIntrinsicWidth() - i) * fraction));
    }

    @Override
    protected int getMarkHeight(int index, float fraction) {
        int i = this.startDrawable.getIntrinsicHeight();
        return ((int) (i + (this.endDrawable.getIntrinsicHeight() - i) * fraction));
    }

    @Override
    protected void drawMark(Canvas canvas, int index, float fraction) {
        // At either end one drawable is drawn at full opacity. In between, both are drawn with the
        // start first, and their alphas add up to about 255: a fraction of 0.25 gives 191 and 63.
        if (fraction == 0) {
            this.startDrawable.setAlpha(255);
            this.startDrawable.setBounds(computeBounds(this.startDrawable));
            this.startDrawable.draw(canvas);

        } else if (fraction == 1.0) {
            this.endDrawable.setAlpha(255);
            this.endDrawable.setBounds(computeBounds(this.endDrawable));
            this.endDrawable.draw(canvas);

        } else {
            this.startDrawable.setAlpha((int) (255 * (1 - fraction)));
            this.startDrawable.setBounds(computeBounds(this.startDrawable));
            this.startDrawable.draw(canvas);

            this.endDrawable.setAlpha((int) (255 * fraction));
            this.endDrawable.setBounds(computeBounds(this.endDrawable));
            this.endDrawable.draw(canvas);
        }
    }

    private Rect computeBounds(Drawable drawable) {
        // The offsets centre the drawable in a box as wide and tall as the larger drawable. A
        // start 10 wide and an end 20 wide put the start at x 5 and the end at x 0.
        Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        int offsetX = (Math.max(this.startDrawable.getIntrinsicWidth(), this.endDrawable.getIntrinsicWidth()) - bounds.width()) / 2;
        int offsetY = (Math.max(this.startDrawable.getIntrinsicHeight(), this.endDrawable.getIntrinsicHeight()) - bounds.height()) / 2;
        bounds.offset(offsetX, offsetY);
        return bounds;
    }
}
