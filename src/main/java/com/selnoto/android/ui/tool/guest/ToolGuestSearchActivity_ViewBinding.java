/*
 * Connects `ToolGuestSearchActivity`'s annotated fields to views found under a root view, and
 * routes clicks on the clear icon and the cancel view to its `onClick`. The constructor does all
 * lookups and listener setup. `unbind` nulls the fields and removes both listeners, and may be
 * called only once per binding.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestSearchActivity_ViewBinding implements Unbinder {
  private ToolGuestSearchActivity target;

  private View view2131690241;

  private View view2131690196;

  @UiThread
  public ToolGuestSearchActivity_ViewBinding(ToolGuestSearchActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestSearchActivity_ViewBinding(final ToolGuestSearchActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception if the id is absent or the view has another
    // type, instead of leaving the field null.
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEtContent'", EditText.class);
    target.mRvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'mRvResult'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onClick'");
    target.mIvClear = Utils.castView(view, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    // The view is kept so that `unbind` can remove its click listener later.
    view2131690241 = view;
    // The debouncing listener suppresses rapid repeated clicks, so one burst of taps calls
    // `onClick` once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view2131690196 = view;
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
    ToolGuestSearchActivity target = this.target;
    // A second `unbind` throws, because `target` was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtContent = null;
    target.mRvResult = null;
    target.mRefreshLayout = null;
    target.mIvClear = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes.
    view2131690241.setOnClickListener(null);
    view2131690241 = null;
    view2131690196.setOnClickListener(null);
    view2131690196 = null;
  }
}
