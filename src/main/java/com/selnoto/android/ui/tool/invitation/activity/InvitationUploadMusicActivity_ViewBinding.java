/*
 * Wires the upload-music activity: assigns mTvShareUrl and attaches debouncing click listeners to
 * the copy view and the three share views, each forwarding to onViewClicked. Each listened view is
 * kept in a field so unbind can detach its listener. unbind also nulls mTvShareUrl and the target,
 * and throws if called twice.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationUploadMusicActivity_ViewBinding implements Unbinder {
  private InvitationUploadMusicActivity target;

  private View copyUrlView;

  private View wechatView;

  private View qqView;

  private View emailView;

  @UiThread
  public InvitationUploadMusicActivity_ViewBinding(InvitationUploadMusicActivity target) {
    // The one-argument form searches the whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationUploadMusicActivity_ViewBinding(final InvitationUploadMusicActivity target,
      View source) {
    this.target = target;

    target.mTvShareUrl = Utils.findRequiredViewAsType(source, R.id.tv_share_url, "field 'mTvShareUrl'", TextView.class);
    View view;
    // ButterKnife's findRequiredView throws if the id is not in the layout, so all four buttons
    // must exist.
    view = Utils.findRequiredView(source, R.id.tv_copy_url, "method 'onViewClicked'");
    copyUrlView = view;
    // All four listeners call the same method, which tells the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wechat, "method 'onViewClicked'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onViewClicked'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_email, "method 'onViewClicked'");
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationUploadMusicActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvShareUrl = null;

    // Detaching the listeners stops them from calling into the target after unbind.
    copyUrlView.setOnClickListener(null);
    copyUrlView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    emailView.setOnClickListener(null);
    emailView = null;
  }
}
