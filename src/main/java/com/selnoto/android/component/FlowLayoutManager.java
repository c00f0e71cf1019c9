/*
 * Extends LinearLayoutManager but builds it from the context alone, so the orientation and ltr
 * arguments are not passed on, and it overrides the default layout params hook.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class FlowLayoutManager extends LinearLayoutManager {
    public FlowLayoutManager(Context context, int orientation, int ltr) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

}
