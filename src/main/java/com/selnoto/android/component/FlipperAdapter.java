/*
 * Abstract source of an item count and per-position views for a flipper-style container.
 */
package com.selnoto.android.component;

import android.view.View;
import android.view.ViewGroup;

public abstract class FlipperAdapter {
    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);
}
