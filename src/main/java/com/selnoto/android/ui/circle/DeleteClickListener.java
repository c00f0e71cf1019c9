/*
 * Opens a confirmation dialog for one row's circle and picks the flow from the adapter the row
 * belongs to. The created-circle dialog wires a code-request button, a cancel button and an OK
 * button that sends the delete; the joined-circle dialog wires only cancel and an exit OK. Each
 * listener it creates gets this object and reads the activity, adapter and circle from it, so
 * these three fields are the state the whole flow shares.
 */
package com.selnoto.android.ui.circle;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.common.mini.domain.MiniCircle;

/**
 * Opens a confirmation dialog for a row. Circles the user created need an SMS code to delete;
 * joined circles only need confirming to exit.
 */
class DeleteClickListener implements View.OnClickListener {

    /**
     * Supplies the loading dialog and the circle lists and adapters that the response callbacks
     * update.
     */
    final CircleListActivity activity;
    final CircleListActivity.CircleAdapter adapter;
    /**
     * Fixed for one row bind; getView makes a new listener on each bind, so a recycled row acts on
     * its current circle.
     */
    final MiniCircle circle;

    DeleteClickListener(CircleListActivity activity, CircleListActivity.CircleAdapter adapter, MiniCircle circle) {
        this.activity = activity;
        this.adapter = adapter;
        this.circle = circle;
    }

    @Override
    public void onClick(View v) {
        // Identity check: true only for the adapter that holds the activity's createCircles list.
        if (adapter.circles == activity.createCircles) {
            View view = View.inflate(activity, R.layout.dialog_circle_list_delete, null);
            final TextView codeGetButton = (TextView) view.findViewById(R.id.dialog_circle_list_delete_code_get);
            final EditText codeInput = (EditText) view.findViewById(R.id.dialog_circle_list_delete_code);
            final android.widget.ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.dialog_circle_list_delete_code_pb);
            ((TextView) view.findViewById(R.id.dialog_circle_list_reset_title)).setText(String.format("确定删除%s和%s的婚礼？", circle.getGroom(), circle.getBride()));
            // The dialog is built and shown before its buttons are wired, so each listener can be
            // handed the dialog it must dismiss.
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(view).show();
            view.findViewById(R.id.dialog_circle_list_delete_cancel).setOnClickListener(new CancelDeleteClickListener(this,dialog));
            codeGetButton.setOnClickListener(new SendCodeClickListener(this,progressBar, codeGetButton));
            view.findViewById(R.id.dialog_circle_list_delete_ok).setOnClickListener(new ConfirmDeleteClickListener(this,dialog, codeInput));
        } else {
            View view = View.inflate(activity, R.layout.dialog_circle_list_exit, null);
            ((TextView) view.findViewById(R.id.dialog_circle_list_exit_title)).setText(String.format("确定退出%s和%s的婚礼？", circle.getGroom(), circle.getBride()));
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(view).show();
            view.findViewById(R.id.dialog_circle_list_exit_cancel).setOnClickListener(new CancelExitClickListener(this,dialog));
            view.findViewById(R.id.dialog_circle_list_exit_ok).setOnClickListener(new ConfirmExitClickListener(this,dialog));
        }
    }

}
