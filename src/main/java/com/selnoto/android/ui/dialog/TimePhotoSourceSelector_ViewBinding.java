/*
 * Connects a TimePhotoSourceSelector to its views: the constructor fills the content and root
 * fields and sends clicks on the root and on the cancel view to the selector's onClick. unbind
 * clears those fields and listeners and throws if it is called a second time.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimePhotoSourceSelector_ViewBinding<T extends TimePhotoSourceSelector> implements Unbinder {
  protected T target;

  private View rootView;

  private View cancelView;

  @UiThread
  public TimePhotoSourceSelector_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The content container is only a field target and gets no click listener.
    target.contentLL = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'contentLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'rootRL' and method 'onClick'");
    target.rootRL = Utils.castView(view, R.id.rl_root, "field 'rootRL'", RelativeLayout.class);
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The cancel view is bound only for its click, so the selector has no field for it; cancelView
    // keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    cancelView = view;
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
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.contentLL = null;
    target.rootRL = null;

    // Both listeners are detached so the views stop holding the anonymous listeners that capture
    // the target.
    rootView.setOnClickListener(null);
    rootView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
