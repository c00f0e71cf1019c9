/*
 * List adapter for the merchants the user follows, covering mall merchants, hotels and photo
 * teams. The SelectableListAdapter base decides from its mode and the selection which bind hook
 * runs, and this class gives each hook its styling. Normal mode hides the check icon and indents
 * the info block. Select mode shows a check icon, widens the block and tints selected rows.
 * bindMerchantInfo fills the type label and two counters from whichever object the follow type
 * points to, and a click in normal mode opens that object's detail screen.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.model.MerchantFollow;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;

import java.util.List;

public class MerchantFollowAdapter extends SelectableListAdapter<MerchantFollow> {

    public MerchantFollowAdapter(Context context, List<MerchantFollow> items, int mode) {
        super(context, items, mode);
    }

    /**
     * Each base-class hook forwards to a protected method below with the same arguments.
     */
    @Override
    protected void bindNormalItem(ItemViewHolder holder, MerchantFollow item, int position) {
        this.layoutNormalItem(holder, item, position);
    }

    @Override
    protected void bindSelectedItem(ItemViewHolder holder, MerchantFollow item, int position) {
        this.layoutSelectedItem(holder, item, position);
    }

    @Override
    protected void bindUnselectedItem(ItemViewHolder holder, MerchantFollow item, int position) {
        this.layoutDeselectedItem(holder, item, position);
    }

    @Override
    protected void onItemSelected(ItemViewHolder holder, MerchantFollow item, int position) {
        this.applySelectedStyle(holder, item, position);
    }

    @Override
    protected void onItemDeselected(ItemViewHolder holder, MerchantFollow item, int position) {
        this.applyDeselectedStyle(holder, item, position);
    }

    @Override
    protected void onItemClicked(ItemViewHolder holder, MerchantFollow item, int position) {
        this.openMerchantDetail(holder, item, position);
    }

    @Override
    protected void bindItemExtras(ItemViewHolder holder, MerchantFollow item, int position) {
        this.bindMerchantInfo(holder, item, position);
    }

    /**
     * Normal mode: no check icon, 20 dp side margins on the info block and no gap after the type
     * labels.
     */
    protected void layoutNormalItem(ItemViewHolder holder, MerchantFollow item, int position) {
        holder.getView(R.id.check_icon).setVisibility(View.GONE);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.getView(R.id.merchant_info_wrapper).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_bottom_border_grey));
        this.applyWrapperMargin(holder, 20);
        this.applyTagMargin(holder, 0);
    }

    /**
     * Select mode, chosen row: side margins drop to 0, the type labels get 4 dp on the right, and
     * the row and the block take the selected tint with a checked icon.
     */
    protected void layoutSelectedItem(ItemViewHolder holder, MerchantFollow item, int position) {
        this.applyWrapperMargin(holder, 0);
        this.applyTagMargin(holder, 4);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        holder.getView(R.id.merchant_info_wrapper).setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        ImageView checkView = (ImageView) holder.getView(R.id.check_icon);
        checkView.setVisibility(View.VISIBLE);
        checkView.setImageResource(R.drawable.btn_multiselect_on);
    }

    /**
     * Select mode, unchosen row: same margins as a selected row, but a white background, the
     * grey-bordered block and an unchecked icon.
     */
    protected void layoutDeselectedItem(ItemViewHolder holder, MerchantFollow item, int position) {
        this.applyWrapperMargin(holder, 0);
        this.applyTagMargin(holder, 4);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.getView(R.id.merchant_info_wrapper).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_bottom_border_grey));
        ImageView checkView = (ImageView) holder.getView(R.id.check_icon);
        checkView.setVisibility(View.VISIBLE);
        checkView.setImageResource(R.drawable.btn_multiselect_off);
    }

    /**
     * Runs on a click, after the row is already laid out for select mode, so only colours and the
     * icon change and the margins stay as they are.
     */
    protected void applySelectedStyle(ItemViewHolder holder, MerchantFollow item, int position) {
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        holder.getView(R.id.merchant_info_wrapper).setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        holder.getImageView(R.id.check_icon).setImageResource(R.drawable.btn_multiselect_on);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
    }

    /**
     * Undoes applySelectedStyle on a click by restoring white, the bordered block drawable and the
     * unchecked icon.
     */
    protected void applyDeselectedStyle(ItemViewHolder holder, MerchantFollow item, int position) {
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.getView(R.id.merchant_info_wrapper).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_bottom_border_grey));
        holder.getImageView(R.id.check_icon).setImageResource(R.drawable.btn_multiselect_off);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Only reached in normal mode. Mall and hotel open their screens through an Intent extra, a
     * photo team uses the screen's own start method, and any other follow type does nothing.
     */
    protected void openMerchantDetail(ItemViewHolder holder, MerchantFollow item, int position) {
        switch (item.getFollowType()) {
            case mall:
                Intent intent = new Intent(this.context, MallMerchantDetailActivity.class);
                intent.putExtra("merchant", item.getMerchant());
                context.startActivity(intent);
                break;

            case hotel:
                intent = new Intent(this.context, HotelDetailActivity.class);
                intent.putExtra("hotel", item.getHotel());
                context.startActivity(intent);
                break;

            case photoTeam:
                PhotographyTeamDetailActivity.start(this.context, item.getPhotoTeam(), true);
                break;
        }
    }

    /**
     * The image and name come from the follow itself; the two counters and labels come from the
     * merchant, hotel or photo team object matching the follow type.
     */
    protected void bindMerchantInfo(ItemViewHolder holder, MerchantFollow item, int position) {
        holder.getStyledLabelView(R.id.merchant_img).setImageUrl(item.getCoverImage());
        holder.getTextView(R.id.merchant_name).setText(item.getName());

        TextView dataTag1 = holder.getTextView(R.id.merchant_follow_data_1_text);
        TextView dataTag2 = holder.getTextView(R.id.merchant_follow_data_2_text);
        TextView dataView1 = holder.getTextView(R.id.merchant_follow_data_1);
        TextView dataView2 = holder.getTextView(R.id.merchant_follow_data_2);
        TextView typeView = holder.getTextView(R.id.follow_merchant_type_label);
        MallMerchantTypeTextView mallTypeView = (MallMerchantTypeTextView) holder.getView(R.id.follow_mall_merchant_type_label);

        switch (item.getFollowType()) {
            // Mall merchants use the dedicated type view set up from the merchant, and the plain
            // type label is hidden.
            case mall:
                typeView.setVisibility(View.GONE);
                mallTypeView.setVisibility(View.VISIBLE);
                mallTypeView.setup(item.getMerchant());
                dataTag1.setText("作品数");
                dataTag2.setText("套餐数");
                dataView1.setText(item.getMerchant().getWorkNumber() + "");
                dataView2.setText(item.getMerchant().getServiceNumber() + "");
                break;

            // Hotels and photo teams share the plain type label and differ only in its text and
            // background drawable.
            case hotel:
                typeView.setVisibility(View.VISIBLE);
                mallTypeView.setVisibility(View.GONE);
                typeView.setText("婚宴酒店");
                typeView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_cyan));
                dataTag1.setText("收藏数");
                dataTag2.setText("评价数");
                dataView1.setText(item.getHotel().getFollowCount() + "");
                dataView2.setText(item.getHotel().getCommentCount() + "");
                break;

            case photoTeam:
                typeView.setVisibility(View.VISIBLE);
                mallTypeView.setVisibility(View.GONE);
                typeView.setText("婚纱摄影");
                typeView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_blue));
                dataTag1.setText("作品数");
                dataTag2.setText("好评数");
                dataView1.setText(item.getPhotoTeam().getWorksCount() + "");
                dataView2.setText(item.getPhotoTeam().getGoodCommentCount() + "");
        }
    }

    /**
     * Every row uses one layout whatever the view type.
     */
    @Override
    public int getLayoutId(int type) {
        return R.layout.item_personal_follow_merchant;
    }

    /**
     * Changes the wrapper's existing LayoutParams in place after converting dp to pixels; the cast
     * requires the wrapper's parent to be a LinearLayout.
     */
    private void applyWrapperMargin(ItemViewHolder holder, int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getView(R.id.merchant_info_wrapper).getLayoutParams();
        params.leftMargin = DensityUtil.dpToPx(context, margin);
        params.rightMargin = DensityUtil.dpToPx(context, margin);
    }

    /**
     * Gives both type labels the same right margin, so spacing stays the same whichever of the two
     * is visible.
     */
    private void applyTagMargin(ItemViewHolder holder, int margin) {
        LinearLayout.LayoutParams typeParams = (LinearLayout.LayoutParams) holder.getTextView(R.id.follow_merchant_type_label).getLayoutParams();
        LinearLayout.LayoutParams mallTypeParams = (LinearLayout.LayoutParams) holder.getView(R.id.follow_mall_merchant_type_label).getLayoutParams();
        typeParams.rightMargin = DensityUtil.dpToPx(context, margin);
        mallTypeParams.rightMargin = DensityUtil.dpToPx(context, margin);
    }

}
