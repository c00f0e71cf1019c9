/*
 * Spacing-only decoration that uses 10dp for every gap and paints it with color 0, which is fully
 * transparent, so items look separated by blank margins.
 */
package com.dalnelix.lib.component;

import android.content.Context;

public class MarginItemDecoration extends DividerDecoration {
    public MarginItemDecoration(Context context) {
        super(context, 10, 10, 10, 0, 0);
    }

    public MarginItemDecoration size(int size) {
        return (MarginItemDecoration) super.middleSize(size);
    }
}
