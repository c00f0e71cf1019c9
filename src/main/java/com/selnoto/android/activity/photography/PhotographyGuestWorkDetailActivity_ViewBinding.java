/*
 * ButterKnife binding for the guest work detail screen: the constructor looks up the toolbar,
 * title and recycler in the source view and assigns them to the activity's fields, and unbind
 * clears them again.
 */
package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PhotographyGuestWorkDetailActivity_ViewBinding<T extends PhotographyGuestWorkDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotographyGuestWorkDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has the wrong type, with the
    // quoted field name in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected, because target is set to null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.titleTV = null;
    target.recycler = null;

    this.target = null;
  }
}
