/*
 * Binds InvitationMainActivity's three view fields and sends clicks on the back, use-old and
 * create views to its onViewClicked; unbind undoes all of it. The required lookups fail at bind
 * time if the layout lacks any of these ids.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationMainActivity_ViewBinding<T extends InvitationMainActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove their click listeners.
     */
    private View ivBackView;
    private View tvUseOldView;
    private View btnCreateView;

    @UiThread
    public InvitationMainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mRvInvitation = Utils.findRequiredViewAsType(source, R.id.rv_invitation, "field 'mRvInvitation'", RecyclerView.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
        target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        ivBackView = view;
        // The debouncing listener drops repeated clicks that arrive in quick succession, so a
        // double tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_use_old, "method 'onViewClicked'");
        tvUseOldView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_create, "method 'onViewClicked'");
        btnCreateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of this method, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRvInvitation = null;
        target.mIvEmpty = null;
        target.mLlEmpty = null;

        // Removing the listeners stops them from calling into a target whose view fields have just
        // been nulled.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvUseOldView.setOnClickListener(null);
        tvUseOldView = null;
        btnCreateView.setOnClickListener(null);
        btnCreateView = null;

        this.target = null;
    }
}
