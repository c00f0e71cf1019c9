/*
 * Wires the views of an inflated layout into the fields of an InvitationThemePreviewActivity and
 * sends taps on the download progress bar to its onViewClicked method. The constructor fills the
 * target's fields and keeps its own reference to the clickable view. unbind clears the fields and
 * detaches that listener, so it must run once, after construction.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationThemePreviewActivity_ViewBinding<T extends InvitationThemePreviewActivity> implements Unbinder {
    protected T target;
    /**
     * Kept apart from target.mPbDownload so that unbind can still reach the view to detach its
     * listener after the target's field is set to null.
     */
    private View pbDownloadView;

    @UiThread
    public InvitationThemePreviewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
        target.mRvPageTemplate = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'mRvPageTemplate'", RecyclerView.class);
        target.mTvUserCount = Utils.findRequiredViewAsType(source, R.id.tv_user_count, "field 'mTvUserCount'", TextView.class);
        target.mTvUseTheme = Utils.findRequiredViewAsType(source, R.id.tv_use_theme, "field 'mTvUseTheme'", TextView.class);
        // The same view serves as a field and as a click source, so it is looked up once and then
        // cast; findRequiredView throws, quoting this description, if the layout lacks the id.
        View view = Utils.findRequiredView(source, R.id.pb_download, "field 'mPbDownload' and method 'onViewClicked'");
        target.mPbDownload = Utils.castView(view, R.id.pb_download, "field 'mPbDownload'", ProgressBar.class);
        pbDownloadView = view;
        // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap
        // reaches onViewClicked once.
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
        T target = this.target;
        // A second call to unbind fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLlRoot = null;
        target.mRvPageTemplate = null;
        target.mTvUserCount = null;
        target.mTvUseTheme = null;
        target.mPbDownload = null;

        pbDownloadView.setOnClickListener(null);
        pbDownloadView = null;

        this.target = null;
    }
}
