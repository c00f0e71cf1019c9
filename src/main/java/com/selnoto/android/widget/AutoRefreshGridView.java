/*
 * Two-column grid variant of the auto-refreshing list. After the parent constructor runs, it
 * replaces the layoutManager field with a two-span GridLayoutManager and installs it on the inner
 * RecyclerView.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * <p/>
 * 自动刷新 RecyclerView，底部或下拉操作触发刷新
 * 为了简化 列表的定制，此 View 的布局类型已直接设置为 GridLayoutManager
 */
public class AutoRefreshGridView extends AutoRefreshRecyclerView {

    public AutoRefreshGridView(Context context) {
        super(context);
        loadNextPage();
    }

    public AutoRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadNextPage();
    }

    private void loadNextPage() {

        layoutManager = new GridLayoutManager(getContext(), 2);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the last adapter position spans both columns. With 9 items, positions 0 to
                // 7 take one column each and position 8 fills the whole row.
                return position == layoutManager.getItemCount() - 1 ? 2 : 1; // 底部分割线和Progress部分 占用2个（等于列数2）
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }
}
