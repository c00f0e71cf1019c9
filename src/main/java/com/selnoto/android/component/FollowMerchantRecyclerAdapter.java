/*
 * Renders followed merchants of three kinds, mall merchants, hotels and photography teams, as rows
 * that can be shown normally, selected or unselected, and opens the matching detail screen when a
 * row is tapped in normal mode. The style methods set the margins, backgrounds and check icon for
 * each state on a bound holder, while the onItemSelect and onItemUnselect hooks change only
 * colours and the icon image on a bare item view. bindDataToView switches on the follow type to
 * choose which label view shows and which two counts are filled in. The two private helpers
 * rewrite the margins on the existing layout params.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.component.AutoViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.model.MerchantFollow;
import com.selnoto.android.widget.MallMerchantTypeTextView;

import java.util.List;

/**
 * Every per-type branch below switches on getFollowType with cases for mall, hotel and photoTeam
 * only, so a row of any other type gets no label, counts or click action.
 */
public class FollowMerchantRecyclerAdapter extends EditableRecyclerAdapter<MerchantFollow> {

    public FollowMerchantRecyclerAdapter(Context context, List<MerchantFollow> dataList, int modeStatus) {
        super(context, dataList, modeStatus);
    }

    @Override
    protected void styleInNormalMode(AutoViewHolder viewHolder, MerchantFollow data, int position) {
        viewHolder.get(R.id.check_icon).setVisibility(View.GONE);
        resetLayoutMargin(viewHolder, 20);
        resetLabelMargin(viewHolder, 0);
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.get(R.id.merchant_info_wrapper).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_bottom_border_grey));
    }

    /**
     * The wrapper gets the same highlight colour as the item view; with only the item coloured,
     * the wrapper's white bordered background would cover most of the highlight.
     */
    @Override
    protected void styleOnSelect(AutoViewHolder viewHolder, MerchantFollow data, int position) {
        resetLayoutMargin(viewHolder, 0);
        resetLabelMargin(viewHolder, 4);
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        viewHolder.get(R.id.merchant_info_wrapper).setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        ImageView imageView = (ImageView) viewHolder.get(R.id.check_icon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.btn_multiselect_on);
    }

    /**
     * Margins match styleOnSelect exactly (0dp wrapper, 4dp labels), so toggling between selected
     * and unselected changes only colours and the icon and never shifts the layout.
     */
    @Override
    protected void styleOnUnselect(AutoViewHolder viewHolder, MerchantFollow data, int position) {
        resetLayoutMargin(viewHolder, 0);
        resetLabelMargin(viewHolder, 4);
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.get(R.id.merchant_info_wrapper).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_bottom_border_grey));
        ImageView imageView = (ImageView) viewHolder.get(R.id.check_icon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.btn_multiselect_off);
    }

    @Override
    protected void onItemSelect(View itemView, MerchantFollow data, int position) {
        itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        itemView.findViewById(R.id.merchant_info_wrapper).setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
        ImageView imageView = (ImageView) itemView.findViewById(R.id.check_icon);
        imageView.setImageResource(R.drawable.btn_multiselect_on);
        itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_follow_merchant_item_bg_on_select));
    }

    @Override
    protected void onItemUnselect(View itemView, MerchantFollow data, int position) {
        itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        itemView.findViewById(R.id.merchant_info_wrapper).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_bottom_border_grey));
        ImageView imageView = (ImageView) itemView.findViewById(R.id.check_icon);
        imageView.setImageResource(R.drawable.btn_multiselect_off);
        itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    @Override
    protected void onItemNormallyClick(View itemView, MerchantFollow data, int position) {
        switch (data.getFollowType()) {
            case mall:
                Intent merchantDetailIntent = new Intent(context, MallMerchantDetailActivity.class);
                merchantDetailIntent.putExtra("merchant", data.getMerchant());
                context.startActivity(merchantDetailIntent);
                break;
            case hotel:
                Intent hotelDetailIntent = new Intent(context, HotelDetailActivity.class);
                hotelDetailIntent.putExtra("hotel",data.getHotel());
                context.startActivity(hotelDetailIntent);
                break;
            case photoTeam:
                Intent photoTeamDetailIntent = new Intent(context, PhotographyTeamDetailActivity.class);
                photoTeamDetailIntent.putExtra("photoTeam",data.getPhotoTeam());
                context.startActivity(photoTeamDetailIntent);
                break;
        }
    }

    @Override
    protected void bindDataToView(AutoViewHolder viewHolder, MerchantFollow data, int position) {
        // Cover image and name are set for every row before the switch, whatever the follow type.
        viewHolder.getDraweeView(R.id.merchant_img).setImageUrl(data.getCoverImage());
        viewHolder.getTextView(R.id.merchant_name).setText(data.getName());
        TextView dataText1 = viewHolder.getTextView(R.id.merchant_follow_data_1_text);
        TextView dataText2 = viewHolder.getTextView(R.id.merchant_follow_data_2_text);
        TextView data1 = viewHolder.getTextView(R.id.merchant_follow_data_1);
        TextView data2 = viewHolder.getTextView(R.id.merchant_follow_data_2);
        TextView normalLabel = viewHolder.getTextView(R.id.follow_merchant_type_label);
        MallMerchantTypeTextView mallLabel = (MallMerchantTypeTextView)viewHolder.get(R.id.follow_mall_merchant_type_label);

        // Each branch sets the visibility of both label views, so a recycled row that last showed
        // the other kind of label does not keep it. Mall rows use the merchant-type label set up
        // from the merchant; hotel and photography rows use the plain label with a fixed caption
        // and a cyan or blue background. The two captions and counts also differ by type: mall
        // rows show work and service counts, hotels follow and comment counts, photography teams
        // works and good-comment counts.
        switch (data.getFollowType()) {
            case mall:
                normalLabel.setVisibility(View.GONE);
                mallLabel.setVisibility(View.VISIBLE);
                mallLabel.setup(data.getMerchant());
                dataText1.setText("作品数");
                dataText2.setText("服务数");
                // Concatenating with an empty string turns the count into its text form, so a work
                // number of 12 is shown as "12".
                data1.setText(""+data.getMerchant().getWorkNumber());
                data2.setText(""+data.getMerchant().getServiceNumber());
                break;
            case hotel:
                normalLabel.setVisibility(View.VISIBLE);
                mallLabel.setVisibility(View.GONE);
                normalLabel.setText("婚宴酒店");
                normalLabel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_cyan));
                dataText1.setText("收藏数");
                dataText2.setText("评价数");
                data1.setText(""+data.getHotel().getFollowCount());
                data2.setText(""+data.getHotel().getCommentCount());
                break;
            case photoTeam:
                normalLabel.setVisibility(View.VISIBLE);
                mallLabel.setVisibility(View.GONE);
                normalLabel.setText("婚纱摄影");
                normalLabel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_blue));
                dataText1.setText("作品数");
                dataText2.setText("好评数");
                data1.setText("" + data.getPhotoTeam().getWorksCount());
                data2.setText("" + data.getPhotoTeam().getGoodCommentCount());
                break;
        }
    }

    /**
     * All rows share one layout, so viewType is ignored.
     */
    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_personal_follow_merchant;
    }

    /**
     * Converts the dp value to pixels and writes it to both side margins of the info wrapper; the
     * cast requires the wrapper's parent to be a LinearLayout, otherwise a ClassCastException is
     * thrown.
     */
    private void resetLayoutMargin(AutoViewHolder viewHolder, int dp) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.get(R.id.merchant_info_wrapper).getLayoutParams();
        layoutParams.leftMargin = DensityUtil.dip2px(context, dp);
        layoutParams.rightMargin = DensityUtil.dip2px(context, dp);
    }

    /**
     * Both label views get the same right margin whichever one is visible, so a row that switches
     * label type on rebind keeps consistent spacing.
     */
    private void resetLabelMargin(AutoViewHolder viewHolder, int rightMargin) {
        LinearLayout.LayoutParams normalLabelParams = (LinearLayout.LayoutParams)viewHolder.getTextView(R.id.follow_merchant_type_label).getLayoutParams();
        LinearLayout.LayoutParams mallLabelParams = (LinearLayout.LayoutParams)viewHolder.get(R.id.follow_mall_merchant_type_label).getLayoutParams();
        normalLabelParams.rightMargin = DensityUtil.dip2px(context, rightMargin);
        mallLabelParams.rightMargin = DensityUtil.dip2px(context, rightMargin);
    }
}
