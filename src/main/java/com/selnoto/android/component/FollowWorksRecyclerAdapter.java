/*
 * Shows followed works of two kinds, photography team works and mall works, in a grid with a mask
 * view marking selected items. bindDataToView sets side margins from the position's parity,
 * chooses one of two label views by follow type, then fills image, name and holder name. A tap in
 * normal mode opens the detail screen for the work's kind; other follow types get no label change
 * and no click action.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.component.AutoViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.ui.mall.MallWorkDetailActivity;
import com.selnoto.android.activity.photography.PhotographyWorkDetailActivity;
import com.selnoto.android.model.WorksFollow;
import com.selnoto.android.widget.MallMerchantTypeTextView;

import java.util.List;

public class FollowWorksRecyclerAdapter extends EditableRecyclerAdapter<WorksFollow> {

    public FollowWorksRecyclerAdapter(Context context, List<WorksFollow> dataList, int modeStatus) {
        super(context, dataList, modeStatus);
    }

    @Override
    protected void styleInNormalMode(AutoViewHolder viewHolder, WorksFollow data, int position) {
        viewHolder.get(R.id.personal_follow_works_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void styleOnSelect(AutoViewHolder viewHolder, WorksFollow data, int position) {
        viewHolder.get(R.id.personal_follow_works_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void styleOnUnselect(AutoViewHolder viewHolder, WorksFollow data, int position) {
        viewHolder.get(R.id.personal_follow_works_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemSelect(View itemView, WorksFollow data, int position) {
        itemView.findViewById(R.id.personal_follow_works_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemUnselect(View itemView, WorksFollow data, int position) {
        itemView.findViewById(R.id.personal_follow_works_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemNormallyClick(View itemView, WorksFollow data, int position) {
        switch (data.getFollowType()) {
            case photoTeamWorks:
                Intent intent = new Intent(context,PhotographyWorkDetailActivity.class);
                intent.putExtra("photoWork",data.getPhotoWorks());
                context.startActivity(intent);
                break;
            case mallWorks:
                MallWorkDetailActivity.start(context, data.getMallWork());
                break;
        }
    }

    @Override
    protected void bindDataToView(AutoViewHolder viewHolder, WorksFollow data, int position) {
        // The cast holds only when the wrapper is the item's root view laid out by a
        // GridLayoutManager; any other parent throws a ClassCastException.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams)viewHolder.get(R.id.personal_follow_works_info_wrapper).getLayoutParams();
        // Parity picks the margins: position 4 gets 10dp left and 3dp right, and position 5 gets
        // 3dp left and 10dp right. When items alternate between two columns, this puts the wider
        // gap on the outer edges.
        if (position % 2 == 0) {
            layoutParams.leftMargin = DensityUtil.dip2px(context, 10);
            layoutParams.rightMargin = DensityUtil.dip2px(context, 3);
        } else {
            layoutParams.leftMargin = DensityUtil.dip2px(context, 3);
            layoutParams.rightMargin = DensityUtil.dip2px(context, 10);
        }
        TextView normalLabel = viewHolder.getTextView(R.id.follow_works_type_label);
        MallMerchantTypeTextView mallLabel = (MallMerchantTypeTextView)viewHolder.get(R.id.follow_mall_works_type_label);
        // Both label views get their visibility set in each case, so a recycled cell that last
        // showed the other kind of label does not keep it.
        switch (data.getFollowType()) {
            case photoTeamWorks:
                normalLabel.setVisibility(View.VISIBLE);
                normalLabel.setText("婚纱摄影");
                mallLabel.setVisibility(View.GONE);
                break;
            case mallWorks:
                normalLabel.setVisibility(View.GONE);
                mallLabel.setVisibility(View.VISIBLE);
                mallLabel.setup(data.getServiceCategory());
                break;
        }
        // Image, name and holder name are filled for every follow type after the label switch.
        viewHolder.getDraweeView(R.id.personal_follow_works_img).setImageUrl(data.getCoverImage());
        viewHolder.getTextView(R.id.personal_follow_works_name).setText(data.getName());
        viewHolder.getTextView(R.id.personal_follow_works_merchant_name).setText(data.getWorksHolder());
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_personal_follow_works;
    }
}
