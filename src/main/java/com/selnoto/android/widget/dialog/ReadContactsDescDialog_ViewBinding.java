/*
 * Wires ReadContactsDescDialog's read-contacts button and close icon to its onViewClicked, which
 * receives the tapped view. unbind detaches both listeners and throws on a second call.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class ReadContactsDescDialog_ViewBinding implements Unbinder {
  private ReadContactsDescDialog target;

  private View readContactsView;

  private View closeView;

  @UiThread
  public ReadContactsDescDialog_ViewBinding(ReadContactsDescDialog target) {
    // The dialog window's decor view is the search root for both ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadContactsDescDialog_ViewBinding(final ReadContactsDescDialog target, View source) {
    this.target = target;

    View view;
    // Fails immediately with the quoted description if btn_read_contacts is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.btn_read_contacts, "method 'onViewClicked'");
    readContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    // Both listeners filter rapid repeat clicks, so a double tap does not reach onViewClicked
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled first, so a repeated unbind fails here instead of touching the
    // already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    readContactsView.setOnClickListener(null);
    readContactsView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
