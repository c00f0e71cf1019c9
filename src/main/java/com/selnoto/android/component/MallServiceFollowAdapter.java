/*
 * Binds followed mall services into a list with a selection mode built on SelectableListAdapter.
 * Each overridden hook casts its item to MiniMallFollow and hands it to a matching helper, so any
 * other element type fails with ClassCastException. The helpers toggle a mask view, shown for
 * selected items and hidden in the normal and unselected states. bindItemExtras fills the image,
 * title, prices and category label, and a click opens the service's detail screen.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.common.mini.domain.MiniMallFollow;
import com.selnoto.common.mini.domain.MiniMallService;

import java.util.List;

public class MallServiceFollowAdapter extends SelectableListAdapter {

    public MallServiceFollowAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_personal_follow_service;
    }

    @Override
    protected void bindNormalItem(ItemViewHolder itemViewHolder, Object item, int position) {
        hideSelectMask(itemViewHolder, (MiniMallFollow) item, position);
    }

    /**
     * Normal and unselected binding both hide the mask, so a reused row never keeps a mask from an
     * earlier selection.
     */
    protected void hideSelectMask(ItemViewHolder holder, MiniMallFollow follow, int position) {
        holder.getView(R.id.personal_follow_service_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void bindSelectedItem(ItemViewHolder itemViewHolder, Object item, int position) {
        showSelectMask(itemViewHolder, (MiniMallFollow) item, position);
    }

    protected void showSelectMask(ItemViewHolder holder, MiniMallFollow follow, int position) {
        holder.getView(R.id.personal_follow_service_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindUnselectedItem(ItemViewHolder itemViewHolder, Object item, int position) {
        resetSelectMask(itemViewHolder, (MiniMallFollow) item, position);
    }

    protected void resetSelectMask(ItemViewHolder holder, MiniMallFollow follow, int position) {
        holder.getView(R.id.personal_follow_service_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemSelected(ItemViewHolder itemViewHolder, Object item, int position) {
        showSelectMaskAgain(itemViewHolder, (MiniMallFollow) item, position);
    }

    protected void showSelectMaskAgain(ItemViewHolder holder, MiniMallFollow follow, int position) {
        holder.getView(R.id.personal_follow_service_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemDeselected(ItemViewHolder itemViewHolder, Object item, int position) {
        hideSelectMaskAgain(itemViewHolder, (MiniMallFollow) item, position);
    }

    protected void hideSelectMaskAgain(ItemViewHolder holder, MiniMallFollow follow, int position) {
        holder.getView(R.id.personal_follow_service_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemClicked(ItemViewHolder itemViewHolder, Object item, int position) {
        openItemDetail(itemViewHolder, (MiniMallFollow) item, position);
    }

    protected void openItemDetail(ItemViewHolder holder, MiniMallFollow follow, int position) {
        // The MiniMallService goes in as the mallService extra, which putExtra accepts only as a
        // Serializable or Parcelable.
        Intent intent = new Intent(this.context, MallServiceDetailActivity.class);
        intent.putExtra("mallService", follow.getMallService());
        this.context.startActivity(intent);
    }

    @Override
    protected void bindItemExtras(ItemViewHolder itemViewHolder, Object value, int position) {
        bindItemView(itemViewHolder, (MiniMallFollow) value, position);
    }

    /**
     * getMallService must be non-null here, since its cover, name and both prices are all read.
     */
    protected void bindItemView(ItemViewHolder holder, MiniMallFollow follow, int position) {
        MiniMallService serviceValue = follow.getMallService();
        // The suffix is appended directly to the cover URL, so a cover of cover.jpg is requested
        // as cover.jpg-app.mall.service.jpg.
        holder.getStyledTextView(R.id.personal_follow_service_img).setImageUrl(serviceValue.getCoverImageUrl() + "-app.mall.service.jpg");
        holder.setText(R.id.personal_follow_service_title, serviceValue.getName());
        // Both prices are the currency_unit string followed by the raw value, so a price of 199
        // shows as that unit then 199, with no space.
        holder.setText(R.id.personal_follow_service_price, this.context.getString(R.string.currency_unit) + serviceValue.getPrice());
        holder.setText(R.id.personal_follow_service_origin_price, this.context.getString(R.string.currency_unit) + serviceValue.getOriginPrice());
        // Flag 16 is Paint.STRIKE_THRU_TEXT_FLAG; it is added to the other paint flags on this view
        // rather than replacing them.
        holder.getTextView(R.id.personal_follow_service_origin_price).getPaint().setFlags(holder.getTextView(R.id.personal_follow_service_origin_price).getPaint().getFlags() | 16);
        ((MallMerchantTypeTextView) holder.getView(R.id.follow_mall_service_type_label)).setup(follow.getCategory());
    }
}
