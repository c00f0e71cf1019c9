/*
 * Draws a row of page marks that follows a ViewPager, growing and shrinking marks as the pager
 * scrolls. Subclasses supply each mark's width, height and drawing from a weight between 0 and 1.
 * Measuring and drawing here walk the marks left to right with a fixed margin and ask the subclass
 * about each one. setupWithViewpager attaches a page change listener and an adapter observer, and
 * both of them update count, position and positionOffset. getMarkWeight turns those values into
 * weights, and invalidate or requestLayout redraws. For a looping pager the first and last pages
 * are extra copies, so counts and positions are shifted to hide them.
 */
package com.dalnelix.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.View;

import com.dalnelix.lib.R;
import com.dalnelix.lib.pager.InfinitePagerAdapter;

public abstract class PagerMarkView extends View {
    /**
     * Number of marks drawn; in looping mode this is two fewer than the adapter's page count.
     */
    private int count = 0;
    private ViewPager viewPager;
    /**
     * Index of the active mark; -1 before any pager is attached, which gives every mark a weight
     * of 0 (mark 0 has dx = 1, so its weight is 0).
     */
    private int position = -1;
    /**
     * Fraction from 0 to 1 of the scroll from the mark at position toward the next one.
     */
    private float positionOffset = 0;
    /**
     * Pixel gap between neighbouring marks; 10 px when attributes are given and unset, and 0 when
     * the view is built without attributes.
     */
    private int markMargin;
    private boolean looping;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private DataSetObserver dataObserver;
    private PagerAdapter observedAdapter;

    public PagerMarkView(Context context) {
        this(context, null);
    }

    public PagerMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerMarkView);
            markMargin = a.getDimensionPixelSize(R.styleable.PagerMarkView_markMargin, 10);
            a.recycle();
        }

        // The layout preview has no pager, so it shows five marks with the second one active.
        if (isInEditMode()) {
            count = 5;
            position = 1;
        }
    }

    @SuppressLint("WrongCall")
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0, measureHeight = 0;
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        switch (widthModel) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // The natural width is the sum of all mark widths plus one margin between each
                // pair, e.g. widths 10, 20 and 10 with a margin of 10 give 40 + 20 = 60. With no
                // marks the view measures 0 by 0.
                if (count > 0) {
                    int totalWidth = 0;
                    for (int i = 0; i < count; i++) {
                        float weight = getMarkWeight(i);
                        int markWidth = getMarkWidth(i, weight);
                        totalWidth += markWidth;
                    }
                    measuredWidth = totalWidth + markMargin * (count - 1);
                }
                break;

            case MeasureSpec.EXACTLY:
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightModel) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // The natural height is the tallest mark at its current weight, so the height can
                // change while scrolling.
                if (count > 0) {
                    int maxHeight = 0;
                    for (int i = 0; i < count; i++) {
                        float weight = getMarkWeight(i);
                        int markHeight = getMarkHeight(i, weight);
                        maxHeight = Math.max(maxHeight, markHeight);
                    }
                    measureHeight = maxHeight;
                }
                break;

            case MeasureSpec.EXACTLY:
                measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;

        }

        setMeasuredDimension(measuredWidth, measureHeight);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas) {
        // Each mark is drawn at the canvas origin, and the canvas is then shifted right by that
        // mark's width plus the margin, so drawMark always draws relative to its own left edge.
        for (int i = 0; i < count; i++) {
            float weight = getMarkWeight(i);
            drawMark(canvas, i, weight);
            int markWidth = getMarkWidth(i, weight);
            canvas.translate(markWidth + markMargin, 0);
        }
    }

    /**
     * Attaches this view to a pager; the pager must already have an adapter. Calling it again with
     * the same pager does nothing.
     */
    public void setupWithViewpager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalArgumentException("Can not set up a pager without adapter.");
        }

        if (viewPager == pager) {
            return;
        }

        // The old listener and observer are removed from the previous pager and its adapter, so
        // scrolls on that pager no longer move the marks.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }

        viewPager = pager;
        looping = (pager instanceof InfinitePagerAdapter);
        // viewPager and looping must be set before the PageChangeListener is created, because its
        // field initializer reads both.
        refresh();

        pageChangeListener = new PageChangeListener();
        pager.addOnPageChangeListener(pageChangeListener);
        observedAdapter = pager.getAdapter();
        dataObserver = new DataObserver();
        observedAdapter.registerDataSetObserver(dataObserver);
    }

    private void refresh() {
        setCount(viewPager.getAdapter().getCount());
        updatePosition(viewPager.getCurrentItem(), 0);
    }

    /**
     * Jumps straight to a mark with no partial scroll; the pager can overwrite this position on
     * its next callback.
     */
    public void setDotPosition(int position) {
        this.position = position;
        positionOffset = 0;
        invalidate();
    }

    public void setCount(int count) {
        // A looping pager has one extra page at each end
        this.count = looping ? count - 2 : count;
        // With one mark or none the view is hidden but keeps its space. A view the caller set to
        // GONE is left GONE.
        if (getVisibility() != GONE) {
            setVisibility(this.count <= 1 ? INVISIBLE : VISIBLE);
        }
        requestLayout();
        invalidate();
    }

    private void updatePosition(int viewpagerPosition, float offset) {
        if (looping) {
            // Maps a pager page to a mark: page 0 shows the last mark and the final page shows
            // mark 0. With 5 pages, pages 0 to 4 give marks 2, 0, 1, 2, 0.
            if (viewpagerPosition == 0) {
                position = viewPager.getAdapter().getCount() - 3;
            } else if (viewpagerPosition == viewPager.getAdapter().getCount() - 1) {
                position = 0;
            } else {
                position = viewpagerPosition - 1;
            }
        } else {
            position = viewpagerPosition;
        }
        positionOffset = offset;

        try {
            invalidate();
        } catch (AndroidRuntimeException e) {
            postInvalidate();
        }
    }

    /**
     * Weight is 1 at the exact scroll position and falls linearly to 0 one mark away. For position
     * 1 and offset 0.3, mark 1 gets 0.7, mark 2 gets 0.3 and mark 0 gets 0.
     */
    private float getMarkWeight(int currentIndex) {
        float dx = currentIndex - (position + positionOffset);
        float weight = 1;
        if (dx > 1 || dx < -1) {
            weight = 0;
        } else {
            weight -= Math.abs(dx);
        }

        // While a looping pager scrolls from the last mark toward the wrap-around page, mark 0
        // takes the offset as its weight. With 3 marks, position 2 and offset 0.4, mark 2 gets 0.6
        // and mark 0 gets 0.4.
        if (looping) {
            if (currentIndex == 0 && position == count - 1) {
                if (positionOffset > 0) {
                    weight = positionOffset;
                }
            }
        }
        return weight;
    }

    /**
     * Width in pixels of a mark at the given weight; used both for measuring and for stepping the
     * canvas between marks.
     */
    protected abstract int getMarkWidth(int index, float weight);

    protected abstract int getMarkHeight(int index, float weight);

    /**
     * Draws one mark with its left edge at the current canvas origin.
     */
    protected abstract void drawMark(Canvas canvas, int index, float weight);

    /**
     * Passes pager scroll events on to updatePosition, which maps pager pages to mark indexes.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        // A looping pager reports the inner page; its pager position is one further on.
        int selectedPage = looping ? viewPager.getCurrentItem() + 1 : viewPager.getCurrentItem();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updatePosition(position, positionOffset);
        }

        /**
         * Only stores the page; the marks move to it once scrolling stops.
         */
        @Override
        public void onPageSelected(int position) {
            selectedPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the marks snap to the selected page with no offset, which
            // clears any fractional offset left by the last scroll callback.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updatePosition(selectedPage, 0);
            }
        }
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refresh();
        }
    }
}
