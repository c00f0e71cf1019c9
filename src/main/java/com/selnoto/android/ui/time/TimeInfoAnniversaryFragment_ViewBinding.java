/*
 * Copies the fragment's RecyclerView and loading progress bar from the inflated view into its
 * fields and clears them on unbind. The constructor fails when either view is missing or has the
 * wrong type.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.CircleProgressBar;

public class TimeInfoAnniversaryFragment_ViewBinding implements Unbinder {
    private TimeInfoAnniversaryFragment target;

    @UiThread
    public TimeInfoAnniversaryFragment_ViewBinding(TimeInfoAnniversaryFragment target, View source) {
        this.target = target;


        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.loadingPB = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'loadingPB'", CircleProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimeInfoAnniversaryFragment target = this.target;
        // target is nulled by the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;



        target.recycler = null;
        target.loadingPB = null;
    }
}
