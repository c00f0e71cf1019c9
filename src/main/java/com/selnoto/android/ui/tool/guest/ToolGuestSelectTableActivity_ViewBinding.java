/*
 * Connects the activity's recycler field to the view with id R.id.recycler and disconnects it on
 * unbind. The one-argument constructor searches the activity's decor view. findRequiredViewAsType
 * throws if the view is missing or is not a RecyclerView.
 */
package com.selnoto.android.ui.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestSelectTableActivity_ViewBinding implements Unbinder {
    private ToolGuestSelectTableActivity target;

    @UiThread
    public ToolGuestSelectTableActivity_ViewBinding(ToolGuestSelectTableActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ToolGuestSelectTableActivity_ViewBinding(ToolGuestSelectTableActivity target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ToolGuestSelectTableActivity target = this.target;
        // unbind works only once; a second call throws, because target has already been nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
    }
}
