package com.dalnelix.lib.adapter;

import android.content.Context;

import com.dalnelix.lib.widget.ItemDividerDecoration;

/**
 * 设置间距的几种写法，间距以dp为单位
 */
public class ItemDecoration extends ItemDividerDecoration {

    public ItemDecoration(Context context) {
        super(context);
    }

    public ItemDecoration spacing(int dp) {
        setSpacing(dp);
        return this;
    }

    public ItemDecoration setSpace(int dp) {
        return spacing(dp);
    }

    public ItemDecoration space(int dp) {
        return spacing(dp);
    }

    public ItemDecoration withSpacing(int dp) {
        return spacing(dp);
    }

    public ItemDecoration size(int dp) {
        return spacing(dp);
    }
}
