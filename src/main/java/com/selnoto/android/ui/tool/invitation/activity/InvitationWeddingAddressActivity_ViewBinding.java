/*
 * Connects the activity's map view and location list and sends clicks on the cancel, OK, search
 * and back-to-location views to onViewClicked. Each clicked view is kept so that unbind can remove
 * its listener.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.prireno.R;

public class InvitationWeddingAddressActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; set to null by unbind, which throws on a second call because of it.
     */
    private InvitationWeddingAddressActivity target;

    private View okView;
    private View cancelView;
    private View searchView;
    private View backToLocationView;

    @UiThread
    public InvitationWeddingAddressActivity_ViewBinding(InvitationWeddingAddressActivity target) {
        // Uses the window's decor view as the lookup root, so the content view must already be
        // set, as onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InvitationWeddingAddressActivity_ViewBinding(final InvitationWeddingAddressActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail with a message naming the field if the layout lacks the id or the
        // view has the wrong type.
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        target.mRvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'mRvLocation'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        cancelView = view;
        // ButterKnife's debouncing listener drops further clicks until the current one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_search, "method 'onViewClicked'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back_to_location, "method 'onViewClicked'");
        backToLocationView = view;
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
        // The target is cleared first so a repeated call fails, then view fields are nulled and
        // listeners detached so that no view keeps a reference to the activity.
        InvitationWeddingAddressActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapView = null;
        target.mRvLocation = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        okView.setOnClickListener(null);
        okView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        backToLocationView.setOnClickListener(null);
        backToLocationView = null;
    }
}
