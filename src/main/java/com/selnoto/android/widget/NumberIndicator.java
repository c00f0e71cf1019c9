/*
 * Shows a ViewPager's page position as "current/total" text, centred on a rounded white
 * background. setupWithViewPager reads the page count once and registers a listener that rewrites
 * the text on each page selection.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.prireno.R;

public class NumberIndicator extends TextView {

    private int pageCount;

    public NumberIndicator(Context context) {
        this(context, null);
    }

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.white_round_bg);
        setTextColor(getContext().getResources().getColor(R.color.text_black_joke));
        setGravity(Gravity.CENTER);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // The pager must already have an adapter. The count is read only here, so pageCount keeps
        // the value it had at setup.
        pageCount = viewPager.getAdapter().getCount();
        setText("1/" + pageCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 2 of 5 pages shows 3/5.
                setText((position + 1) + "/" + pageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
