/*
 * Vertical strip with an optional top icon, a column of text items and an optional bottom icon,
 * which reports a section index while the finger is on it. Items and style come from XML
 * attributes read in the two-argument constructor, or from setItems; each change rebuilds the
 * children and recounts the sections. Touch input divides the measured height into sectionCount
 * equal slices, caches the slice size in pixelsPerSection, and clears that cache on rebuild and on
 * size change. When a top icon is present it takes index 0, so text item i is reported as i + 1.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;

public class IndexSlider extends LinearLayout {
    private CharSequence[] items;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private int itemMargin;
    private float textSize;
    private int textColor;
    private boolean equalWeight;
    /**
     * Number of items plus one for each present icon; used as the divisor for slice size and to
     * give the last index.
     */
    private int sectionCount;
    /**
     * Zero means not yet computed for the current height and section count.
     */
    private float pixelsPerSection = 0;
    private OnSlideListener slideListener;

    /**
     * Reads no attributes and builds no children, so nothing appears until setItems; textSize and
     * textColor then stay 0 and no icons are shown.
     */
    public IndexSlider(Context context) {
        super(context, null);
        setOrientation(LinearLayout.VERTICAL);
    }

    public IndexSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
        rebuild();
    }

    private void readAttributes(AttributeSet attrs) {
        // Values are read by position in the IndexSlider styleable: 0 items, 1 top icon, 2 bottom
        // icon, 3 item margin, 4 text size, 5 text colour (gray by default), 7 equal weight.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IndexSlider);
        if (a != null) {
            items = a.getTextArray(0);
            topDrawable = a.getDrawable(1);
            bottomDrawable = a.getDrawable(2);

            itemMargin = a.getDimensionPixelSize(3, 0);
            textSize = a.getDimensionPixelSize(4, 0);
            textColor = a.getColor(5, Color.GRAY);

            equalWeight = a.getBoolean(7, false);
            // Values are copied into fields before recycling, since a TypedArray must not be read
            // after recycle.
            a.recycle();

            setOrientation(LinearLayout.VERTICAL);
            rebuild();
        }
    }

    private void rebuild() {
        // Recounted from zero on every rebuild, e.g. 26 letters plus both icons give 28 sections.
        sectionCount = 0;
        // Forces the slice size to be recomputed from the new count on the next touch.
        pixelsPerSection = 0;
        if (items != null) {
            sectionCount += items.length;
        }
        if (topDrawable != null) {
            sectionCount++;
        }
        if (bottomDrawable != null) {
            sectionCount++;
        }
        // Clearing first keeps repeated setItems calls from stacking duplicate children.
        removeAllViews();
        addTopIcon();
        addItemViews();
        addBottomIcon();
    }

    private void addTopIcon() {
        if (topDrawable != null) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(topDrawable);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            LayoutParams layoutParams;
            // With equalWeight every child gets height 0 and weight 1, so the strip is split
            // evenly; otherwise children wrap their content with itemMargin below, while touch
            // still uses equal slices.
            if (equalWeight) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
            } else {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = itemMargin;
            }
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(iv, layoutParams);
        }
    }

    private void addItemViews() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TextView tvItem = new TextView(getContext());
                tvItem.setText(items[i]);
                tvItem.setTextColor(textColor);
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tvItem.setGravity(Gravity.CENTER);

                LayoutParams layoutParams;
                if (equalWeight) {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
                } else {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = itemMargin;
                }
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                addView(tvItem, layoutParams);
            }
        }
    }

    private void addBottomIcon() {
        if (bottomDrawable != null) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(bottomDrawable);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            LayoutParams layoutParams;
            if (equalWeight) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
            } else {
                // The bottom icon is the last child, so it gets no bottom margin.
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(iv, layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action except ACTION_UP reports an index, including DOWN, MOVE and CANCEL;
        // returning true keeps the rest of the gesture coming to this view.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            if (slideListener != null) {
                // The value is reset by a rebuild or a size change and recomputed here on the next
                // touch. With a sectionCount of 0 the division gives infinity and every
                // slide index becomes 0.
                if (pixelsPerSection == 0) {
                    pixelsPerSection = (float) getMeasuredHeight() / sectionCount;
                }
                // Positions above or below the view are clamped to the first and last index.
                // Example: a height of 560 px with 28 sections gives 20 px slices, so y = 205 maps
                // to index 10.
                if (event.getY() <= 0) {
                    slideListener.onSlide(0);
                } else if (event.getY() >= getMeasuredHeight()) {
                    slideListener.onSlide(sectionCount - 1);
                } else {
                    slideListener.onSlide((int) (event.getY() / pixelsPerSection));
                }
            }
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new height makes the cached slice size stale, so it is cleared for recomputation on
        // the next touch.
        pixelsPerSection = 0;
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Receives indexes from 0 to sectionCount - 1, and the same index again for each event within
     * one slice.
     */
    public interface OnSlideListener {
        void onSlide(int index);
    }
}
