/*
 * FrameLayout declaring one view slot each for the content, loading, empty and error states. The
 * one- and two-argument constructors chain to the three-argument one with null attributes and
 * default style 0.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MultiStateLayout extends FrameLayout {
    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;

    public MultiStateLayout(@NonNull Context context) {
        this(context, null);
    }

    public MultiStateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
