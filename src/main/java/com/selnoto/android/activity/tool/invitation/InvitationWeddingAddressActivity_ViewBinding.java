/*
 * Wires the map view and the POI list of an InvitationWeddingAddressActivity and sends taps on its
 * cancel, OK, search and back-to-location controls to one onViewClicked method. The constructor
 * looks up each view, keeps the four clickable ones and sets a debouncing listener on each. unbind
 * nulls the target's view fields, detaches and drops every listener reference, and then marks the
 * binding as cleared.
 */
package com.selnoto.android.activity.tool.invitation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.prireno.R;

public class InvitationWeddingAddressActivity_ViewBinding<T extends InvitationWeddingAddressActivity> implements Unbinder {
    /**
     * Set to null by unbind; a second unbind sees that and throws.
     */
    protected T target;

    /**
     * Stored only so unbind can remove their listeners; the activity does not hold these controls
     * as fields.
     */
    private View cancelView;
    private View okView;
    private View searchView;
    private View backToLocationView;

    @UiThread
    public InvitationWeddingAddressActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The map view is assigned to the target before the listeners are set, so it is in place
        // before any tap can reach onViewClicked, which uses baiduMap taken from it.
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        target.mRvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'mRvLocation'", RecyclerView.class);
        View view;
        // Each lookup throws, quoting the description string, if the layout lacks the id, so a
        // missing control fails at bind time rather than on a tap.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        cancelView = view;
        // The debouncing wrapper drops repeated quick taps; on OK this keeps a double tap from
        // asking for a second snapshot.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }

        });
        view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }

        });
        view = Utils.findRequiredView(source, R.id.ll_search, "method 'onViewClicked'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }

        });
        view = Utils.findRequiredView(source, R.id.iv_back_to_location, "method 'onViewClicked'");
        backToLocationView = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The MapView field is nulled here as well as in onDestroy.
        target.mMapView = null;
        target.mRvLocation = null;

        // Detaching before dropping the reference ensures that no control left in a view tree can
        // call back into a finished activity.
        cancelView.setOnClickListener(null);
        cancelView = null;

        okView.setOnClickListener(null);
        okView = null;

        searchView.setOnClickListener(null);
        searchView = null;

        backToLocationView.setOnClickListener(null);
        backToLocationView = null;

        this.target = null;
    }
}
