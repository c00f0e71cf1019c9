/*
 * ViewHolder that caches child views by id and offers typed getters and setters over them. from
 * reuses the holder stored in the view's tag or creates one. Because the constructor always tags
 * the view, a later from on the same view returns that holder.
 */
package com.dalnelix.lib.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.image.ImageUrlSetter;

/**
 * 针对RecyclerView的viewholder简单封装，缓存item中查找过的子view。
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * A lookup that finds nothing stores null, which SparseArray.get returns as a miss, so that id
     * is searched again next time.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    public int position;

    public int viewType;

    /**
     * 创建和复用新的item的holder
     *
     * @param itemView 目标view
     * @param position 保存到holder的position字段的值
     * @return item的holder
     */
    public static ItemViewHolder from(View itemView, int position) {
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ItemViewHolder(itemView);
            itemView.setTag(holder);
        }

        // Both fields receive the second argument.
        holder.position = position;
        holder.viewType = position;
        return holder;
    }

    public static ItemViewHolder create(View itemView, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(itemView);
        holder.viewType = viewType;
        holder.position = viewType;
        return holder;
    }

    protected ItemViewHolder(View itemView) {
        super(itemView);
        // The constructor tags the view with the holder, so from() can reuse it.
        itemView.setTag(this);
    }

    public <T extends View> T getView(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            viewCache.put(resId, view);
        }
        // Unchecked cast: T comes from the caller, so a wrong type fails with ClassCastException
        // at the call site.
        return (T) view;
    }

    public TextView getTextView(int resId) {
        return getView(resId);
    }

    public ImageView getImageView(int resId) {
        return getView(resId);
    }

    /**
     * The view with this id must implement ImageUrlSetter.
     */
    public ImageUrlSetter getStyledTextView(int resId) {
        return getView(resId);
    }

    public ImageUrlSetter getStyledLabelView(int resId) {
        return getView(resId);
    }

    public Button getButton(int resId) {
        return getView(resId);
    }

    public void setText(int resId, CharSequence text) {
        getTextView(resId).setText(text);
    }

    /**
     * The string is handed to the view's setImageUrl.
     */
    public void setStyledText(int resId, String text) {
        getStyledTextView(resId).setImageUrl(text);
    }

    public void setStyledLabel(int resId, String text) {
        getStyledLabelView(resId).setImageUrl(text);
    }
}
