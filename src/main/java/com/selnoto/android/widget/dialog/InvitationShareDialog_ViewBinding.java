/*
 * Binds InvitationShareDialog's view fields and click handlers in the ButterKnife style. The
 * constructor looks up each required view under the given root and assigns it to the dialog's
 * field. It then routes clicks on the cover and the share button to the dialog's onViewClicked
 * through debouncing listeners. unbind reverses this once, clearing the fields and removing both
 * listeners.
 */
package com.selnoto.android.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class InvitationShareDialog_ViewBinding implements Unbinder {
  private InvitationShareDialog target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View viewIvCover;

  private View viewBtnShare;

  @UiThread
  public InvitationShareDialog_ViewBinding(InvitationShareDialog target) {
    // Uses the dialog's decor view as the root, so the dialog's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationShareDialog_ViewBinding(final InvitationShareDialog target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw if a view is missing or has the wrong type, naming the
    // field in the message.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mEtTitle = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtTitle'", EditText.class);
    target.mEtMsg = Utils.findRequiredViewAsType(source, R.id.et_msg, "field 'mEtMsg'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'mIvCover' and method 'onViewClicked'");
    target.mIvCover = Utils.castView(view, R.id.iv_cover, "field 'mIvCover'", NetworkDraweeView.class);
    viewIvCover = view;
    // The debouncing listener ignores further clicks on any bound view until the current click has
    // been handled, so a double tap does not post twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'onViewClicked'");
    target.mBtnShare = Utils.castView(view, R.id.btn_share, "field 'mBtnShare'", Button.class);
    viewBtnShare = view;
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
    InvitationShareDialog target = this.target;
    // A second call to unbind fails here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mEtTitle = null;
    target.mEtMsg = null;
    target.mIvCover = null;
    target.mBtnShare = null;

    // Removing the listeners stops later clicks from reaching a dialog whose fields are now null.
    viewIvCover.setOnClickListener(null);
    viewIvCover = null;
    viewBtnShare.setOnClickListener(null);
    viewBtnShare = null;
  }
}
