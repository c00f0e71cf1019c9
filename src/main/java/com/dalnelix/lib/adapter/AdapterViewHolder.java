package com.dalnelix.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.image.ImageUrlSetter;

/**
 * RecyclerView的ViewHolder，缓存item中查找过的子view，viewType保存创建时的类型。
 */
public class AdapterViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache = new SparseArray<>();

    public int viewType;

    public static AdapterViewHolder create(View itemView, int viewType) {
        AdapterViewHolder holder = new AdapterViewHolder(itemView);
        holder.viewType = viewType;
        return holder;
    }

    public AdapterViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            viewCache.put(resId, view);
        }
        return (T) view;
    }

    public <T extends View> T get(int resId) {
        return getView(resId);
    }

    public <T extends View> T findView(int resId) {
        return getView(resId);
    }

    public TextView getTextView(int resId) {
        return getView(resId);
    }

    public TextView findTextView(int resId) {
        return getView(resId);
    }

    public ImageView getImageView(int resId) {
        return getView(resId);
    }

    public ImageView findImageView(int resId) {
        return getView(resId);
    }

    public Button getButton(int resId) {
        return getView(resId);
    }

    public ImageUrlSetter getDraweeView(int resId) {
        return (ImageUrlSetter) getView(resId);
    }

    public ImageUrlSetter getAvatarView(int resId) {
        return (ImageUrlSetter) getView(resId);
    }

    public void setText(int resId, CharSequence text) {
        getTextView(resId).setText(text);
    }

    public void setTextView(int resId, CharSequence text) {
        setText(resId, text);
    }

    public void setImage(int resId, String imageUrl) {
        getDraweeView(resId).setImageUrl(imageUrl);
    }

    public void setImageUrl(int resId, String imageUrl) {
        setImage(resId, imageUrl);
    }

    public void loadImage(int resId, String imageUrl) {
        setImage(resId, imageUrl);
    }
}
