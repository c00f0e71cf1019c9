/*
 * A ListView-style adapter that shows MiniHotel entries as rows with a cover image, name, table
 * range, starting price and district. Tapping a row opens HotelDetailActivity for that hotel.
 * getView reuses rows through a Holder kept in the view tag. It uses the inherited isAllowRefresh
 * flag and the mLoadList of positions to decide when to reload the cover image.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.NetworkImageView;
import com.selnoto.common.mini.domain.MiniHotel;

import java.util.List;

public class HomeShoppingHotelAdapter extends ControlLoadAdapter {

    private Context mContext;
    private List<MiniHotel> mDataList;

    public HomeShoppingHotelAdapter(Context context, List<MiniHotel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Nothing is looked up here, because getView reads mDataList directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View position_v, ViewGroup parent) {
        final Holder holder;
        if (position_v == null) {
            holder = new Holder();
            // Inflating with a null parent discards the root's layout params from the XML, so the
            // row takes the list's default params.
            position_v = LayoutInflater.from(mContext).inflate(R.layout.home_shopping_hotel_item, null);

            holder.coverIV = (NetworkImageView) position_v.findViewById(R.id.home_shopping_hotel_item_image);
            holder.nameTV = (TextView) position_v.findViewById(R.id.home_shopping_hotel_item_name);
            holder.tableCountTV = (TextView) position_v.findViewById(R.id.home_shopping_hotel_item_table_count);
            holder.tablePriceTV = (TextView) position_v.findViewById(R.id.home_shopping_hotel_item_table_price);
            holder.localTV = (TextView) position_v.findViewById(R.id.home_shopping_hotel_item_local);

            position_v.setTag(holder);
        } else
            holder = (Holder) position_v.getTag();

        final MiniHotel hotel = mDataList.get(position);
        // The cover reloads when refresh is allowed or the recycled image view has no drawable
        // yet. The position is added to mLoadList the first time and never twice.
        if (isAllowRefresh || holder.coverIV.getDrawable() == null) {
            holder.coverIV.displayImage(hotel.getFirstImage().getUrl() + "-app.index.down.jpg");
            if (!mLoadList.contains(position)) {
                mLoadList.add(position);
            }
        }

        holder.nameTV.setText(hotel.getName());
        // For example, a minimum of 10 and a maximum of 30 tables displays as 10-30桌.
        holder.tableCountTV.setText(String.format("%d-%d桌", hotel.getMinTableCount(), hotel.getMaxTableCount()));
        holder.tablePriceTV.setText(String.format("%d/桌起", hotel.getMinPricePerTable()));
        holder.localTV.setText(hotel.getDistrict());

        // A new listener is set on every bind, so a recycled row opens the hotel it currently
        // shows.
        position_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HotelDetailActivity.class);
                intent.putExtra("hotel", hotel);
                mContext.startActivity(intent);
            }
        });

        return position_v;
    }

    private class Holder {
        NetworkImageView coverIV;
        TextView nameTV;
        TextView tableCountTV;
        TextView tablePriceTV;
        TextView localTV;
    }

}
