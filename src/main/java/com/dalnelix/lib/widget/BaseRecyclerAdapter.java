/*
 * Generic RecyclerView adapter over a list of items. It inflates each row from getLayoutId into an
 * ItemViewHolder, passes the item at each position to bindItem, and wires click and long-click on
 * the row to overridable hooks. Item ids and view types are final and route through getStableId
 * and getItemType, so subclasses customise those hooks with the item in hand.
 */
package com.dalnelix.lib.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView的基础Adapter，提供统一的Item ViewHolder获取方式和点击、长按监听
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    protected Context context;
    /**
     * Held by reference; getItemCount treats null as empty.
     */
    protected List<T> items;

    /**
     * 获取对应资源id的布局文件用于绘制item UI
     *
     * @param viewType 重写<code>getItemType</code>方法可以使用不同布局文件绘制不同的item
     * @return item的布局文件资源id
     */
    @LayoutRes
    public abstract int getLayoutId(int viewType);

    protected long getStableId(T item, int position) {
        return RecyclerView.NO_ID;
    }

    protected int getItemType(T item, int position) {
        // The default gives 0 for every position, so a single layout is used.
        return super.getItemViewType(position);
    }

    /**
     * 负责为item填充数据
     *
     * @param holder   item的绘制包装类
     * @param item     数据源列表中当前item位置对应的数据
     * @param position 执行绘制的数据源中的位置
     */
    public abstract void bindItem(ItemViewHolder holder, T item, int position);

    protected void onItemClick(ItemViewHolder holder, T item, int position) {

    }

    protected boolean onItemLongClick(ItemViewHolder holder, T item, int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Nullable
    public T getItem(int position) {
        // Out-of-range positions, including -1, give null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final long getItemId(int position) {
        return getStableId(getItem(position), position);
    }

    @Override
    public final int getItemViewType(int position) {
        return getItemType(getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public final ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself; the parent is passed only
        // for layout params.
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        // viewType goes into ItemViewHolder.from, which stores it in both the holder's position
        // and viewType fields.
        return ItemViewHolder.from(view, viewType);
    }

    public final void bindViewHolder(ItemViewHolder holder, final int position) {
        // The item is fixed at bind time and captured by both listeners, while the position
        // reported to the hooks is read when the event occurs and can be NO_POSITION if the row
        // was removed.
        final T item = getItem(position);
        this.bindItem(holder, item, position);

        if (holder.itemView != null) {
            // Listeners are replaced on every bind, so a recycled row never keeps an old item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(holder, item, holder.getAdapterPosition());
                }
            });

            // The long-click listener goes on itemView, so each item reports its own long press.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(holder, item, holder.getAdapterPosition());
                }
            });
        }
    }
}
