/*
 * ButterKnife binding for the photography list screen: the constructor fills the activity's title,
 * tab and pager fields from the source view, and unbind sets them back to null.
 */
package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

public class PhotographyListActivity_ViewBinding<T extends PhotographyListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotographyListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if a view is missing or of the wrong type, naming the field in the message.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabView'", PagerTabView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, since the first unbind nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTV = null;
    target.tabView = null;
    target.pager = null;

    this.target = null;
  }
}
