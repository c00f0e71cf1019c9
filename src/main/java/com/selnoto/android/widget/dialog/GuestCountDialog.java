/*
 * Shows a full-screen dialog offering attendee counts from 1 up to count, and reports the one
 * tapped. Each row's position maps to the value position + 1, which is compared with the selected
 * field to check one row. A tap on a row stores its value, redraws the list, notifies the listener
 * and closes the dialog; a tap on rl_container only closes it.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

import java.util.List;

public class GuestCountDialog extends ActivityDialog implements View.OnClickListener {

    private Context context;
    private OnCountSelectedListener listener;
    private int selected;
    private int count;

    /**
     * count sets the number of rows, and zero gives an empty list. selected is a 1-based count, so
     * 0 or any value above count leaves every row unchecked. Row taps call listener directly, so
     * it must be non-null.
     */
    public GuestCountDialog(@NonNull Context context, int count,int selected, OnCountSelectedListener listener){
        super(context,R.style.NormalFullDialog);
        this.context = context;
        this.listener = listener;
        this.count = count;
        this.selected = selected;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tool_guest_set_guest);
        findViewById(R.id.rl_container).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("出席人数");
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_list);
        list.addItemDecoration(new RowDividerDecoration(getContext()).setFirstSpacing(1).setMiddleSpacing(1));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new CountAdapter());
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

    private class CountAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.item_tool_guest_set_guest, parent, false), viewType);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Positions start at 0 while counts start at 1. Position 0 shows "1人" and is checked
            // when selected is 1; with count 5, the last row is position 4 and has value 5.
            final int value = position + 1;
            CheckedTextView textView = (CheckedTextView) holder.getView(R.id.tv_name);
            textView.setText(String.format("%d人",value));
            textView.setChecked(value == selected);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the redraw runs before the listener is told, the reverse of the order
                    // in ChangeStatusDialog; both end with dismiss.
                    selected = value;
                    notifyDataSetChanged();
                    listener.onCountSelected(selected);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per count, so the rows cover 1 through count.
            return count;
        }
    }

    /**
     * The body is empty, so this dialog supplies no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }

    public interface OnCountSelectedListener{
        void onCountSelected(int count);
    }
}
