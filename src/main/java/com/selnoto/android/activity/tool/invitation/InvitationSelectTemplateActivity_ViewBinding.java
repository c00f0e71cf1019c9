/*
 * Connects InvitationSelectTemplateActivity to its tab view and template list and sends clicks on
 * the close icon to the activity's onViewClicked(), which takes no arguments. unbind detaches that
 * click listener and clears the activity's fields. It throws if called a second time, because the
 * target is cleared at the end.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.UnkownTabView;

public class InvitationSelectTemplateActivity_ViewBinding<T extends InvitationSelectTemplateActivity> implements Unbinder {
    protected T target;

    /**
     * The close icon is not stored on the activity, so this reference is the only way unbind can
     * remove its click listener.
     */
    private View closeView;

    @UiThread
    public InvitationSelectTemplateActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", UnkownTabView.class);
        target.mRvTemplate = Utils.findRequiredViewAsType(source, R.id.rv_template, "field 'mRvTemplate'", RecyclerView.class);
        View view;
        // Utils.findRequiredView throws if iv_close is missing from the layout, so the close icon
        // must always be present.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy and null check make a repeated unbind throw with a clear message instead
        // of failing on closeView, which has already been cleared.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mTabView = null;
        target.mRvTemplate = null;
        closeView.setOnClickListener(null);
        closeView = null;

        this.target = null;
    }
}
