/*
 * Connects IsayDetailActivity's annotated view fields to the views in a layout and sends clicks on
 * the cover, reset, save and reload views to its onViewClicked. The one-argument constructor looks
 * the views up in the activity window's decor view. unbind then clears every field and listener,
 * and may run only once.
 */
package com.selnoto.android.ui.isay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.widget.IsayRecordButton;

public class IsayDetailActivity_ViewBinding implements Unbinder {
  private IsayDetailActivity target;

  /**
   * Views that carry click listeners are kept here so unbind can detach those listeners.
   */
  private View view2131689688;

  private View view2131689748;

  private View view2131690469;

  private View view2131690470;

  @UiThread
  public IsayDetailActivity_ViewBinding(IsayDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IsayDetailActivity_ViewBinding(final IsayDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the error thrown when the layout lacks this view or it has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'coverIV' and method 'onViewClicked'");
    target.coverIV = Utils.castView(view, R.id.iv_cover, "field 'coverIV'", NetworkDraweeView.class);
    view2131689688 = view;
    // Every click handler forwards the clicked view to onViewClicked, which switches on the view
    // id. The debouncing listener drops rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.coverTV = Utils.findRequiredViewAsType(source, R.id.tv_cover_tips, "field 'coverTV'", TextView.class);
    target.titleET = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'titleET'", EditText.class);
    target.recordBTN = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'recordBTN'", IsayRecordButton.class);
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'resetTV' and method 'onViewClicked'");
    target.resetTV = Utils.castView(view, R.id.tv_reset, "field 'resetTV'", TextView.class);
    view2131690470 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.errorLL = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'errorLL'", LinearLayout.class);
    target.contentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'contentRL'", RelativeLayout.class);
    // The save and reload views get only click handlers and are not stored in activity fields.
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
    view2131690469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onViewClicked'");
    view2131689748 = view;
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
    IsayDetailActivity target = this.target;
    // A second call throws, because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners drops the binding's references into the activity's views.
    target.coverIV = null;
    target.coverTV = null;
    target.titleET = null;
    target.recordBTN = null;
    target.resetTV = null;
    target.errorLL = null;
    target.contentRL = null;

    view2131689688.setOnClickListener(null);
    view2131689688 = null;
    view2131690470.setOnClickListener(null);
    view2131690470 = null;
    view2131690469.setOnClickListener(null);
    view2131690469 = null;
    view2131689748.setOnClickListener(null);
    view2131689748 = null;
  }
}
