/*
 * Connects InvitationShareActivity's annotated fields and its click handler to the views of its
 * layout. The constructor looks up each id under a root view and assigns the view to the matching
 * activity field. For each clickable id it also sets a debouncing listener that forwards to
 * onViewClicked. unbind reverses this: it nulls the fields and removes the listeners, and it may
 * run only once.
 */
package com.selnoto.android.ui.tool.invitation.activity;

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

/**
 * Holds the activity and every clicked view, so unbind can later detach exactly the listeners set
 * here.
 */
public class InvitationShareActivity_ViewBinding implements Unbinder {
  private InvitationShareActivity target;

  /**
   * These view references exist only so unbind can clear their click listeners.
   */
  private View ivCoverShareView;

  private View btnShareView;

  private View flShareView;

  private View ivBackView;

  private View rlAddRecipientView;

  private View tvMomentView;

  private View tvWechatView;

  private View tvQzoneView;

  private View tvQqView;

  private View tvSmsView;

  @UiThread
  public InvitationShareActivity_ViewBinding(InvitationShareActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationShareActivity_ViewBinding(final InvitationShareActivity target, View source) {
    this.target = target;

    View view;
    // view_cover_highlight is bound as a plain View with no cast, since the activity only animates
    // it.
    target.coverHighlightView = Utils.findRequiredView(source, R.id.view_cover_highlight, "field 'coverHighlightView'");
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", NetworkDraweeView.class);
    target.ivAddRecipient = Utils.findRequiredViewAsType(source, R.id.iv_add_recipient, "field 'ivAddRecipient'", ImageView.class);
    target.ivShadow = Utils.findRequiredViewAsType(source, R.id.iv_shadow, "field 'ivShadow'", ImageView.class);
    target.etRecipient = Utils.findRequiredViewAsType(source, R.id.et_recipient, "field 'etRecipient'", EditText.class);
    target.rlyCenter = Utils.findRequiredViewAsType(source, R.id.rl_center, "field 'rlyCenter'", RelativeLayout.class);
    target.tvShareTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvShareTitle'", TextView.class);
    target.etShareTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etShareTitle'", EditText.class);
    target.etShareMsg = Utils.findRequiredViewAsType(source, R.id.et_msg, "field 'etShareMsg'", EditText.class);
    // Looked up once as a View so the same instance can be cast for the field and also given the
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_cover_share, "field 'ivShareCover' and method 'onViewClicked'");
    target.ivShareCover = Utils.castView(view, R.id.iv_cover_share, "field 'ivShareCover'", NetworkDraweeView.class);
    ivCoverShareView = view;
    // DebouncingOnClickListener drops clicks that arrive before an earlier click has been let
    // through again, so a rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", Button.class);
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_share, "field 'flyShare' and method 'onViewClicked'");
    target.flyShare = Utils.castView(view, R.id.fl_share, "field 'flyShare'", FrameLayout.class);
    flShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // iv_back and the ids after it have no field in the activity; they are looked up only to
    // attach the click listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_add_recipient, "method 'onViewClicked'");
    rlAddRecipientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_moment, "method 'onViewClicked'");
    tvMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wechat, "method 'onViewClicked'");
    tvWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qzone, "method 'onViewClicked'");
    tvQzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onViewClicked'");
    tvQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sms, "method 'onViewClicked'");
    tvSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    InvitationShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverHighlightView = null;
    target.ivCover = null;
    target.ivAddRecipient = null;
    target.ivShadow = null;
    target.etRecipient = null;
    target.rlyCenter = null;
    target.tvShareTitle = null;
    target.etShareTitle = null;
    target.etShareMsg = null;
    target.ivShareCover = null;
    target.btnShare = null;
    target.flyShare = null;

    // Clearing the listener before dropping the reference stops later clicks from reaching the
    // unbound activity.
    ivCoverShareView.setOnClickListener(null);
    ivCoverShareView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;
    flShareView.setOnClickListener(null);
    flShareView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlAddRecipientView.setOnClickListener(null);
    rlAddRecipientView = null;
    tvMomentView.setOnClickListener(null);
    tvMomentView = null;
    tvWechatView.setOnClickListener(null);
    tvWechatView = null;
    tvQzoneView.setOnClickListener(null);
    tvQzoneView = null;
    tvQqView.setOnClickListener(null);
    tvQqView = null;
    tvSmsView.setOnClickListener(null);
    tvSmsView = null;
  }
}
