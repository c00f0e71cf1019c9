/*
 * ItemDividerDecoration preset that, in linear lists, leaves no gap between items and 1 dp before
 * the first and after the last. Its Chain methods return this as ColumnDividerDecoration so calls
 * can be chained without casts.
 */
package com.dalnelix.lib.widget;

import android.content.Context;
import android.support.annotation.ColorInt;

/**
 * 绘制用于列局的item分割线
 */
public class ColumnDividerDecoration extends ItemDividerDecoration {
    @Override
    public ItemDividerDecoration setEdgeInsets(int insetStart, int insetEnd) {
        // The overrides route to the Chain methods, which call the base setter through super, so
        // there is no recursion; setUniformInsets still ends here because the base version calls
        // setEdgeInsets.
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

    public ColumnDividerDecoration(Context context) {
        super(context, 0, 1, 1, DEFAULT_DIVIDER_COLOR, 0, 0);
    }

    public ColumnDividerDecoration setMiddleSpacingChain(int px) {
        return ((ColumnDividerDecoration) super.setMiddleSpacing(px));
    }

    public ColumnDividerDecoration setLastSpacingChain(int px) {
        return ((ColumnDividerDecoration) super.setLastSpacing(px));
    }

    public ColumnDividerDecoration setDividerColorChain(@ColorInt int color) {
        return ((ColumnDividerDecoration) super.setDividerColor(color));
    }

    public ColumnDividerDecoration setUniformInsetsChain(int px) {
        return ((ColumnDividerDecoration) super.setUniformInsets(px));
    }

    public ColumnDividerDecoration setEdgeInsetsChain(int insetStart, int insetEnd) {
        return ((ColumnDividerDecoration) super.setEdgeInsets(insetStart, insetEnd));
    }
}
