/*
 * Generated binding for the statistics screen. The constructor finds the tab view, pager and empty
 * view in source and assigns them to the activity's fields, then wires the share button to
 * onViewClicked through a debouncing listener. unbind undoes all of this, and a second call throws
 * IllegalStateException.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

// Generated code from Butter Knife. Do not modify!
public class InvitationAttendanceStatisticsActivity_ViewBinding<T extends InvitationAttendanceStatisticsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View shareButton;

  @UiThread
  public InvitationAttendanceStatisticsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'tabView'", PagerTabView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onViewClicked'");
    shareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so this check catches a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabView = null;
    target.viewpager = null;
    target.mLlEmpty = null;

    shareButton.setOnClickListener(null);
    shareButton = null;

    this.target = null;
  }
}
