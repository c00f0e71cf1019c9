/*
 * Binds photo packages to one item layout showing cover, name, price, buyer count and a
 * struck-through studio price, and opens the package detail screen on tap.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyPackageDetailActivity;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

import java.util.List;

public class PhotographyPackageRecyclerAdapter extends AutoRecyclerAdapter<MiniPhotoPackage> {
    private Context mContext;

    public PhotographyPackageRecyclerAdapter(Context context, List<MiniPhotoPackage> list) {
        super(context, list);
        // Kept to start the detail activity from onItemClick.
        mContext = context;
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.activity_photography_main_package_item;
    }

    @Override
    public void onBindView(AutoViewHolder holder, MiniPhotoPackage data, int position) {
        holder.getDraweeView(R.id.photography_main_package_item_image).setImageUrl(data.getCoverImageFileName());
        holder.getTextView(R.id.photography_main_package_item_name).setText(data.getName());
        holder.getTextView(R.id.photography_main_package_item_price).setText("￥" + data.getPrice());
        // The count is followed by a fixed label, so 12 becomes "12 人购买".
        holder.getTextView(R.id.photography_main_package_item_choice).setText(data.getOrderCount() + " 人购买");
        holder.getTextView(R.id.photography_main_package_item_old_price).setText("￥" + data.getStudioPrice());
        // setFlags replaces every paint flag, so anti-aliasing is passed along with the
        // strike-through.
        holder.getTextView(R.id.photography_main_package_item_old_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onItemClick(View view, MiniPhotoPackage data, int position) {
        Intent intent = new Intent(mContext, PhotographyPackageDetailActivity.class);
        // The whole package reaches the detail screen under the key photoPackage, so
        // MiniPhotoPackage must be Serializable or Parcelable.
        intent.putExtra("photoPackage", data);
        mContext.startActivity(intent);
    }
}
