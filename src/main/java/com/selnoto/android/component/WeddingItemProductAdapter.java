/*
 * Shows MiniPhotoWeddingItemProduct entries in a RecyclerView with one simple item layout: an
 * image, the name, and the pattern and size joined by a space.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prireno.R;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import java.util.List;

public class WeddingItemProductAdapter extends RecyclerView.Adapter {

	private List<MiniPhotoWeddingItemProduct> products;
	private Context context;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from createHolder, so the cast to ItemViewHolder holds.
		bindItem((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public WeddingItemProductAdapter(Context context, List<MiniPhotoWeddingItemProduct> products) {
		this.products = products;
		this.context = context;
	}

	public ItemViewHolder createHolder(final ViewGroup parent, int viewType) {
		// getItemViewType is not overridden, so viewType is always the default 0 here.
		return ItemViewHolder.create(LayoutInflater.from(context).inflate(R.layout.item_wedding_item_simple, parent, false), viewType);
	}

	public void bindItem(ItemViewHolder holder, int position) {
		MiniPhotoWeddingItemProduct product = products.get(position);
		holder.getStyledTextView(R.id.iv_item_image).setImageUrl(product.getWeddingItemImgFileName());
		holder.getTextView(R.id.tv_item_name).setText(product.getName());
		// A null pattern or size shows up as the text "null" because of string concatenation.
		holder.getTextView(R.id.tv_item_spec).setText(product.getPattern() + " " + product.getSize());
	}

	@Override
	public int getItemCount() {
		return products.size();
	}

	/**
	 * Refills the list held since construction instead of replacing the reference, so the caller's
	 * original list changes too. The argument must not be that same list, since clear would empty
	 * it before addAll.
	 */
	public void replaceProducts(List<MiniPhotoWeddingItemProduct> products) {
		this.products.clear();
		this.products.addAll(products);
		notifyDataSetChanged();
	}

}
