/*
 * Divider variant with lines only between items: a 1dp middle gap, no head or foot gap, and the
 * default color. The setters narrow the parent's return type for chaining, and the casts hold
 * because the parent returns this.
 */
package com.dalnelix.lib.component;

import android.content.Context;
import android.support.annotation.ColorInt;

public class DividerItemDecoration extends DividerDecoration {
    public DividerItemDecoration(Context context) {
        super(context, 1, 0, 0, DividerDecoration.DEFAULT_COLOR, 0);
    }

    public DividerItemDecoration size(int size) {
        return (DividerItemDecoration) super.middleSize(size);
    }

    @Override
    public DividerItemDecoration color(@ColorInt int color) {
        return (DividerItemDecoration) super.color(color);
    }

    @Override
    public DividerItemDecoration padding(int padding) {
        return (DividerItemDecoration) super.padding(padding);
    }
}
