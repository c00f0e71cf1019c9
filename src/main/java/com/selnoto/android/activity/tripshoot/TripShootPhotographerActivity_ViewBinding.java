/*
 * ButterKnife binding that fills TripShootPhotographerActivity's single RefreshRecyclerView field
 * from the layout and clears it again on unbind. Calling unbind a second time throws.
 */
package com.selnoto.android.activity.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.ui.RefreshRecyclerView;

public class TripShootPhotographerActivity_ViewBinding<T extends TripShootPhotographerActivity> implements Unbinder {
    protected T target;

    @UiThread
    public TripShootPhotographerActivity_ViewBinding(T target, View source) {
        this.target = target;

        // This fails with the quoted description if rv_photographer is missing or is not a
        // RefreshRecyclerView.
        target.mRvPhotographer = Utils.findRequiredViewAsType(source, R.id.rv_photographer, "field 'mRvPhotographer'", RefreshRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // this.target is nulled after the first unbind, so a repeat call ends here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }


        target.mRvPhotographer = null;

        this.target = null;
    }
}
