/*
 * Binds MiniMallService items into rounded cards in a RecyclerView and opens the service's detail
 * screen on click. bindItem fills one card with cover, name, merchant, current and struck-through
 * original price, and category label. showType is fixed at construction and false with the
 * two-argument constructor; it decides whether that label is visible. getStableId hands the item
 * id to the base adapter.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.transform.CornerTransformation;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.common.mini.domain.MiniMallService;

import java.util.List;

public class MallServiceAdapter extends BaseRecyclerAdapter<MiniMallService> {

    /**
     * Set only in the constructor; false hides the category label on every card.
     */
    private boolean showType;

    public MallServiceAdapter(Context context, List<MiniMallService> data) {
        this(context, data, false);
    }

    public MallServiceAdapter(Context context, List<MiniMallService> data, boolean showType) {
        super(context, data);
        this.showType = showType;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.card_mall_service;
    }

    @Override
    public void bindItem(ItemViewHolder holder, MiniMallService item, int position) {
        // 更新背景
        holder.itemView.setBackgroundResource(R.drawable.card_bg_round);
        ImageView cover = holder.getImageView(R.id.cover);
        // The cover URL is the item's cover image URL with a fixed suffix appended.
        String coverUrl = item.getCoverImageUrl() + "-app.mall.service.jpg";
        // The image is center-cropped, then only its top corners are rounded with a 4 dp radius
        // converted to pixels for the device.
        GlideImageLoader.loadImageTransformed(this.context,coverUrl,cover
                ,new CenterCrop(),new CornerTransformation(DensityUtil.dipToPx(context, 4),0, CornerTransformation.CornerPosition.TOP));
        holder.getTextView(R.id.name).setText(item.getName());
        // A null merchant writes an empty name, so a reused card does not keep the previous item's
        // merchant.
        holder.getTextView(R.id.merchant_name).setText(item.getMerchant() == null ? "" : item.getMerchant().getComName());
        holder.getTextView(R.id.price).setText("￥" + item.getPrice());
        holder.getTextView(R.id.original_price).setText("￥" + item.getOriginPrice());
        // setFlags replaces all paint flags, so anti-aliasing is passed together with the
        // strike-through to keep the text smooth.
        holder.getTextView(R.id.original_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The label is still set up from the category even when hidden.
        holder.getView(R.id.type).setVisibility(showType ? View.VISIBLE : View.GONE);
        ((MallMerchantTypeTextView)holder.getView(R.id.type)).setup(item.getServiceCategory());
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniMallService item, int position) {
        MallServiceDetailActivity.start(context, item);
    }

    @Override
    protected long getStableId(MiniMallService item, int position) {
        // The item id is used as the stable id.
        return item.getId();
    }
}
