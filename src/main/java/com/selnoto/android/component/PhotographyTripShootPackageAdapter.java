/*
 * Binds each MiniPhotoTripShootPackage to a card that shows its cover image, name, price, type
 * label, the first line of its highlight, and a struck-through studio price when that price is
 * positive. Tapping a card opens the package detail activity and passes the package along as an
 * extra. Every item uses a single layout.
 */
package com.selnoto.android.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.android.widget.TripShootPackageTypeTextView;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;

import java.util.List;

public class PhotographyTripShootPackageAdapter extends BaseRecyclerAdapter<MiniPhotoTripShootPackage> {

    public PhotographyTripShootPackageAdapter(Context context, List<MiniPhotoTripShootPackage> dataSet) {
        super(context, dataSet);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindItem(ItemViewHolder holder, MiniPhotoTripShootPackage data, int position) {
        holder.getStyledTextView(R.id.photography_main_package_item_image).setImageUrl(data.getCoverImageFileName());
        holder.getTextView(R.id.photography_main_package_item_name).setText(data.getName());
        holder.getTextView(R.id.photography_main_package_item_price).setText("￥" + data.getPrice());

        // 套系类型
        ((TripShootPackageTypeTextView) holder.getView(R.id.tv_type_label)).setup(data);

        // Only the first line of the highlight is shown, so "A\nB" displays "A". A null or empty
        // highlight leaves the text blank.
        String highlight = "";
        if (!TextUtils.isEmpty(data.getHighlight())) {
            highlight = data.getHighlight().split("\n")[0];
        }
        holder.getTextView(R.id.photography_main_package_item_highlight).setText(highlight);
        if (data.getStudioPrice() > 0) {// 如果门市价大于0
            // Both branches set visibility, so a recycled holder never keeps the previous item's
            // visibility.
            holder.getTextView(R.id.photography_main_package_item_old_price).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.photography_main_package_item_old_price).setText("￥" + data.getStudioPrice());
            // setFlags replaces all of the paint's flags with strike-through plus anti-aliasing,
            // which draws the old price crossed out.
            holder.getTextView(R.id.photography_main_package_item_old_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中间横线
        } else {
            // A studio price of 0 or less hides the old-price view completely.
            holder.getTextView(R.id.photography_main_package_item_old_price).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniPhotoTripShootPackage data, int position) {
        Intent intent = new Intent(context, PhotographyTripShootPackageDetailActivity.class);
        // The detail activity has to read the package with this same "tripShootPackage" key.
        intent.putExtra("tripShootPackage", data);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId(int viewType) {
        // The same layout is returned whatever the viewType.
        return R.layout.activity_photography_trip_shoot_package_item;
    }
}
