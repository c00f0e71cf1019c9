/*
 * Binds InvitationMainActivity's views and clicks in ButterKnife style: the constructor looks up
 * five fields by id and wires four clickable views, each through a DebouncingOnClickListener that
 * forwards to onViewClicked. unbind clears those fields and listeners. It can run only once, since
 * it nulls target and throws on a second call.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class InvitationMainActivity_ViewBinding implements Unbinder {
    private InvitationMainActivity target;

    /**
     * The clickable views are kept so unbind can detach their listeners; tv_help, iv_back and
     * btn_create have no field in the activity.
     */
    private View oldVersionView;
    private View helpView;
    private View backView;
    private View createView;

    @UiThread
    public InvitationMainActivity_ViewBinding(InvitationMainActivity target) {
        // Uses the window's decor view as the search root, so ids anywhere in the activity's
        // content resolve.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InvitationMainActivity_ViewBinding(final InvitationMainActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view has another type; the quoted
        // text names the field or method in that error.
        target.rvInvitation = Utils.findRequiredViewAsType(source, R.id.rv_invitation, "field 'rvInvitation'", RecyclerView.class);
        target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
        target.llyEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llyEmpty'", LinearLayout.class);
        target.rlyRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlyRoot'", RelativeLayout.class);
        // tv_old_version is both a field and a click target, so it is found once as a plain View
        // and then cast.
        view = Utils.findRequiredView(source, R.id.tv_old_version, "field 'tvOldVersion' and method 'onViewClicked'");
        target.tvOldVersion = Utils.castView(view, R.id.tv_old_version, "field 'tvOldVersion'", TextView.class);
        oldVersionView = view;
        // Debouncing ignores a click that arrives right after another, so a double tap does not
        // run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_help, "method 'onViewClicked'");
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_create, "method 'onViewClicked'");
        createView = view;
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
        InvitationMainActivity target = this.target;
        // A second call fails here because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.rvInvitation = null;
        target.ivEmpty = null;
        target.llyEmpty = null;
        target.rlyRoot = null;
        target.tvOldVersion = null;

        // Removing the listeners drops the views' references to the activity held through the
        // anonymous classes.
        oldVersionView.setOnClickListener(null);
        oldVersionView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        backView.setOnClickListener(null);
        backView = null;
        createView.setOnClickListener(null);
        createView = null;
    }
}
