/*
 * Lists followed mall services; selection is shown only by making a mask view visible or gone, and
 * a tap in normal mode opens the service detail screen. bindDataToView fills image, title, current
 * price and a struck-through original price, then sets up the category label from the follow's
 * category.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import com.dalnelix.lib.component.AutoViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.common.mini.domain.MiniMallFollow;
import com.selnoto.common.mini.domain.MiniMallService;

import java.util.List;

public class FollowServiceRecyclerAdapter extends EditableRecyclerAdapter<MiniMallFollow> {

    public FollowServiceRecyclerAdapter(Context context, List<MiniMallFollow> dataList, int modeStatus) {
        super(context, dataList, modeStatus);
    }

    @Override
    protected void styleInNormalMode(AutoViewHolder viewHolder, MiniMallFollow data, int position) {
        viewHolder.get(R.id.personal_follow_service_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void styleOnSelect(AutoViewHolder viewHolder, MiniMallFollow data, int position) {
        viewHolder.get(R.id.personal_follow_service_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void styleOnUnselect(AutoViewHolder viewHolder, MiniMallFollow data, int position) {
        viewHolder.get(R.id.personal_follow_service_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemSelect(View itemView, MiniMallFollow data, int position) {
        itemView.findViewById(R.id.personal_follow_service_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemUnselect(View itemView, MiniMallFollow data, int position) {
        itemView.findViewById(R.id.personal_follow_service_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemNormallyClick(View itemView, MiniMallFollow data, int position) {
        Intent intent = new Intent(context, MallServiceDetailActivity.class);
        intent.putExtra("mallService", data.getMallService());
        context.startActivity(intent);
    }

    @Override
    protected void bindDataToView(AutoViewHolder viewHolder, MiniMallFollow data, int position) {
        MiniMallService mallService = data.getMallService();
        // The fixed suffix is appended to the cover URL exactly as returned, with no check on the
        // base URL.
        viewHolder.getDraweeView(R.id.personal_follow_service_img).setImageUrl(mallService.getCoverImageUrl()+"-app.mall.service.jpg");
        viewHolder.setTextView(R.id.personal_follow_service_title, mallService.getName());
        // Both prices are built by string concatenation, so each price appears in its default
        // string form directly after the currency unit string.
        viewHolder.setTextView(R.id.personal_follow_service_price, context.getString(R.string.currency_unit) + mallService.getPrice());
        viewHolder.setTextView(R.id.personal_follow_service_origin_price, context.getString(R.string.currency_unit) + mallService.getOriginPrice());
        // The strike-through flag is added to the flags already on this paint, so the other flags
        // on this paint are kept.
        Paint originPricePaint = viewHolder.getTextView(R.id.personal_follow_service_origin_price).getPaint();
        // OR-ing is idempotent, so rebinding a recycled holder many times leaves the
        // strike-through set only once.
        originPricePaint.setFlags(originPricePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((MallMerchantTypeTextView) viewHolder.get(R.id.follow_mall_service_type_label)).setup(data.getCategory());
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_personal_follow_service;
    }
}
