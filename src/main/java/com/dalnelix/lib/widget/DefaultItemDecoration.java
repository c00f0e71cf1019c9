/*
 * Decoration preset with 10 dp between items and at both ends, and divider colour 0, which is
 * fully transparent.
 */
package com.dalnelix.lib.widget;

import android.content.Context;

public class DefaultItemDecoration extends ItemDividerDecoration {
    public DefaultItemDecoration(Context context) {
        super(context, 10, 10, 10, 0, 0, 0);
    }

    public DefaultItemDecoration setSpacingChain(int px) {
        return (DefaultItemDecoration) super.setSpacing(px);
    }
}
