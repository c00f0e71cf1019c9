/*
 * Binds hotel search results to rows of a recycler list and opens the hotel detail page when a row
 * is tapped.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireno.R;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.common.mini.domain.MiniHotel;

import java.util.List;

/**
 * 酒店列表适配器
 */
public class HotelHotelRecyclerAdapter extends AutoRecyclerAdapter<MiniHotel> {

    public HotelHotelRecyclerAdapter(Context context, List<MiniHotel> dataList) {
        super(context, dataList);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        // Every row uses one layout, whatever the view type.
        return R.layout.hotel_search_result_temp;
    }

    @Override
    public void onBindView(AutoViewHolder holder, MiniHotel data, int position) {

        if (data.getFirstImage() != null) {
            // The suffix is appended to the image URL. With no first image the view is cleared,
            // so a recycled row does not keep an earlier picture.
            ImageLoader.getInstance().displayImage(data.getFirstImage().getUrl() + "-app.c.jpg", (ImageView) holder.get(R.id.search_temp_pic));
        } else {
            ImageView pic = (ImageView) holder.get(R.id.search_temp_pic);
            ImageLoader.getInstance().cancelDisplayTask(pic);
            pic.setImageDrawable(null);
        }
        // Price and table range are joined as text: price 3000 gives "￥3000/桌起", and a table range
        // of 10 to 30 gives "10-30桌".
        holder.setTextView(R.id.search_temp_name, data.getName());
        holder.setTextView(R.id.search_temp_price, "￥" + data.getMinPricePerTable() + "/桌起");
        holder.setTextView(R.id.search_temp_table, data.getMinTableCount() +"-"+ data.getMaxTableCount() + "桌");
        holder.setTextView(R.id.search_temp_comment, "评价(" + data.getCommentCount() + ")");
    }

    @Override
    protected void onItemClick(View view, MiniHotel data, int position) {
        // The tapped hotel goes to the detail page as the "hotel" extra, which compiles only
        // because MiniHotel is Serializable or Parcelable.
        Intent intent = new Intent(context, HotelDetailActivity.class);
        intent.putExtra("hotel", data);
        context.startActivity(intent);
    }
}
