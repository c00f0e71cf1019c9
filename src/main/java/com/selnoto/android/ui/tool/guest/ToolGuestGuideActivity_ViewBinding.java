/*
 * Looks up the guide screen's pager, dot view and finish button in a view tree and stores them in
 * the activity's fields, then clears those fields on unbind. The one-argument constructor uses the
 * activity window's decor view as that tree.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;

public class ToolGuestGuideActivity_ViewBinding implements Unbinder {
  private ToolGuestGuideActivity target;

  @UiThread
  public ToolGuestGuideActivity_ViewBinding(ToolGuestGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestGuideActivity_ViewBinding(ToolGuestGuideActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.dotView = Utils.findRequiredViewAsType(source, R.id.dot_view, "field 'dotView'", PagerDotView.class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'finishBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolGuestGuideActivity target = this.target;
    // Bindings can be cleared once only, because target is nulled before the fields, so a second
    // unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.dotView = null;
    target.finishBtn = null;
  }
}
