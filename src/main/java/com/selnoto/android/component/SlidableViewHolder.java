/*
 * Wraps an inner item layout in a slidable container and caches child-view lookups by id, so
 * repeated lookups skip findViewById. Helper methods cast the cached view to a text view, image
 * view, button or ImageUrlSetter, and set text or image URLs through them. The cache exists only
 * on holders built by create.
 */
package com.selnoto.android.component;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.dalnelix.lib.image.ImageUrlSetter;
import com.selnoto.android.widget.SlidableItemLayout;

public class SlidableViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    public int position;

    /**
     * This is the only way to build a holder. It inflates the wrapper, inflates innerLayoutId as a
     * child of the SlidableItemLayout, and creates the view cache, which the private constructor
     * leaves null.
     */
    public static SlidableViewHolder create(ViewGroup parent, int innerLayoutId, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.wrapper_slidable_item, parent, false);
        // 中间层
        SlidableItemLayout layout = (SlidableItemLayout) itemView.findViewById(R.id.slidable_wrapper);
        // 内容层
        inflater.inflate(innerLayoutId, layout, true);

        SlidableViewHolder holder = new SlidableViewHolder(itemView);
        // position is set once here and never updated by this class.
        holder.position = position;
        holder.views = new SparseArray<>();
        return holder;
    }

    @SuppressWarnings({"unchecked"})
    public <T extends View> T findView(int viewId) {
        // A missing id is stored as null, and get returns null for it too, so the lookup is simply
        // repeated on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails with a ClassCastException where the
        // caller assigns the result, not here.
        return (T) view;
    }

    public TextView getButton() {
        // Returns the slidable_item_button view typed as a TextView, so that view in the layout
        // must be a TextView or a subclass of it.
        return findView(R.id.slidable_item_button);
    }

    public SlidableItemLayout getSlidableLayout() {
        return findView(R.id.slidable_wrapper);
    }

    public TextView findTextView(int viewId) {
        return (TextView) findView(viewId);
    }

    public ImageView findImageView(int viewId) {
        return (ImageView) findView(viewId);
    }

    public ImageUrlSetter findNetworkImage(int viewId) {
        return (ImageUrlSetter) findView(viewId);
    }

    public ImageUrlSetter findNetworkPhoto(int viewId) {
        // Performs the same lookup as findNetworkImage.
        return (ImageUrlSetter) findView(viewId);
    }

    public Button findButton(int viewId) {
        return (Button) findView(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        findTextView(viewId).setText(text);
    }

    public void setNetworkImage(int viewId, String imgUrl) {
        findNetworkImage(viewId).setImageUrl(imgUrl);
    }

    public void setNetworkPhoto(int viewId, String imgUrl) {
        findNetworkPhoto(viewId).setImageUrl(imgUrl);
    }

    private SlidableViewHolder(View itemView) {
        super(itemView);
    }

}
