/*
 * Binds MiniMallWork items into rounded cards in a RecyclerView and opens the work's detail screen
 * on click. Each card shows a cover, the name, the merchant's company name as author and a
 * category label. The label is visible only when showType, fixed at construction and false with
 * the two-argument constructor, is true. getStableId gives the item id to the base adapter.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.transform.CornerTransformation;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.mall.MallWorkDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.common.mini.domain.MiniMallWork;

import java.util.List;

public class MallWorkAdapter extends BaseRecyclerAdapter<MiniMallWork> {

    private boolean showType;

    public MallWorkAdapter(Context context, List<MiniMallWork> data) {
        this(context, data, false);
    }

    public MallWorkAdapter(Context context, List<MiniMallWork> data, boolean showType) {
        super(context, data);
        this.showType = showType;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.card_mall_work;
    }

    @Override
    public void bindItem(ItemViewHolder holder, MiniMallWork item, int position) {
        // The background is set on every bind, so each reused card gets the rounded background
        // again.
        holder.itemView.setBackgroundResource(R.drawable.card_bg_round);
        ImageView cover = holder.getImageView(R.id.cover);
        // The cover URL is the item's cover file URL with a fixed suffix appended.
        String coverUrl = item.getCoverFileUrl() + "-app.mall.work.jpg";
        // Center-crop first, then round only the top corners with a 4 dp radius converted to
        // pixels.
        GlideImageLoader.loadImageTransformed(context,coverUrl,cover
                ,new CenterCrop(),new CornerTransformation(DensityUtil.dipToPx(context, 4),0, CornerTransformation.CornerPosition.TOP));
        holder.getTextView(R.id.name).setText(item.getName());
        // With no merchant the author text is cleared, so a recycled card does not keep the
        // previous item's author.
        if(item.getMerchant()!= null) {
            holder.getTextView(R.id.author).setText(item.getMerchant().getComName());
        } else {
            holder.getTextView(R.id.author).setText("");
        }
        // 显示商家标签
        holder.getView(R.id.type).setVisibility(showType ? View.VISIBLE : View.GONE);
        ((MallMerchantTypeTextView) holder.getView(R.id.type)).setup(item.getCategory());
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniMallWork item, int position) {
        MallWorkDetailActivity.start(context, item);
    }

    @Override
    protected long getStableId(MiniMallWork item, int position) {
        // The item id serves as the stable id.
        return item.getId();
    }
}
