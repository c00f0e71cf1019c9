/*
 * A generic RecyclerView adapter over a list that the caller supplies. Subclasses give a layout ID
 * for each view type and fill each AutoViewHolder, while this class inflates the rows and wires
 * their clicks. onCreateViewHolder inflates the subclass layout. onBindViewHolder then looks up
 * the item, calls onBindView, and attaches click and long-click listeners that forward to
 * overridable hooks.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AutoRecyclerAdapter<T> extends RecyclerView.Adapter<AutoViewHolder> {

    protected Context context;
    /**
     * The list is kept by reference. getItemCount reads its size on every call, so changes made by
     * the caller show up once the adapter is notified.
     */
    protected List<T> dataList;
    private LayoutInflater inflater;

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public AutoRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
        // The inflater is built once from the constructor context and reused by every
        // onCreateViewHolder call.
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int onCreateViewLayoutID(int viewType);

    @Override
    public AutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params are applied but RecyclerView adds
        // the view itself.
        View view = inflater.inflate(onCreateViewLayoutID(viewType), parent, false);
        return AutoViewHolder.getViewHolder(view, viewType);
    }

    public abstract void onBindView(AutoViewHolder holder, T data, int position);

    @Override
    public void onBindViewHolder(final AutoViewHolder holder, int position)	{
        // An out-of-range position yields null data rather than an exception, so onBindView and
        // both hooks must accept a null item.
        final T data = ((position >= 0) && (position < dataList.size())) ? dataList.get(position) : null;
		this.onBindView(holder, data, position);
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it stays current after
                    // items move. It can be RecyclerView.NO_POSITION while the row is being
                    // removed.
                    onItemClick(holder.itemView, data, holder.getAdapterPosition());
                }
            });
            // The long-click listener goes on itemView, so each row receives its own long clicks.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(holder.itemView, data, holder.getAdapterPosition());
                }
            });
        }
    }

    protected void onItemClick(View v, T data, int position){

    }

    /**
     * Returning false leaves the long click unhandled. Subclasses return true to consume it.
     */
    protected boolean onItemLongClick(View v, T data, int position){
        return false;
    }

}
