/*
 * Binds MiniPhotoPackage items into package cards and opens PhotographyPackageDetailActivity for
 * the clicked package. Each card shows the cover, name, price and purchase count. A struck-through
 * studio price is shown only when it is positive.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyPackageDetailActivity;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

import java.util.List;

/**
 * 摄影全部套系
 */
public class PhotographyPackageAdapter extends BaseRecyclerAdapter<MiniPhotoPackage> {
	public PhotographyPackageAdapter(Context context, List<MiniPhotoPackage> data) {
		super(context, data);
	}

	@Override
	public void bindItem(ItemViewHolder holder, final MiniPhotoPackage mpp, int position) {
		holder.getStyledTextView(R.id.photography_main_package_item_image).setImageUrl(mpp.getCoverImageFileName());
		holder.getTextView(R.id.photography_main_package_item_name).setText(mpp.getName());
		holder.getTextView(R.id.photography_main_package_item_price).setText("￥" + mpp.getPrice());
		holder.getTextView(R.id.photography_main_package_item_choice).setText(mpp.getOrderCount() + " 人购买");
		// A positive studio price is shown struck through. Otherwise the view is made INVISIBLE
		// rather than GONE, so it keeps its space and the card layout does not shift.
		if (mpp.getStudioPrice() > 0) {
			holder.getTextView(R.id.photography_main_package_item_old_price).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.photography_main_package_item_old_price).setText("￥" + mpp.getStudioPrice());
			// setFlags replaces every paint flag, so anti-aliasing is set again together with the
			// strike-through.
			holder.getTextView(R.id.photography_main_package_item_old_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
		} else {
			holder.getTextView(R.id.photography_main_package_item_old_price).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onItemClick(ItemViewHolder holder, MiniPhotoPackage mpp, int position) {
		// The package travels to the detail screen as an extra under the key "photoPackage".
		Intent intent = new Intent(context, PhotographyPackageDetailActivity.class);
		intent.putExtra("photoPackage", mpp);
		context.startActivity(intent);
	}

	@Override
	public int getLayoutId(int position) {
		return R.layout.activity_photography_main_package_item;
	}

}
