/*
 * Connects UnbindSpouseActivity's annotated view fields and its onClick handler to the views under
 * a given source view. The constructor looks up each required view by id and stores it in the
 * target's fields, then wires btn_unbind to target.onClick through a debouncing listener. unbind
 * reverses this: it nulls the fields, detaches the click listener and clears the target, so a
 * second call throws IllegalStateException.
 */
package com.selnoto.android.activity.tool.cooperation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.AvatarImageView;

public class UnbindSpouseActivity_ViewBinding<T extends UnbindSpouseActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View unbindButton;

  @UiThread
  public UnbindSpouseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mIvBride = Utils.findRequiredViewAsType(source, R.id.iv_bride, "field 'mIvBride'", AvatarImageView.class);
    target.mTvNameBride = Utils.findRequiredViewAsType(source, R.id.tv_name_bride, "field 'mTvNameBride'", TextView.class);
    target.mIvGroom = Utils.findRequiredViewAsType(source, R.id.iv_groom, "field 'mIvGroom'", AvatarImageView.class);
    target.mTvNameGroom = Utils.findRequiredViewAsType(source, R.id.tv_name_groom, "field 'mTvNameGroom'", TextView.class);
    target.mTvUnbindTips = Utils.findRequiredViewAsType(source, R.id.tv_unbind_tips, "field 'mTvUnbindTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_unbind, "method 'onClick'");
    unbindButton = view;
    // The debouncing listener forwards a click to doClick, so rapid repeated taps reach onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBride = null;
    target.mTvNameBride = null;
    target.mIvGroom = null;
    target.mTvNameGroom = null;
    target.mTvUnbindTips = null;

    unbindButton.setOnClickListener(null);
    unbindButton = null;

    this.target = null;
  }
}
