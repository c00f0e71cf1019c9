/*
 * Shows a full-screen dialog that lists four fixed attendance statuses and reports the one the
 * user taps. The adapter reads the shared statuses list for row labels, and compares each row's
 * value with the selected field to decide which row is checked. A tap on a row stores its value in
 * selected, hands it to the listener, redraws the rows and closes the dialog. A tap on the
 * rl_container view closes the dialog without reporting anything.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

import java.util.ArrayList;
import java.util.List;

public class ChangeStatusDialog extends ActivityDialog implements View.OnClickListener {

    private String selected;
    private OnStatusSelectedListener listener;
    /**
     * Rows appear in insertion order. value is the string passed to the listener, and label is the
     * only text shown. The list is built with an instance-initializer block on an anonymous
     * ArrayList subclass.
     */
    private List<StatusItem> statuses = new ArrayList<StatusItem>(){
        {
            add(new StatusItem("notNotified","未通知"));
            add(new StatusItem("notIdentified", "未确定"));
            add(new StatusItem("identified", "出席"));
            add(new StatusItem("engaged", "有事缺席"));
        }
    };


    /**
     * selected may be null; then no row starts checked, because value.equals(null) is false. Every
     * row tap calls listener without a null check, so pass a non-null one.
     */
    public ChangeStatusDialog(@NonNull Context context, @Nullable String selected, OnStatusSelectedListener listener){
        super(context, R.style.NormalFullDialog);
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tool_guest_set_guest);
        // Only rl_container gets the dialog's own click handler; each row gets its own listener in
        // bindHolder.
        findViewById(R.id.rl_container).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("修改状态");
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_list);
        list.addItemDecoration(new RowDividerDecoration(getContext()).setSpacing(1));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new StatusAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container:
                dismiss();
                break;
            default:
                break;
        }
    }

    private class StatusItem{
        public String value;
        public String label;

        public StatusItem(String value,String label){
            this.value = value;
            this.label = label;
        }
    }

    private class StatusAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        /**
         * The row layout is inflated with attachToRoot false, so the RecyclerView attaches it
         * itself.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.item_tool_guest_set_guest, parent, false), viewType);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            CheckedTextView textView = (CheckedTextView) holder.getView(R.id.tv_name);
            final StatusItem item = statuses.get(position);
            textView.setText(item.label);
            // Only the row whose value equals selected is checked, so a selected value that
            // matches none of the four, such as "other", leaves every row unchecked.
            textView.setChecked(item.value.equals(selected));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected is updated before the listener runs, so the redraw shows the tapped
                    // row checked, even though dismiss follows at once.
                    selected = item.value;
                    listener.onStatusSelected(selected);
                    notifyDataSetChanged();
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }
    }

    public interface OnStatusSelectedListener{
        void onStatusSelected(String selected);
    }
}
