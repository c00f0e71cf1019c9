/*
 * Wires the views of an invitation-sharing screen into InvitationShareActivity. The constructor
 * looks up twelve views by id and stores them in the activity's fields. It also attaches a click
 * listener to ten views, each forwarding to the activity's single onViewClicked(View). Three views
 * are both stored and clickable; the seven others are only clickable and are kept in this class's
 * private fields just so unbind can detach their listeners. unbind runs once, after the
 * constructor: it clears the activity's view fields, removes every listener, then drops the
 * target.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class InvitationShareActivity_ViewBinding<T extends InvitationShareActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * This and the following view fields reference every view that gets a listener, held only so
   * unbind can remove those listeners.
   */
  private View viewIvCoverShare;

  private View viewBtnShare;

  private View viewFlShare;

  private View viewIvBack;

  private View viewRlAddRecipient;

  private View viewTvMoment;

  private View viewTvWechat;

  private View viewTvQzone;

  private View viewTvQq;

  private View viewTvSms;

  @UiThread
  public InvitationShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: looked up once, cast into the activity field where there is
    // one, remembered for unbind, then given a listener.
    View view;
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    target.mCoverHighlightView = Utils.findRequiredView(source, R.id.view_cover_highlight, "field 'mCoverHighlightView'");
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", NetworkDraweeView.class);
    target.mIvAddRecipient = Utils.findRequiredViewAsType(source, R.id.iv_add_recipient, "field 'mIvAddRecipient'", ImageView.class);
    target.mIvShadow = Utils.findRequiredViewAsType(source, R.id.iv_shadow, "field 'mIvShadow'", ImageView.class);
    target.mEtRecipient = Utils.findRequiredViewAsType(source, R.id.et_recipient, "field 'mEtRecipient'", EditText.class);
    target.mRlcenter = Utils.findRequiredViewAsType(source, R.id.rl_center, "field 'mRlcenter'", RelativeLayout.class);
    target.mTvShareTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvShareTitle'", TextView.class);
    target.mEtShareTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mEtShareTitle'", EditText.class);
    target.mEtShareMsg = Utils.findRequiredViewAsType(source, R.id.et_msg, "field 'mEtShareMsg'", EditText.class);
    // The description names both the field and the method because this one view serves both.
    view = Utils.findRequiredView(source, R.id.iv_cover_share, "field 'mIvShareCover' and method 'onViewClicked'");
    target.mIvShareCover = Utils.castView(view, R.id.iv_cover_share, "field 'mIvShareCover'", NetworkDraweeView.class);
    viewIvCoverShare = view;
    // The debouncing listener ignores repeat clicks until it re-enables itself after a main-thread
    // post, so a fast double tap reaches onViewClicked once. The view passed on lets the activity
    // tell the ten sources apart by id.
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
    view = Utils.findRequiredView(source, R.id.fl_share, "field 'mFlShare' and method 'onViewClicked'");
    target.mFlShare = Utils.castView(view, R.id.fl_share, "field 'mFlShare'", FrameLayout.class);
    viewFlShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here on the views are not stored on the activity; only their clicks are bound.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_add_recipient, "method 'onViewClicked'");
    viewRlAddRecipient = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_moment, "method 'onViewClicked'");
    viewTvMoment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wechat, "method 'onViewClicked'");
    viewTvWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qzone, "method 'onViewClicked'");
    viewTvQzone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onViewClicked'");
    viewTvQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sms, "method 'onViewClicked'");
    viewTvSms = view;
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
    // Checked first so a second call fails clearly here instead of with a null pointer on the
    // already-cleared view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCoverHighlightView = null;
    target.mIvCover = null;
    target.mIvAddRecipient = null;
    target.mIvShadow = null;
    target.mEtRecipient = null;
    target.mRlcenter = null;
    target.mTvShareTitle = null;
    target.mEtShareTitle = null;
    target.mEtShareMsg = null;
    target.mIvShareCover = null;
    target.mBtnShare = null;
    target.mFlShare = null;

    // Listeners are removed before the references are dropped, so the views no longer reach the
    // activity through the anonymous listeners.
    viewIvCoverShare.setOnClickListener(null);
    viewIvCoverShare = null;
    viewBtnShare.setOnClickListener(null);
    viewBtnShare = null;
    viewFlShare.setOnClickListener(null);
    viewFlShare = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewRlAddRecipient.setOnClickListener(null);
    viewRlAddRecipient = null;
    viewTvMoment.setOnClickListener(null);
    viewTvMoment = null;
    viewTvWechat.setOnClickListener(null);
    viewTvWechat = null;
    viewTvQzone.setOnClickListener(null);
    viewTvQzone = null;
    viewTvQq.setOnClickListener(null);
    viewTvQq = null;
    viewTvSms.setOnClickListener(null);
    viewTvSms = null;

    // Cleared last; after this any further unbind throws.
    this.target = null;
  }
}
