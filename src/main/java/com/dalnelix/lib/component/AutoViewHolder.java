package com.dalnelix.lib.component;

import android.view.View;

import com.dalnelix.lib.adapter.AdapterViewHolder;

public class AutoViewHolder extends AdapterViewHolder {

    public static AutoViewHolder getViewHolder(View itemView, int viewType) {
        AutoViewHolder holder = new AutoViewHolder(itemView);
        holder.viewType = viewType;
        return holder;
    }

    public AutoViewHolder(View itemView) {
        super(itemView);
    }
}
