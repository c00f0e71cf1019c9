/*
 * Connects the views of the guest table detail screen to the activity's fields through
 * ButterKnife, and clears them again in unbind(). The one-argument constructor searches under the
 * window's decor view, so it can only run after the content view is set. The two-argument form
 * searches under any given root. unbind() may be called at most once after construction.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.ToolGuestAddMemberView;

public class ToolGuestTableDetailActivity_ViewBinding implements Unbinder {
  private ToolGuestTableDetailActivity target;

  @UiThread
  public ToolGuestTableDetailActivity_ViewBinding(ToolGuestTableDetailActivity target) {
    // Delegates with the decor view as the search root, so the decor view must already contain the
    // inflated layout or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolGuestTableDetailActivity_ViewBinding(ToolGuestTableDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // field description appears in the error message, so the layout must provide all eight views.
    target.contentSV = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'contentSV'", ScrollView.class);
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTV'", TextView.class);
    target.remarkET = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'remarkET'", EditText.class);
    target.capacityTV = Utils.findRequiredViewAsType(source, R.id.tv_capacity, "field 'capacityTV'", TextView.class);
    target.capacityPB = Utils.findRequiredViewAsType(source, R.id.pb_capacity, "field 'capacityPB'", ProgressBar.class);
    target.memberLL = Utils.findRequiredViewAsType(source, R.id.ll_member, "field 'memberLL'", LinearLayout.class);
    target.remarkEditFL = Utils.findRequiredViewAsType(source, R.id.fl_remark_edit, "field 'remarkEditFL'", FrameLayout.class);
    target.addMemberView = Utils.findRequiredViewAsType(source, R.id.view_add_member, "field 'addMemberView'", ToolGuestAddMemberView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolGuestTableDetailActivity target = this.target;
    // A second unbind fails fast here, because the target was already nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Code that touches these fields after unbinding sees null.
    target.contentSV = null;
    target.nameTV = null;
    target.remarkET = null;
    target.capacityTV = null;
    target.capacityPB = null;
    target.memberLL = null;
    target.remarkEditFL = null;
    target.addMemberView = null;
  }
}
