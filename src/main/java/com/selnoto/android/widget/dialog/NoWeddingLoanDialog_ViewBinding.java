/*
 * Wires NoWeddingLoanDialog's OK button to its no-argument onViewClicked, and removes that
 * listener on unbind.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class NoWeddingLoanDialog_ViewBinding implements Unbinder {
  private NoWeddingLoanDialog target;

  private View okView;

  @UiThread
  public NoWeddingLoanDialog_ViewBinding(NoWeddingLoanDialog target) {
    // The dialog window's decor view is the search root for the button id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoWeddingLoanDialog_ViewBinding(final NoWeddingLoanDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The bound method takes no view, so the clicked view is not forwarded.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws on a second call, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
