package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

/**
 * Binds only the theme grid; no click handlers exist here.
 */
public class InvitationThemeListActivity_ViewBinding<T extends InvitationThemeListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InvitationThemeListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRvTheme = Utils.findRequiredViewAsType(source, R.id.rv_theme, "field 'mRvTheme'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Second call throws since target is nulled at the end.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvTheme = null;

    this.target = null;
  }
}
