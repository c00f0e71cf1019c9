/*
 * Binds the backdrop and the three type rows of DiscoverPostTopicTypeActivity to their views and
 * clears them on unbind. Every lookup is required, so a layout that lacks one of these ids, or has
 * something other than a LinearLayout there, fails when the binding is created.
 */
package com.selnoto.android.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class DiscoverPostTopicTypeActivity_ViewBinding<T extends DiscoverPostTopicTypeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiscoverPostTopicTypeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rootLL = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'rootLL'", LinearLayout.class);
    target.shareLL = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'shareLL'", LinearLayout.class);
    target.discussLL = Utils.findRequiredViewAsType(source, R.id.ll_discuss, "field 'discussLL'", LinearLayout.class);
    target.guideLL = Utils.findRequiredViewAsType(source, R.id.ll_guide, "field 'guideLL'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the target is released at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references to its views.
    target.rootLL = null;
    target.shareLL = null;
    target.discussLL = null;
    target.guideLL = null;

    this.target = null;
  }
}
