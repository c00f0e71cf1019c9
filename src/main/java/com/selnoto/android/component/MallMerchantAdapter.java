/*
 * Binds merchant records into recycler rows that use the card_mall_merchant layout for every view
 * type, showing a logo, name and three counters, and opens the merchant detail screen when a row
 * is tapped.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.widget.ImageView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniMerchant;

import java.util.List;

public class MallMerchantAdapter extends BaseRecyclerAdapter<MiniMerchant> {

    public MallMerchantAdapter(Context context, List<MiniMerchant> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.card_mall_merchant;
    }

    @Override
    public void bindItem(ItemViewHolder holder, MiniMerchant merchant, int position) {
        ImageView ivAvatar = holder.getImageView(R.id.avatar);
        // The logo URL first goes through ImageUtil.stripSuffix, then a fixed variant suffix is
        // appended before loading, so a different image size would need a different appended
        // suffix.
        String url = ImageUtil.stripSuffix(merchant.getLogoFileUrl());
        url = url + "-app.f.jpg";
        GlideImageLoader.loadImage(context, url, ivAvatar);
        holder.getTextView(R.id.name).setText(merchant.getComName());
        // Each counter is shown as a fixed label, a space and the raw number; for example, a
        // collection number of 12 shows the label followed by " 12".
        holder.getTextView(R.id.count_collect).setText("喜欢 " + merchant.getCollectionNumber());
        holder.getTextView(R.id.count_work).setText("作品 " + merchant.getWorkNumber());
        holder.getTextView(R.id.count_service).setText("套餐 " + merchant.getServiceNumber());
    }

    @Override
    protected long getStableId(MiniMerchant model, int position) {
        // The stable id comes from the merchant id, not from the position, so a row keeps its id
        // when items move.
        return model.getId();
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniMerchant merchant, int position) {
        MallMerchantDetailActivity.start(context, merchant);
    }


}
