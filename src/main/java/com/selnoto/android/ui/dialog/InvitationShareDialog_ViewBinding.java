/*
 * Binds InvitationShareDialog's title, two text fields, cover image and share button into its
 * fields. Clicks on the cover and the share button are routed to onViewClicked through debouncing
 * listeners. unbind clears all five fields and detaches both listeners, and it throws if the
 * bindings were already cleared.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvitationShareDialog_ViewBinding<T extends InvitationShareDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the cover's listener.
   */
  private View coverView;

  /**
   * Kept only so unbind can remove the share button's listener.
   */
  private View shareView;

  @UiThread
  public InvitationShareDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Fails with the quoted description if the id is missing or the view has another type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mEtTitle = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtTitle'", EditText.class);
    target.mEtMsg = Utils.findRequiredViewAsType(source, R.id.et_msg, "field 'mEtMsg'", EditText.class);
    View view;
    // The cover is both a field and a click target, so it is found once, cast for the field, and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'mIvCover' and method 'onViewClicked'");
    target.mIvCover = Utils.castView(view, R.id.iv_cover, "field 'mIvCover'", NetworkDraweeView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The share button is handled the same way, as field and click target from one lookup.
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'onViewClicked'");
    target.mBtnShare = Utils.castView(view, R.id.btn_share, "field 'mBtnShare'", Button.class);
    shareView = view;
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
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mEtTitle = null;
    target.mEtMsg = null;
    target.mIvCover = null;
    target.mBtnShare = null;

    coverView.setOnClickListener(null);
    coverView = null;
    shareView.setOnClickListener(null);
    shareView = null;

    // Clearing target last marks the bindings as released.
    this.target = null;
  }
}
