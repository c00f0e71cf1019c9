/*
 * Binds TimeCategorySelector to its layout. The task, message and cost texts and the close icon
 * are each looked up once, cast into the matching target field and given a debounced click
 * listener. The root layout gets only a listener. Every listener forwards to target.onViewClicked,
 * which picks the action from the view id. unbind nulls the four fields, removes all five
 * listeners and can run only once.
 */
package com.selnoto.android.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class TimeCategorySelector_ViewBinding<T extends TimeCategorySelector> implements Unbinder {
    protected T target;

    /**
     * These five view references exist only so unbind can detach the listeners, including the
     * root, which has no target field.
     */
    private View viewTask;

    private View viewMessage;

    private View viewCost;

    private View viewClose;

    private View viewRoot;

    @UiThread
    public TimeCategorySelector_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the listener. findRequiredView throws if the id is
        // absent, and castView throws if the view is not a TextView; the description string names
        // the field and method in that message.
        view = Utils.findRequiredView(source, R.id.tv_task, "field 'taskTV' and method 'onViewClicked'");
        target.taskTV = Utils.castView(view, R.id.tv_task, "field 'taskTV'", TextView.class);
        viewTask = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_message, "field 'messageTV' and method 'onViewClicked'");
        target.messageTV = Utils.castView(view, R.id.tv_message, "field 'messageTV'", TextView.class);
        viewMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cost, "field 'costTV' and method 'onViewClicked'");
        target.costTV = Utils.castView(view, R.id.tv_cost, "field 'costTV'", TextView.class);
        viewCost = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'closeIV' and method 'onViewClicked'");
        target.closeIV = Utils.castView(view, R.id.iv_close, "field 'closeIV'", ImageView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_root, "method 'onViewClicked'");
        viewRoot = view;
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

        // The fields are nulled first so the dialog keeps no view references. Then each listener
        // is removed before its stored view is dropped.
        target.taskTV = null;
        target.messageTV = null;
        target.costTV = null;
        target.closeIV = null;

        viewTask.setOnClickListener(null);
        viewTask = null;
        viewMessage.setOnClickListener(null);
        viewMessage = null;
        viewCost.setOnClickListener(null);
        viewCost = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewRoot.setOnClickListener(null);
        viewRoot = null;

        this.target = null;
    }
}
