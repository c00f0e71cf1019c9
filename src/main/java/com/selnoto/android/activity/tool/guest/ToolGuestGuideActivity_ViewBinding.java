/*
 * Resolves the guide screen's pager, dot indicator and finish button from a source view and
 * assigns them onto the activity's fields. unbind later clears those fields.
 */
package com.selnoto.android.activity.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;

public class ToolGuestGuideActivity_ViewBinding<T extends ToolGuestGuideActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ToolGuestGuideActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or has another view type.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.dotView = Utils.findRequiredViewAsType(source, R.id.dot_view, "field 'dotView'", PagerDotView.class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'finishBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once per binding; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;
    target.dotView = null;
    target.finishBtn = null;

    this.target = null;
  }
}
