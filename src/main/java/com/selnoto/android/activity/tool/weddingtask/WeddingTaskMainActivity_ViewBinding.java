/*
 * Wires the views of the wedding task main screen into fields of a WeddingTaskMainActivity and
 * routes clicks on four views to the activity's onClick. The constructor looks each view up by id
 * in the source view and casts it to its field's type. For each clickable view it also installs a
 * debouncing listener. The clickable views are also kept in this object's own fields, so unbind
 * can clear their listeners even where the activity has no field for them. After unbind, the
 * target is null and a second unbind throws.
 */
package com.selnoto.android.activity.tool.weddingtask;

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

public class WeddingTaskMainActivity_ViewBinding<T extends WeddingTaskMainActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  /**
   * These four views are kept only so unbind can detach their click listeners; the exit-edit and
   * delete views are reachable through nothing else.
   */
  private View viewFabCreateTask;

  private View viewIvMore;

  private View viewIvExitEdit;

  private View viewIvDelete;

  @UiThread
  public WeddingTaskMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has another type,
    // and the quoted text names the field in that error.
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", CoordinatorLayout.class);
    target.mFlEditMode = Utils.findRequiredViewAsType(source, R.id.fl_edit_mode, "field 'mFlEditMode'", FrameLayout.class);
    target.mTvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'mTvSelectedCount'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabView'", PagerTabView.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    // Clickable views are found untyped first, so the same instance is cast into the activity
    // field and gets the listener.
    view = Utils.findRequiredView(source, R.id.fab_create_task, "field 'mFabCreateTask' and method 'onClick'");
    target.mFabCreateTask = Utils.castView(view, R.id.fab_create_task, "field 'mFabCreateTask'", FloatingActionButton.class);
    viewFabCreateTask = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'mIvMore' and method 'onClick'");
    target.mIvMore = Utils.castView(view, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    viewIvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The exit-edit and delete buttons bind only a listener; the activity gets no field for them.
    view = Utils.findRequiredView(source, R.id.iv_exit_edit, "method 'onClick'");
    viewIvExitEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
    viewIvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mClRoot = null;
    target.mFlEditMode = null;
    target.mTvSelectedCount = null;
    target.mToolbar = null;
    target.mTabView = null;
    target.mViewpager = null;
    target.mFabCreateTask = null;
    target.mIvMore = null;

    // Removing the listeners drops the anonymous listener objects, each of which holds the target
    // activity.
    viewFabCreateTask.setOnClickListener(null);
    viewFabCreateTask = null;
    viewIvMore.setOnClickListener(null);
    viewIvMore = null;
    viewIvExitEdit.setOnClickListener(null);
    viewIvExitEdit = null;
    viewIvDelete.setOnClickListener(null);
    viewIvDelete = null;

    this.target = null;
  }
}
