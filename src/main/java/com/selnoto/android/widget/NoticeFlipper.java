/*
 * ViewFlipper whose pages are vertical groups of adapter item views, itemsPerGroup views to a
 * page, with the last page holding any remainder. setAdapter and refresh both discard every page
 * and rebuild them from the ItemViewFactory, so changes in the data only appear after refresh.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.prireno.R;
import com.selnoto.android.component.ItemViewFactory;

public class NoticeFlipper extends ViewFlipper {

    private ItemViewFactory adapter;

    /**
     * Falls back to the attribute default of 2 when built without attributes, so the loop in
     * rebuildViews always advances.
     */
    private int itemsPerGroup = 2;
    private int groupCount;

    public NoticeFlipper(Context context) {
        super(context);
    }

    public NoticeFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoticeFlipper);
            // Styleable index 0 is the number of items per page (default 2); index 1 is read into
            // groupCount (default 3).
            itemsPerGroup = a.getInt(0, 2);
            groupCount = a.getInt(1, 3);
            a.recycle();
        }
    }

    public void setAdapter(ItemViewFactory adapter) {
        this.adapter = adapter;
        rebuildViews();
    }

    private void rebuildViews() {
        removeAllViews();
        // Steps through the items one page at a time. For example, 5 items at 2 per page give i =
        // 0, 2 and 4, which make three pages holding 2, 2 and 1 views.
        for (int i = 0; i < adapter.getItemCount(); i += itemsPerGroup) {
            LinearLayout groupLayout = new LinearLayout(getContext());
            groupLayout.setOrientation(LinearLayout.VERTICAL);
            // FrameLayout params because ViewFlipper lays out its children as a FrameLayout; each
            // page is only as tall as its views.
            groupLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            for (int in = 0; in < itemsPerGroup; in++) {
                int index = i + in;
                // Keeps the last page from asking for an index past the adapter's end.
                if (index < adapter.getItemCount()) {
                    groupLayout.addView(adapter.createItemView(index, groupLayout));
                }
            }
            addView(groupLayout);
        }
    }

    public void refresh() {
        rebuildViews();
    }
}
