/*
 * Binds trip-shoot packages to an item layout with cover, name, price, a type label, the first
 * line of the highlight and an optional struck-through studio price, and opens the trip-shoot
 * detail screen on tap.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.android.widget.TripShootPackageTypeTextView;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

import java.util.List;

public class PhotographyTripShootPackageRecyclerAdapter extends AutoRecyclerAdapter<MiniPhotoTripShootPackage> {
    private Context mContext;

    /**
     * The context is kept so onItemClick can start the detail activity.
     */
    public PhotographyTripShootPackageRecyclerAdapter(Context context, List<MiniPhotoTripShootPackage> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.activity_photography_trip_shoot_package_item;
    }

    @Override
    public void onBindView(AutoViewHolder holder, MiniPhotoTripShootPackage data, int position) {
        // The view with id tv_type_label must be a TripShootPackageTypeTextView, set up from the
        // whole package. The highlight is cut at its first newline, so "A\nB" shows "A", and a
        // null or empty highlight shows nothing.
        holder.getDraweeView(R.id.photography_main_package_item_image).setImageUrl(data.getCoverImageFileName());
        holder.getTextView(R.id.photography_main_package_item_name).setText(data.getName());
        holder.getTextView(R.id.photography_main_package_item_price).setText("￥" + data.getPrice());

        ((TripShootPackageTypeTextView) holder.get(R.id.tv_type_label)).setup(data);

        // 只显示第一条亮点
        holder.getTextView(R.id.photography_main_package_item_highlight).setText(TextUtils.isEmpty(data.getHighlight()) ? "" : data.getHighlight().split("\n")[0]);
        // A positive studio price is shown struck through as the old price. setFlags replaces all paint
        // flags, so anti-aliasing is passed again.
        if (data.getStudioPrice() > 0) {
            holder.getTextView(R.id.photography_main_package_item_old_price).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.photography_main_package_item_old_price).setText("￥" + data.getStudioPrice());
            holder.getTextView(R.id.photography_main_package_item_old_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // Hidden for zero or negative prices so a recycled row does not keep the previous
            // package's old price.
            holder.getTextView(R.id.photography_main_package_item_old_price).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick(View view, MiniPhotoTripShootPackage data, int position) {
        Intent intent = new Intent(mContext, PhotographyTripShootPackageDetailActivity.class);
        // The whole package reaches the detail screen under the key tripShootPackage, so
        // MiniPhotoTripShootPackage must be Serializable or Parcelable.
        intent.putExtra("tripShootPackage", data);
        mContext.startActivity(intent);
    }
}
