/*
 * Base type for RecyclerView adapters backed by a list of T: setItems replaces the items and
 * addItems appends, while subclasses supply the storage, view holders and count.
 */
package com.selnoto.android.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    abstract public void setItems(List<T> items);

    abstract public void addItems(List<T> items);

    @Override
    abstract public VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    abstract public void onBindViewHolder(VH holder, int position);

    @Override
    abstract public int getItemCount();
}
