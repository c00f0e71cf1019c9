/*
 * ItemDividerDecoration preset with a 1 dp gap between items and none at either end. Its Chain
 * methods return this typed as RowDividerDecoration for chaining.
 */
package com.dalnelix.lib.widget;

import android.content.Context;
import android.support.annotation.ColorInt;

public class RowDividerDecoration extends ItemDividerDecoration {
    @Override
    public ItemDividerDecoration setEdgeInsets(int insetStart, int insetEnd) {
        // The overrides go to the Chain methods, which call the base setter via super; the base
        // setUniformInsets calls setEdgeInsets, so it passes through here too.
        return setEdgeInsetsChain(insetStart, insetEnd);
    }

    @Override
    public ItemDividerDecoration setDividerColor(@ColorInt int color) {
        return setDividerColorChain(color);
    }

    @Override
    public ItemDividerDecoration setUniformInsets(int px) {
        return setUniformInsetsChain(px);
    }

    public RowDividerDecoration(Context context) {
        // In a vertical list, item 0 gets 0 above and 1 dp below, a middle item gets 1 dp below,
        // and the last item gets 0 below.
        super(context, 1, 0, 0, DEFAULT_DIVIDER_COLOR, 0, 0);
    }

    public RowDividerDecoration setFirstSpacingChain(int px) {
        return (RowDividerDecoration) super.setFirstSpacing(px);
    }

    public RowDividerDecoration setDividerColorChain(@ColorInt int color) {
        return (RowDividerDecoration) super.setDividerColor(color);
    }

    public RowDividerDecoration setUniformInsetsChain(int px) {
        return ((RowDividerDecoration) super.setUniformInsets(px));
    }

    public RowDividerDecoration setEdgeInsetsChain(int insetStart, int insetEnd) {
        return ((RowDividerDecoration) super.setEdgeInsets(insetStart, insetEnd));
    }
}
