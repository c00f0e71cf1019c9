/*
 * Wires the preview activity's views. It looks up six fields in the decor view or a given root,
 * and routes clicks on the progress bar and the back icon to onViewClicked through debouncing
 * listeners. unbind nulls the fields, removes both listeners and drops the target, and the two
 * clicked views are kept in fields so their listeners can be removed there.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationThemePreviewActivity_ViewBinding implements Unbinder {
  private InvitationThemePreviewActivity target;

  private View downloadButton;

  private View backButton;

  @UiThread
  public InvitationThemePreviewActivity_ViewBinding(InvitationThemePreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationThemePreviewActivity_ViewBinding(final InvitationThemePreviewActivity target,
      View source) {
    this.target = target;

    target.llyRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llyRoot'", LinearLayout.class);
    target.tvUseTheme = Utils.findRequiredViewAsType(source, R.id.tv_use_theme, "field 'tvUseTheme'", TextView.class);
    View view;
    // A single lookup serves both the pbDownload field and its click listener. castView then
    // checks that the view is a ProgressBar.
    view = Utils.findRequiredView(source, R.id.pb_download, "field 'pbDownload' and method 'onViewClicked'");
    target.pbDownload = Utils.castView(view, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
    // Kept only so unbind can remove the listener.
    downloadButton = view;
    // ButterKnife's debouncing listener drops a click that arrives right after another, so fast
    // double taps do not start and then pause a download.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.wvPreview = Utils.findRequiredViewAsType(source, R.id.wv_preview, "field 'wvPreview'", WebView.class);
    target.tvUseCount = Utils.findRequiredViewAsType(source, R.id.tv_use_count, "field 'tvUseCount'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The back icon has no field, only a click listener, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backButton = view;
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
    InvitationThemePreviewActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llyRoot = null;
    target.tvUseTheme = null;
    target.pbDownload = null;
    target.wvPreview = null;
    target.tvUseCount = null;
    target.tvTitle = null;

    // Detaching the listeners stops them from calling into the target after unbind.
    downloadButton.setOnClickListener(null);
    downloadButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
