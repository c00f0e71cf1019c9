/*
 * Binds the unbind screen's views by id onto the activity's fields, routes taps on the unbind
 * button to the activity's onClick, and undoes all of it in unbind. Every lookup is required, so a
 * layout missing one of these ids fails in the constructor instead of leaving a null field behind.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.AvatarImageView;

public class UnbindSpouseActivity_ViewBinding implements Unbinder {
  private UnbindSpouseActivity target;

  private View unbindButton;

  @UiThread
  public UnbindSpouseActivity_ViewBinding(UnbindSpouseActivity target) {
    // Uses the window's decor view as the search root, so ids are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnbindSpouseActivity_ViewBinding(final UnbindSpouseActivity target, View source) {
    this.target = target;

    target.mIvBride = Utils.findRequiredViewAsType(source, R.id.iv_bride, "field 'mIvBride'", AvatarImageView.class);
    target.mTvNameBride = Utils.findRequiredViewAsType(source, R.id.tv_name_bride, "field 'mTvNameBride'", TextView.class);
    target.mIvGroom = Utils.findRequiredViewAsType(source, R.id.iv_groom, "field 'mIvGroom'", AvatarImageView.class);
    target.mTvNameGroom = Utils.findRequiredViewAsType(source, R.id.tv_name_groom, "field 'mTvNameGroom'", TextView.class);
    target.mTvUnbindTips = Utils.findRequiredViewAsType(source, R.id.tv_unbind_tips, "field 'mTvUnbindTips'", TextView.class);
    unbindButton = Utils.findRequiredView(source, R.id.btn_unbind, "method 'onClick'");
    // ButterKnife's debouncing listener suppresses rapid repeated taps, so a quick double tap does
    // not open two confirmation dialogs.
    unbindButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnbindSpouseActivity target = this.target;
    // Calling unbind a second time throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBride = null;
    target.mTvNameBride = null;
    target.mIvGroom = null;
    target.mTvNameGroom = null;
    target.mTvUnbindTips = null;

    // Clearing the listener drops the anonymous class's reference to the activity.
    unbindButton.setOnClickListener(null);
    unbindButton = null;
  }
}
