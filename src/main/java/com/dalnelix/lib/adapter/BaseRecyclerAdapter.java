package com.dalnelix.lib.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView的基础Adapter：按viewType填充布局，绑定数据，并转发item的点击
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> items;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 子类重写其中一个方法返回viewType对应的布局，未重写的依次交给下一个
     */
    @LayoutRes
    protected int getLayoutId(int viewType) {
        return getItemLayout(viewType);
    }

    @LayoutRes
    protected int getItemLayout(int viewType) {
        return getItemLayoutId(viewType);
    }

    @LayoutRes
    protected int getItemLayoutId(int viewType) {
        return getLayoutRes(viewType);
    }

    @LayoutRes
    protected int getLayoutRes(int viewType) {
        return getItemLayoutRes(viewType);
    }

    @LayoutRes
    protected int getItemLayoutRes(int viewType) {
        return getLayoutByType(viewType);
    }

    @LayoutRes
    protected int getLayoutByType(int viewType) {
        return 0;
    }

    /**
     * 子类重写其中一个方法绑定数据，绑定时每个方法都会被调用
     */
    protected void bindItem(AdapterViewHolder holder, T item, int position) {
    }

    protected void onBindItem(AdapterViewHolder holder, T item, int position) {
    }

    protected void bindView(AdapterViewHolder holder, T item, int position) {
    }

    protected void bindData(AdapterViewHolder holder, T item, int position) {
    }

    protected void onBindData(AdapterViewHolder holder, T item, int position) {
    }

    protected void onBind(AdapterViewHolder holder, T item, int position) {
    }

    protected void convert(AdapterViewHolder holder, T item, int position) {
    }

    protected void convertItem(AdapterViewHolder holder, T item, int position) {
    }

    protected void onBindViewHolder(AdapterViewHolder holder, T item, int position) {
    }

    /**
     * 子类重写其中一个方法响应item点击，点击时每个方法都会被调用
     */
    protected void onItemClick(AdapterViewHolder holder, T item, int position) {
    }

    protected void handleItemClick(AdapterViewHolder holder, T item, int position) {
    }

    protected void onItemAction(AdapterViewHolder holder, T item, int position) {
    }

    protected void selectCircle(AdapterViewHolder holder, T item, int position) {
    }

    protected boolean onItemLongClick(AdapterViewHolder holder, T item, int position) {
        return false;
    }

    protected int getItemType(T item, int position) {
        return getViewType(item, position);
    }

    protected int getViewType(T item, int position) {
        return resolveItemType(item, position);
    }

    protected int resolveItemType(T item, int position) {
        return 0;
    }

    protected long getItemId(T item, int position) {
        return getStableId(item, position);
    }

    protected long getStableId(T item, int position) {
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Nullable
    public T getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getItem(position), position);
    }

    @Override
    public final int getItemViewType(int position) {
        return getItemType(getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AdapterViewHolder.create(inflater.inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
        final T item = getItem(position);
        bindItem(holder, item, position);
        onBindItem(holder, item, position);
        bindView(holder, item, position);
        bindData(holder, item, position);
        onBindData(holder, item, position);
        onBind(holder, item, position);
        convert(holder, item, position);
        convertItem(holder, item, position);
        onBindViewHolder(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                T item = getItem(position);
                onItemClick(holder, item, position);
                handleItemClick(holder, item, position);
                onItemAction(holder, item, position);
                selectCircle(holder, item, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return onItemLongClick(holder, getItem(position), position);
            }
        });
    }
}
