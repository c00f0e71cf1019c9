/*
 * Binds the activity's recycler field to the view with id recycler inside the given source view,
 * and sets that field back to null on unbind. Each binding can be unbound only once.
 */
package com.selnoto.android.activity.tool.guest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class ToolGuestSelectTableActivity_ViewBinding<T extends ToolGuestSelectTableActivity>
        implements Unbinder {
    protected T target;

    @UiThread
    public ToolGuestSelectTableActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if the source view has no view with this id or that view is not a RecyclerView,
        // naming the field in the message.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recycler = null;

        // Clearing the target makes any further unbind call fail with the exception above.
        this.target = null;
    }
}
