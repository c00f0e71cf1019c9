/*
 * Binds the wedding-task main screen's views into the activity's fields and routes clicks on four
 * controls to its onClick. The two-argument constructor looks up each required view under the
 * given root and assigns it to its field. It also attaches a click listener to the floating
 * button, the more icon, the exit-edit icon and the delete icon, keeping its own reference to
 * each. unbind must be called once, after binding, to clear those fields and detach the listeners;
 * a second call throws.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;

public class WeddingTaskMainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private WeddingTaskMainActivity target;

  /**
   * Clickable views kept here so unbind can remove their listeners even though two of them never
   * get a field on the activity.
   */
  private View fabCreateTaskView;
  private View ivMoreView;
  private View ivExitEditView;
  private View ivDeleteView;

  @UiThread
  public WeddingTaskMainActivity_ViewBinding(WeddingTaskMainActivity activity) {
    // Uses the window's decor view as the lookup root, so every id below must be somewhere in the
    // activity's content.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public WeddingTaskMainActivity_ViewBinding(final WeddingTaskMainActivity target, View source) {
    this.target = target;

    // Each required lookup fails straight away if the id is missing or the view has another type,
    // so a layout change surfaces as a crash at bind time rather than a later null field.
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", CoordinatorLayout.class);
    target.mFlEditMode = Utils.findRequiredViewAsType(source, R.id.fl_edit_mode, "field 'mFlEditMode'", FrameLayout.class);
    target.mTvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'mTvSelectedCount'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabView'", PagerTabView.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    View view;
    // The description string names both the field and the onClick method and is used only to build
    // the failure message when the view is missing.
    view = Utils.findRequiredView(source, R.id.fab_create_task, "field 'mFabCreateTask' and method 'onClick'");
    target.mFabCreateTask = Utils.castView(view, R.id.fab_create_task, "field 'mFabCreateTask'", FloatingActionButton.class);
    fabCreateTaskView = view;
    // DebouncingClickListener hands the click to doClick, which forwards the clicked view so the
    // activity's onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'mIvMore' and method 'onClick'");
    target.mIvMore = Utils.castView(view, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The exit-edit and delete icons are only wired to onClick; the activity has no field for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_exit_edit, "method 'onClick'");
    ivExitEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeddingTaskMainActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClRoot = null;
    target.mFlEditMode = null;
    target.mTvSelectedCount = null;
    target.mToolbar = null;
    target.mTabView = null;
    target.mViewpager = null;
    target.mFabCreateTask = null;
    target.mIvMore = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // anonymous listeners that point back at the activity.
    fabCreateTaskView.setOnClickListener(null);
    fabCreateTaskView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    ivExitEditView.setOnClickListener(null);
    ivExitEditView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
  }
}
