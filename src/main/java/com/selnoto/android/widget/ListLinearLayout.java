/*
 * LinearLayout that fills itself with one child view per adapter item, with no view reuse.
 * setAdapter appends a view for each item, and rebuildViews drops every child and asks the same
 * adapter again, so rebuildViews needs setAdapter to have run first.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnoto.android.component.ItemViewFactory2;

public class ListLinearLayout extends LinearLayout {

    private ItemViewFactory2 adapter;

    public ListLinearLayout(Context context) {
        super(context);
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Existing children are not removed here, so views added before this call stay in front of the
     * adapter's views.
     */
    public void setAdapter(ItemViewFactory2 adapter) {
        this.adapter = adapter;
        for (int i = 0; i < this.adapter.getCount(); i++) {
            addView(this.adapter.newView(this, i));
        }
    }

    public void rebuildViews() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.newView(this, i));
        }
    }

    public ItemViewFactory2 getAdapter() {
        return adapter;
    }
}
