/*
 * Shows "current/total" text for a ViewPager and keeps it updated through a page-change listener
 * attached in setupWithViewpager. For a LoopImageViewPager the total is the adapter count minus
 * two, and the listener maps the two edge positions back onto real pages. The view is hidden when
 * no pager is bound, or when the adapter is empty at attach time.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;

/**
 * 显示ViewPager当前page的一个辅助文字view.
 */
public class PagerNumberView extends TextView {

    private ViewPager pager;
    private boolean looping;
    /**
     * These defaults apply only when the layout gives no background.
     */
    private final int textColorRes = R.color.white;
    private final int backgroundRes = R.drawable.pager_count_bg;

    public PagerNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    public PagerNumberView(Context context) {
        this(context, null, 0);
    }

    public PagerNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Hides the view when no pager is bound or its adapter is empty, except in the layout
        // editor.
        if ((pager == null || pager.getAdapter().getCount() == 0) && !isInEditMode()) {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Text colour and background are set together, and only if no background was given, so a
        // custom background keeps its own text colour.
        if (getBackground() == null) {
            setTextColor(getResources().getColor(textColorRes));
            setBackgroundResource(backgroundRes);
        }
        if (isInEditMode()) {
            setText("2/5");
        }
    }

    public void setupWithViewpager(ViewPager pager) {
        this.pager = pager;
        // Looping changes the total: an adapter count of 7 shows a total of 5.
        looping = pager instanceof LoopImageViewPager;
        if (this.pager != null) {
            setVisibility(View.VISIBLE);
            if (looping) {
                // The page number is shown one-based, so item 0 of 5 reads "1/5".
                setText(String.format("%d/%d", pager.getCurrentItem() + 1, this.pager.getAdapter
                        ().getCount() - 2));
            } else {
                setText(String.format("%d/%d", pager.getCurrentItem() + 1, this.pager.getAdapter
                        ().getCount()));
            }
            pager.addOnPageChangeListener(new NumberPageListener());
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    private class NumberPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // With an adapter count of 7, position 0 shows "5/5" and position 6 shows "1/5". Other
            // positions show the position unchanged, so 3 reads "3/5".
            if (looping) {
                if (position == 0) {
                    position = pager.getAdapter().getCount() - 2;
                } else if (position == pager.getAdapter().getCount() - 1) {
                    position = 1;
                }
                setText(String.format("%d/%d", position, pager.getAdapter().getCount() - 2));
            } else {
                // Non-looping pagers show a one-based page over the full adapter count.
                setText(String.format("%d/%d", position + 1, pager.getAdapter().getCount()));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }
    }
}
