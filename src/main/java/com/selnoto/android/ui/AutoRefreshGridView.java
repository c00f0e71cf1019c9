/*
 * Lays out the auto-refreshing list as a two-column grid in which the last item spans both
 * columns. Both constructors replace the parent's layout manager right after super, which must
 * already have created recyclerView.
 */
package com.selnoto.android.ui;

import com.selnoto.android.widget.AutoRefreshRecyclerView;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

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
        // The last item spans both columns
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 7 items, positions 0–5 fill three rows of two and position 6 takes
                // a whole row.
                return position == layoutManager.getItemCount() - 1 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }
}
