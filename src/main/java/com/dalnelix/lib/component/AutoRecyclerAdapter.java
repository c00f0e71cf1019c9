/*
 * Generic RecyclerView adapter that inflates each row from a layout ID the subclass picks per view
 * type and wraps it in an AutoViewHolder. Binding looks up the item for the position, passes it to
 * the subclass's onBindView, then attaches click and long-click listeners that forward to
 * overridable hooks. The framework's getItemId and getItemViewType are final here and redirect to
 * overloads that also receive the item, so subclasses can decide both from the data. A position
 * outside the list yields a null item instead of an exception.
 */
package com.dalnelix.lib.component;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AutoRecyclerAdapter<T> extends RecyclerView.Adapter<AutoViewHolder> {

    protected Context context;
    protected List<T> dataList;
    private LayoutInflater inflater;

    public AutoRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        // 数据
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }


    // 返回数据集合的长度
    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    // 加载布局，交给 AutoViewHolder 包裹
    @Override
    public final AutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = inflater.inflate(onCreateViewLayoutID(viewType), parent, false);
        return AutoViewHolder.getViewHolder(view, viewType);
    }


    // 绑定数据，并设置条目的点击和长按事件
    @Override
    public final void onBindViewHolder(final AutoViewHolder holder, int position) {
        final T data = getDataByPosition(position);
        onBindView(holder, data, position);


        if (holder.itemView != null) {

            // 条目被点击
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects moves made after
                    // binding, while data is the item captured at bind time.
                    onItemClick(holder.itemView, data, holder.getAdapterPosition());
                }
            });

            // 条目被长按
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(holder.itemView, data, holder.getAdapterPosition());
                }
            });
        }
    }


    @Override
    public final long getItemId(int position) {
        return getItemId(getDataByPosition(position), position);
    }


    @Override
    public final int getItemViewType(int position) {
        return getItemViewType(getDataByPosition(position), position);
    }



    // 子类可重写的点击事件
    protected void onItemClick(View view, T data, int position) { }

    // 子类可重写的长按事件
    protected boolean onItemLongClick(View view, T data, int position) {
        return false;
    }

    protected long getItemId(T data, int position) {
        // By default items report no stable ID.
        return RecyclerView.NO_ID;
    }

    protected int getItemViewType(T data, int position) {
        // Falls back to the framework default, which gives every item type 0, so one layout is
        // used unless this is overridden.
        return super.getItemViewType(position);
    }


    // 位置越界时返回 null
    @Nullable
    private T getDataByPosition(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    // 子类绑定数据
    public abstract void onBindView(AutoViewHolder holder, T data, int position);

    // 子类根据 viewType 返回条目布局
    @LayoutRes
    public abstract int onCreateViewLayoutID(int viewType);
}
