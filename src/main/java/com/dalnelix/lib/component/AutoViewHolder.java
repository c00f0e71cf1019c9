package com.dalnelix.lib.component;

import android.view.View;

import com.dalnelix.lib.image.ImageUrlSetter;
import com.dalnelix.lib.widget.ItemViewHolder;

public class AutoViewHolder extends ItemViewHolder {

    public static AutoViewHolder getViewHolder(View itemView, int viewType) {
        AutoViewHolder holder = new AutoViewHolder(itemView);
        holder.viewType = viewType;
        return holder;
    }

    public AutoViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T get(int resId) {
        return getView(resId);
    }

    public ImageUrlSetter getDraweeView(int resId) {
        return getStyledTextView(resId);
    }

    public ImageUrlSetter getAvatarView(int resId) {
        return getStyledLabelView(resId);
    }

    public void setTextView(int resId, CharSequence text) {
        setText(resId, text);
    }
}
