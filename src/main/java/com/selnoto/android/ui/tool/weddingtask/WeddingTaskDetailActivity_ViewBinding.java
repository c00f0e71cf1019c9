/*
 * Assigns the five annotated view fields of WeddingTaskDetailActivity by looking up their ids, and
 * clears them again. The one-argument constructor searches the activity's decor view, so it must
 * run after setContentView. A missing view, or one of the wrong type, throws during binding, with
 * the quoted field name in the message.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class WeddingTaskDetailActivity_ViewBinding implements Unbinder {
  private WeddingTaskDetailActivity target;

  @UiThread
  public WeddingTaskDetailActivity_ViewBinding(WeddingTaskDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeddingTaskDetailActivity_ViewBinding(WeddingTaskDetailActivity target, View source) {
    this.target = target;

    target.dateTV = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'dateTV'", TextView.class);
    target.collectIV = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'collectIV'", ImageView.class);
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
    target.remarkET = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'remarkET'", EditText.class);
    target.involveTV = Utils.findRequiredViewAsType(source, R.id.tv_involve, "field 'involveTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeddingTaskDetailActivity target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTV = null;
    target.collectIV = null;
    target.contentET = null;
    target.remarkET = null;
    target.involveTV = null;
  }
}
