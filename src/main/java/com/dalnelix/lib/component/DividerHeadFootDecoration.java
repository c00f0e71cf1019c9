/*
 * Divider variant that paints only a leading and a trailing line: a 0 middle gap and 1dp head and
 * foot gaps by default. headSize and footSize set the parent's top and bottom sizes, and the
 * overrides narrow the return type so chained calls keep this type; the casts hold because the
 * parent setters return this.
 */
package com.dalnelix.lib.component;

import android.content.Context;
import android.support.annotation.ColorInt;

public class DividerHeadFootDecoration extends DividerDecoration {
    public DividerHeadFootDecoration(Context context) {
        super(context, 0, 1, 1, DividerDecoration.DEFAULT_COLOR, 0);
    }

    public DividerHeadFootDecoration headSize(int size) {
        return (DividerHeadFootDecoration) super.topSize(size);
    }

    public DividerHeadFootDecoration footSize(int size) {
        return (DividerHeadFootDecoration) super.bottomSize(size);
    }

    @Override
    public DividerHeadFootDecoration color(@ColorInt int color) {
        return (DividerHeadFootDecoration) super.color(color);
    }

    @Override
    public DividerHeadFootDecoration padding(int padding) {
        return (DividerHeadFootDecoration) super.padding(padding);
    }
}
