package com.selnoto.android.component;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds item views by position and reports how many items there are.
 */
public abstract class ItemViewFactory {
    public abstract View createItemView(int position, ViewGroup parent);

    public abstract int getItemCount();
}
