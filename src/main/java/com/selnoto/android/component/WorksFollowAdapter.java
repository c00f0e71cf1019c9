/*
 * Binds followed works into a selectable list on SelectableListAdapter, casting each item to
 * WorksFollow in every hook. Selection state drives a mask that is shown when selected and hidden
 * in the normal and unselected states. The follow type decides both the label shown on a row and
 * whether tapping opens a detail screen; only mallWorks opens one.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.model.WorksFollow;
import com.selnoto.android.ui.mall.MallWorkDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;

import java.util.List;

public class WorksFollowAdapter extends SelectableListAdapter {

    public WorksFollowAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_personal_follow_works;
    }

    @Override
    protected void bindNormalItem(ItemViewHolder itemViewHolder, Object item, int position) {
        hideSelectMask(itemViewHolder, (WorksFollow) item, position);
    }

    protected void hideSelectMask(ItemViewHolder holder, WorksFollow follow, int position) {
        // Normal and unselected binding both hide the mask, so a reused row shows it only when
        // selected.
        holder.getView(R.id.personal_follow_works_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void bindSelectedItem(ItemViewHolder itemViewHolder, Object item, int position) {
        showSelectMask(itemViewHolder, (WorksFollow) item, position);
    }

    protected void showSelectMask(ItemViewHolder holder, WorksFollow follow, int position) {
        holder.getView(R.id.personal_follow_works_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindUnselectedItem(ItemViewHolder itemViewHolder, Object item, int position) {
        resetSelectMask(itemViewHolder, (WorksFollow) item, position);
    }

    protected void resetSelectMask(ItemViewHolder holder, WorksFollow follow, int position) {
        holder.getView(R.id.personal_follow_works_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemSelected(ItemViewHolder itemViewHolder, Object item, int position) {
        // Runs on a live selection and shows the same mask that bindSelectedItem shows on
        // rebinding, so both paths agree.
        showSelectMaskAgain(itemViewHolder, (WorksFollow) item, position);
    }

    protected void showSelectMaskAgain(ItemViewHolder holder, WorksFollow follow, int position) {
        holder.getView(R.id.personal_follow_works_mask_on_select).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemDeselected(ItemViewHolder itemViewHolder, Object item, int position) {
        hideSelectMaskAgain(itemViewHolder, (WorksFollow) item, position);
    }

    protected void hideSelectMaskAgain(ItemViewHolder holder, WorksFollow follow, int position) {
        holder.getView(R.id.personal_follow_works_mask_on_select).setVisibility(View.GONE);
    }

    @Override
    protected void onItemClicked(ItemViewHolder itemViewHolder, Object item, int position) {
        openItemDetail(itemViewHolder, (WorksFollow) item, position);
    }

    protected void openItemDetail(ItemViewHolder holder, WorksFollow follow, int position) {
        // Only mallWorks follows open MallWorkDetailActivity; photoTeamWorks and any other type do
        // nothing on tap.
        switch (follow.getFollowType()) {
            case mallWorks:
                MallWorkDetailActivity.start(this.context, follow.getMallWork());
                break;

            default:
                break;
        }
    }

    @Override
    protected void bindItemExtras(ItemViewHolder itemViewHolder, Object item, int position) {
        bindItemView(itemViewHolder, (WorksFollow) item, position);
    }

    protected void bindItemView(ItemViewHolder holder, WorksFollow follow, int position) {
        TextView typeLabel = holder.getTextView(R.id.follow_works_type_label);
        MallMerchantTypeTextView mallMerchantTypeTextView = (MallMerchantTypeTextView) holder.getView(R.id.follow_mall_works_type_label);
        // photoTeamWorks shows the fixed text label and hides the merchant-type view, while
        // mallWorks does the reverse and sets that view from the service category. Any other type
        // leaves both views with whatever visibility they already had.
        switch (follow.getFollowType()) {
            case photoTeamWorks:
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("婚纱摄影");
                mallMerchantTypeTextView.setVisibility(View.GONE);
                break;

            case mallWorks:
                typeLabel.setVisibility(View.GONE);
                mallMerchantTypeTextView.setVisibility(View.VISIBLE);
                mallMerchantTypeTextView.setup(follow.getServiceCategory());
                break;

            default:
                break;
        }
        // These fields are set whatever the follow type, including types the switch ignores.
        holder.getStyledTextView(R.id.personal_follow_works_img).setImageUrl(follow.getCoverImage());
        holder.getTextView(R.id.personal_follow_works_name).setText(follow.getName());
        holder.getTextView(R.id.personal_follow_works_merchant_name).setText(follow.getWorksHolder());
    }
}
