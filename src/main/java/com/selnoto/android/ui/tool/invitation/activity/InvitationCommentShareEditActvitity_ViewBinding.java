/*
 * Connects the edit activity to its layout. It finds each required view in a source view, casts it
 * and stores it in the activity's field. It attaches debounced click listeners that all forward to
 * onViewClicked. The clickable views are kept so unbind can detach their listeners; unbind also
 * clears the activity's fields and may run only once.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationCommentShareEditActvitity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private InvitationCommentShareEditActvitity target;

  /**
   * Each clickable view is kept here so unbind can remove its listener. The share buttons have no
   * field in the activity, so this is their only reference.
   */
  private View ivBackView;

  private View ivSaveView;

  private View tvFinishView;

  private View tvMomentView;

  private View tvWechatView;

  private View tvQzoneView;

  private View tvQqView;

  private View tvEmailView;

  @UiThread
  public InvitationCommentShareEditActvitity_ViewBinding(InvitationCommentShareEditActvitity target) {
    // Uses the activity window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationCommentShareEditActvitity_ViewBinding(final InvitationCommentShareEditActvitity target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method, for the error ButterKnife raises when the
    // id is not found.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'mIvSave' and method 'onViewClicked'");
    target.mIvSave = Utils.castView(view, R.id.iv_save, "field 'mIvSave'", ImageView.class);
    ivSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The title, list, progress views and share panel are only stored as fields and get no
    // listener.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_finish, "field 'mTvFinish' and method 'onViewClicked'");
    target.mTvFinish = Utils.castView(view, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
    tvFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'mRvComment'", RecyclerView.class);
    target.mPbSaveInvitation = Utils.findRequiredViewAsType(source, R.id.pb_save_invitation, "field 'mPbSaveInvitation'", ProgressBar.class);
    target.mLlSaveProgress = Utils.findRequiredViewAsType(source, R.id.ll_save_progress, "field 'mLlSaveProgress'", LinearLayout.class);
    target.mLlShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'mLlShare'", LinearLayout.class);
    // The five share buttons are looked up only to attach click forwarding.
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
    view = Utils.findRequiredView(source, R.id.tv_email, "method 'onViewClicked'");
    tvEmailView = view;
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
    InvitationCommentShareEditActvitity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mIvSave = null;
    target.mTvTitle = null;
    target.mTvFinish = null;
    target.mRvComment = null;
    target.mPbSaveInvitation = null;
    target.mLlSaveProgress = null;
    target.mLlShare = null;

    // Detaching listeners before dropping the views means they no longer call into the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivSaveView.setOnClickListener(null);
    ivSaveView = null;
    tvFinishView.setOnClickListener(null);
    tvFinishView = null;
    tvMomentView.setOnClickListener(null);
    tvMomentView = null;
    tvWechatView.setOnClickListener(null);
    tvWechatView = null;
    tvQzoneView.setOnClickListener(null);
    tvQzoneView = null;
    tvQqView.setOnClickListener(null);
    tvQqView = null;
    tvEmailView.setOnClickListener(null);
    tvEmailView = null;
  }
}
