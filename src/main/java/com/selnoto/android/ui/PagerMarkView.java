/*
 * Draws one mark per ViewPager page in a row, and lets subclasses size and paint each mark from a
 * weight between 0 and 1 that tracks how close the pager is to that page. setupWithViewpager
 * attaches a page-change listener and an adapter observer. Both feed setCount and setPosition,
 * which update the shared count, position and offset fields and request layout or a redraw.
 * onMeasure and onDraw then walk the marks left to right through the subclass hooks. For a
 * LoopImageViewPager the two extra adapter pages are left out of the count and mapped back onto
 * real marks.
 */
package com.selnoto.android.ui;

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

import com.prireno.R;

public abstract class PagerMarkView extends View {
    /**
     * Number of marks drawn; for a loop pager it is two less than the adapter count.
     */
    protected int mPagerCount = 0;
    /**
     * Index of the mark the pager is on, -1 until a pager or the edit-mode preview sets it.
     * Together with mPagerOffset it gives the fractional scroll position that getOffset weighs
     * marks against.
     */
    protected int mPagerPosition = -1;
    protected float mPagerOffset = 0.0f;
    /**
     * Horizontal gap in pixels between marks. It is read only from XML attributes, so a view built
     * in code has no gap.
     */
    protected int mMargin;
    protected boolean isLoop;

    protected ViewPager mPager;

    private ViewPagerListener mListener;
    private ChangeObserver mObserver;
    private PagerAdapter mObservedAdapter;

    public PagerMarkView(Context context) {
        this(context, null);
    }

    public PagerMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Subclass hooks receive the mark index and its weight from getOffset. The width must be the
     * same when measuring and drawing, because onDraw advances the canvas by it.
     */
    protected abstract int onMeasureWidth(int index, float offset);

    protected abstract int onMeasureHeight(int index, float offset);

    protected abstract void onDraw(Canvas canvas, int index, float offset);

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerMarkView);
            mMargin = typedArray.getDimensionPixelSize(0, 10);
            typedArray.recycle();
        }
        // Layout previews have no pager, so they show five marks with the second selected.
        if (this.isInEditMode()) {
            mPagerCount = 5;
            mPagerPosition = 1;
        }
    }

    @SuppressLint("WrongCall")
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = 0, heightSize = 0;
        // In wrap or unspecified mode the width is the sum of mark widths plus one margin between
        // each pair: three 12px marks with a 10px margin give 36 + 20 = 56px. An exact spec is
        // used as given, and no marks means zero.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                if (mPagerCount <= 0) {
                    widthSize = 0;
                } else {
                    for (int index = 0; index < mPagerCount; index++) {
                        widthSize += onMeasureWidth(index, getOffset(index));
                    }
                    widthSize += mMargin * (mPagerCount - 1);
                }
                break;
        }

        // Height is the tallest mark at its current weight, so it follows whatever the subclass
        // returns for the selected mark.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                if (mPagerCount <= 0) {
                    heightSize = 0;
                } else {
                    for (int index = 0; index < mPagerCount; index++) {
                        heightSize = Math.max(heightSize, onMeasureHeight(index, getOffset(index)));
                    }
                }
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Each mark is drawn at the origin, then the canvas moves right by that mark's width plus the
     * margin, so subclasses draw in local coordinates. WrongCall is suppressed because lint takes
     * the call to the three-argument overload for a direct framework onDraw call.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas) {
        for (int index = 0; index < mPagerCount; index++) {
            float offset = getOffset(index);
            onDraw(canvas, index, offset);
            int width = onMeasureWidth(index, offset);
            canvas.translate(width + mMargin, 0);
        }
    }

    public void setupWithViewpager(ViewPager viewPager) {
        // Setting up the same pager twice does nothing, so listeners are not doubled. Switching
        // pagers detaches the old listeners from the old pager.
        if (mPager != viewPager) {
            if (viewPager.getAdapter() == null)
                throw new IllegalArgumentException("Can not set up a pager without adapter.");
            if (mPager != null) {
                mPager.removeOnPageChangeListener(mListener);
                mObservedAdapter.unregisterDataSetObserver(mObserver);
            }
            // isLoop must be set before update, because setCount subtracts the loop pages. The
            // listener is created after mPager is set because its field initializer reads the
            // current item.
            mPager = viewPager;
            isLoop = viewPager instanceof LoopImageViewPager;
            update();
            mListener = new ViewPagerListener();
            mObserver = new ChangeObserver();
            // The adapter is kept so the observer is unregistered from the adapter it joined, even
            // if the pager gets another adapter later.
            mObservedAdapter = viewPager.getAdapter();
            viewPager.addOnPageChangeListener(mListener);
            mObservedAdapter.registerDataSetObserver(mObserver);
        }
    }

    private void update() {
        setCount(mPager.getAdapter().getCount());
        setPosition(mPager.getCurrentItem(), 0);
    }

    /**
     *  设置标记的数量
     */
    public void setCount(int count) {
        this.mPagerCount = isLoop ? count - 2 : count;
        // With one mark or fewer the view is hidden but keeps its space; a GONE view stays GONE.
        if (getVisibility() != GONE) {
            setVisibility(mPagerCount <= 1 ? View.INVISIBLE : View.VISIBLE);
        }
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前选中项
     */
    private void setPosition(int position, float positionOffset) {
        // With an adapter of 7 pages there are 5 marks. Page 0 maps to mark 4, page 6 to mark 0,
        // and page 3 to mark 2.
        if (isLoop) {
            if (position == 0) {
                mPagerPosition = mPager.getAdapter().getCount() - 3;
            } else if (position == mPager.getAdapter().getCount() - 1) {
                mPagerPosition = 0;
            } else {
                mPagerPosition = position - 1;
            }
        } else mPagerPosition = position;
        mPagerOffset = positionOffset;
        // invalidate throws when called off the UI thread; postInvalidate then schedules the
        // redraw on that thread.
        try {
            invalidate();
        } catch (AndroidRuntimeException e) {
            postInvalidate();
        }
    }

    /**
     * 获取此点偏移值
     */
    private float getOffset(int index) {
        // Weight falls linearly from 1 at the current mark to 0 at a distance of one. At position
        // 1 with offset 0.25, mark 1 gets 0.75, mark 2 gets 0.25 and mark 0 gets 0.
        float realPosition = index - (mPagerPosition + mPagerOffset);
        realPosition = (realPosition > 1) || (realPosition < -1) ? 0 : 1 - Math.abs(realPosition);
        // In a loop, scrolling past the last mark leads to the first one again, so mark 0 takes
        // the offset as its weight instead of 0.
        if (isLoop && index == 0 && mPagerPosition == mPagerCount - 1 && mPagerOffset > 0)
            realPosition = mPagerOffset;

        return realPosition;
    }

    private class ViewPagerListener implements ViewPager.OnPageChangeListener {
        // A loop pager reports its real page; its pager position is one further on.
        int selectPosition = isLoop ? mPager.getCurrentItem() + 1 : mPager.getCurrentItem();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            setPosition(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the last selected page is applied with zero offset, which
            // clears any fraction left by the final scroll event.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                setPosition(selectPosition, 0);
            }
        }
    }

    /**
     * Any adapter change recounts the pages and re-reads the current item.
     */
    private class ChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            update();
        }
    }
}
