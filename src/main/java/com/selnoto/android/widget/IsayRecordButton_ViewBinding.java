/*
 * Connects an IsayRecordButton to its inflated children. It finds iv_record and tv_tips inside the
 * source view and stores them in the target's fields. It also routes clicks on iv_record to the
 * target's onClick through a debouncing listener. unbind undoes all of this and may run only once.
 */
package com.selnoto.android.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class IsayRecordButton_ViewBinding implements Unbinder {
  private IsayRecordButton target;

  private View recordView;

  @UiThread
  public IsayRecordButton_ViewBinding(IsayRecordButton target) {
    // The button is its own source view, since initViews inflates the layout into itself.
    this(target, target);
  }

  @UiThread
  public IsayRecordButton_ViewBinding(final IsayRecordButton target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_record, "field 'recordIV' and method 'onClick'");
    target.recordIV = Utils.castView(view, R.id.iv_record, "field 'recordIV'", ImageView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tipsTV = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tipsTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IsayRecordButton target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordIV = null;
    target.tipsTV = null;

    // Detaching the listener stops clicks from reaching a target whose fields are now null.
    recordView.setOnClickListener(null);
    recordView = null;
  }
}
