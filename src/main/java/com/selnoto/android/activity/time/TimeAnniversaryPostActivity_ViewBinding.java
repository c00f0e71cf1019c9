/*
 * Binds a TimeAnniversaryPostActivity to its layout, and ButterKnife.bind in initViews constructs
 * it. The constructor stores the required views into the activity's fields and routes taps on the
 * date, cover, close and ok views to selectDate, selectCover, cancel and ok. Views with listeners
 * are also kept here so unbind can detach them before clearing the fields. unbind works once and
 * throws on a repeat call.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class TimeAnniversaryPostActivity_ViewBinding<T extends TimeAnniversaryPostActivity> implements Unbinder {
  protected T target;

  private View viewDate;

  private View viewCover;

  private View viewClose;

  private View viewOk;

  @UiThread
  public TimeAnniversaryPostActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.rootCL = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'rootCL'", ConstraintLayout.class);
    View view;
    // dateTV and coverDV are both fields and click targets, so each is found once, cast for its
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'dateTV' and method 'selectDate'");
    target.dateTV = Utils.castView(view, R.id.tv_date, "field 'dateTV'", TextView.class);
    viewDate = view;
    // The debounced listeners drop a tap that arrives before the previous debounced tap has been
    // dispatched, so a quick double tap on ok is not delivered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.dv_cover, "field 'coverDV' and method 'selectCover'");
    target.coverDV = Utils.castView(view, R.id.dv_cover, "field 'coverDV'", NetworkDraweeView.class);
    viewCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectCover();
      }
    });
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.ig_camera, "field 'imgCamera'", ImageView.class);
    // close and ok have no field on the activity, so the view kept here is the only reference
    // unbind has to them.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'cancel'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ok, "method 'ok'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once this.target is cleared at the end, a second unbind lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootCL = null;
    target.dateTV = null;
    target.coverDV = null;
    target.contentET = null;
    target.imgCamera = null;

    // Listeners are removed before the references are dropped, because each one captures target
    // and would otherwise keep the activity reachable from its views.
    viewDate.setOnClickListener(null);
    viewDate = null;
    viewCover.setOnClickListener(null);
    viewCover = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOk.setOnClickListener(null);
    viewOk = null;

    this.target = null;
  }
}
