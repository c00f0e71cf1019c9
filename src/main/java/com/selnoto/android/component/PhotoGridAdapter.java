/*
 * Supplies a grid with one network image view per MiniImage. Each image's URL is loaded with a
 * fixed 400x400 image-processing suffix appended to it.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<MiniImage> images;

    public PhotoGridAdapter(Context context, List<MiniImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MiniImage image = images.get(position);
        // A new view is inflated on every call, and convertView is not used.
        NetworkDraweeView itemView = (NetworkDraweeView) LayoutInflater.from(context).inflate(R.layout.item_time_message_photo, parent, false);
        // The same query suffix is appended to every URL, so each cell requests a 400-by-400
        // version of the image.
        itemView.setImageUrl(image.getUrl() + "?imageView2/1/w/400/h/400");
        return itemView;
    }
}
