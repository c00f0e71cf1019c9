/*
 * Binds the activity's toolbar, titleTV and recycler fields by view id through
 * Utils.findRequiredViewAsType, and unbind sets them back to null.
 */
package com.selnoto.android.ui.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class PhotographyAlbumDetailActivity_ViewBinding implements Unbinder {
    private PhotographyAlbumDetailActivity target;

    @UiThread
    public PhotographyAlbumDetailActivity_ViewBinding(PhotographyAlbumDetailActivity target) {
        // Without an explicit root view, the lookup starts from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotographyAlbumDetailActivity_ViewBinding(PhotographyAlbumDetailActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotographyAlbumDetailActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.titleTV = null;
        target.recycler = null;
    }
}
