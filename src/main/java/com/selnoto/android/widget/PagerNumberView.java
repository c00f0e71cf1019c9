/*
 * Shows the pager position as "current/total" text, kept current by a page listener that
 * setupWithViewpager registers. A looping pager is recognised by its type and has two extra
 * adapter items. Those items are left out of the total and mapped back onto real pages. Until a
 * pager with pages is attached, the view hides itself.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prireno.R;

public class PagerNumberView extends TextView {

    private final int textColor = R.color.white;
    private final int backgroundRes = R.drawable.pager_count_bg;
    private ViewPager viewPager;
    private boolean looping;

    public PagerNumberView(Context context) {
        this(context, null);
    }

    public PagerNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyDefaultStyle(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view hides only when it is currently VISIBLE, so a GONE view stays GONE. The editor
        // preview stays visible with its sample text.
        if ((this.viewPager == null || this.viewPager.getAdapter().getCount() == 0) && (!isInEditMode()) && getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    private void applyDefaultStyle(Context context, AttributeSet attrs, int defStyle) {
        // The default white text and count background apply only when no background came from XML
        // or a style.
        if (getBackground() == null) {
            setTextColor(getResources().getColor(textColor));
            setBackgroundResource(backgroundRes);
        }
        if (isInEditMode()) {
            setText("2/5");
        }
    }

    public void setupWithViewpager(ViewPager pager) {
        this.viewPager = pager;
        this.looping = (pager instanceof LoopImageViewPager);
        if (this.viewPager != null) {
            setVisibility(VISIBLE);
            if (this.looping) {
                // For a looping pager the two extra adapter items are left out of the total, so an
                // adapter of 7 shows a total of 5.
                setText(String.format("%d/%d", pager.getCurrentItem() + 1, this.viewPager.getAdapter().getCount() - 2));
            } else {
                setText(String.format("%d/%d", pager.getCurrentItem() + 1, this.viewPager.getAdapter().getCount()));
            }
            pager.addOnPageChangeListener(new PageChangeListener());
        } else {
            setVisibility(INVISIBLE);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (looping) {
                // Position 0 and the last position are the extra items, and they map to the last
                // and the first real page. Other positions are shown as they are, because real
                // pages start at 1. With 7 adapter items, 0 shows 5/5, 6 shows 1/5 and 3 shows
                // 3/5.
                if (position == 0) {
                    position = viewPager.getAdapter().getCount() - 2;
                } else if (position == viewPager.getAdapter().getCount() - 1) {
                    position = 1;
                }
                setText(String.format("%d/%d", position, viewPager.getAdapter().getCount() - 2));
            } else {
                // A plain pager is zero-based, so position 2 of 4 shows 3/4.
                setText(String.format("%d/%d", position + 1, viewPager.getAdapter().getCount()));
            }
        }
    }

}
