/*
 * Abstract supplier of item views: a count and a fresh view for each position.
 */
package com.selnoto.android.component;

import android.view.View;
import android.view.ViewGroup;

public abstract class ItemViewFactory2 {

  public abstract int getCount();

  public abstract View newView(ViewGroup parent, int position);
}
