package com.selnoto.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter that also takes the data from a refresh and from a next-page load. How the data is
 * merged is left to subclasses.
 */
public abstract class RefreshHandler<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void onRefreshSuccess(List<T> data);

    public abstract void onNextSuccess(List<T> data);

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH vh, int position);

    @Override
    public abstract int getItemCount();
}
