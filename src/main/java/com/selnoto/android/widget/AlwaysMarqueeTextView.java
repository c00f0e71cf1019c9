/*
 * Keeps a single-line TextView scrolling its text as a marquee at all times. Each constructor
 * applies single-line and marquee ellipsizing, and isFocused reports focus unconditionally.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p/>
 * 跑马灯 TextView
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
        setupMarquee();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupMarquee();
    }

    private void setupMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * TextView only runs its marquee while it believes it has focus, so always answering true
     * keeps the text moving even when another view holds real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
