/*
 * Binds the photo sheet's content container and root from its window, and sends clicks on the root
 * and the cancel view to onClick. The one-argument constructor searches the dialog's decor view,
 * so TimePhotoSourceSelector.onCreate sets the layout before it calls ButterKnife.bind. The source
 * rows that onCreate adds afterwards get their listener directly, not from here. unbind clears
 * both fields and both listeners, and it may run only once.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimePhotoSourceSelector_ViewBinding implements Unbinder {
  private TimePhotoSourceSelector target;

  private View rootView;
  /**
   * Cancel has no field on the target, so this is the only handle for removing its listener.
   */
  private View cancelView;

  @UiThread
  public TimePhotoSourceSelector_ViewBinding(TimePhotoSourceSelector target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimePhotoSourceSelector_ViewBinding(final TimePhotoSourceSelector target, View source) {
    this.target = target;

    View view;
    target.contentLL = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'contentLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'rootRL' and method 'onClick'");
    target.rootRL = Utils.castView(view, R.id.rl_root, "field 'rootRL'", RelativeLayout.class);
    rootView = view;
    // The root gets a click listener, so a tap on the backdrop reaches onClick and closes the
    // sheet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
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
    TimePhotoSourceSelector target = this.target;
    // Guards against a second unbind, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLL = null;
    target.rootRL = null;

    rootView.setOnClickListener(null);
    rootView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
