/*
 * Links the activity's pager field to the vp_photos view found under a given root view, and clears
 * it again on unbind. unbind works only once and throws IllegalStateException on a second call.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.FixedTouchViewPager;
import com.prireno.R;

public class PhotoSelectDetailActivity_ViewBinding<T extends PhotoSelectDetailActivity> implements Unbinder {

    protected T target;

    @UiThread
    public PhotoSelectDetailActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Throws if vp_photos is missing or is not a FixedTouchViewPager.
        target.mVpPhotos = Utils.findRequiredViewAsType(source, R.id.vp_photos, "field 'mVpPhotos'", FixedTouchViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mVpPhotos = null;

        this.target = null;
    }
}
