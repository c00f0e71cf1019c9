/*
 * Joins a RecyclerView adapter with the AutoRefreshRecyclerView data callback, so one subclass
 * both binds rows and receives loaded lists through onDataLoaded and onMoreDataLoaded. Every
 * member is abstract.
 */
package com.selnoto.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnoto.android.widget.AutoRefreshRecyclerView;

import java.util.List;

public abstract class RefreshHandler<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements AutoRefreshRecyclerView.DataCallback<T> {

    public abstract void onDataLoaded(List<T> data);

    public abstract void onMoreDataLoaded(List<T> data);

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH vh, int position);

    @Override
    public abstract int getItemCount();
}
