/*
 * Shows a header image from the "imageUrl" extra above a paged, two-column list of items loaded
 * from AppConfig.ALIBAICHUAN_URL and filtered by the tag id in the "id" extra. RefreshListView
 * issues the requests: RefreshHandler replaces the shared list with the first page, and
 * NextHandler appends later pages. After each change CategoryAdapter is notified and packs the
 * list into rows of two, so row n shows items 2n and 2n+1. Tapping a cell opens that item's detail
 * through TaeSDK.showItemDetail using its open iid and type.
 */
package com.selnoto.android.activity.trade;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.model.TradeResult;
import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.model.ItemInfo;
import com.selnoto.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TradeAdvertisementActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private int id;
    private String imageUrl;
    private CategoryAdapter adapter;
    private RefreshListView listView;
    private List<ItemInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_category);
        setTitle("");
        // The "id" extra must be a numeric string; Integer.valueOf throws NumberFormatException
        // for null or non-numeric text.
        id = Integer.valueOf(getIntent().getStringExtra("id"));
        imageUrl = getIntent().getStringExtra("imageUrl");
        initView();
        // Runs after initView() because the request URL, params, adapter and response handlers are
        // all set there.
        listView.refresh();
    }

    private void initView() {
        // Created before any request is made, so the adapter's null checks never see a null list
        // from this activity.
        list = new ArrayList<ItemInfo>();
        View headView = LayoutInflater.from(this).inflate(R.layout.trade_topic_header, null);
        ImageView introduction = (ImageView) headView.findViewById(R.id.trade_topic_header_iv);
        ImageLoader.getInstance().displayImage(imageUrl, introduction);
        // With adjustViewBounds set, the 800-pixel limits scale the header image down while
        // keeping its aspect ratio.
        introduction.setAdjustViewBounds(true);
        introduction.setMaxHeight(800);
        introduction.setMaxWidth(800);

        listView = (RefreshListView) findViewById(R.id.trade_category_list);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tagIds", id);
        listView.setRequestInfo(AppConfig.ALIBAICHUAN_URL, "page", params);
        listView.getListView().addHeaderView(headView);
        // Paging starts at 0 for the refresh request; NextHandler results are appended after it.
        listView.setStartPage(0);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setRefreshPageRespnse(new RefreshHandler());
        listView.setNextPageRespnse(new NextHandler());
    }

    private class RefreshHandler extends ObjectListHttpResponseHandler<ItemInfo> {

        public RefreshHandler() {
            super(ItemInfo.class);
        }

        @Override
        public void onSuccess(List<ItemInfo> response) {
            // Clearing first makes a refresh replace the rows rather than duplicate them; the
            // empty onFailure handlers leave the current rows as they are.
            list.clear();
            list.addAll(response);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
        }

    }

    private class NextHandler extends ObjectListHttpResponseHandler<ItemInfo> {

        public NextHandler() {
            super(ItemInfo.class);
        }

        @Override
        public void onSuccess(List<ItemInfo> response) {
            list.addAll(response);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
        }

    }

    private class CategoryAdapter extends BaseAdapter {

        // Each row shows two items side by side
        @Override
        public int getCount() {
            // For example, 5 items give (5 + 1) / 2 = 3 rows and 4 items give 2, so an odd count
            // still gets a last row.
            return list == null ? 0 : (list.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return list == null ? position : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryHolder holder;
            // Views and sizing are set up only when a new row is inflated; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new CategoryHolder();
                convertView = LayoutInflater.from(TradeAdvertisementActivity.this).inflate(R.layout.trade_category_temp,
                        null);
                holder.layout1 = (LinearLayout) convertView.findViewById(R.id.trade_category_temp_1);
                holder.pic1 = (ImageView) convertView.findViewById(R.id.trade_category_temp_1_pic);
                holder.name1 = (TextView) convertView.findViewById(R.id.trade_category_temp_1_name);
                holder.price1 = (TextView) convertView.findViewById(R.id.trade_category_temp_1_price);

                holder.layout2 = (LinearLayout) convertView.findViewById(R.id.trade_category_temp_2);
                holder.pic2 = (ImageView) convertView.findViewById(R.id.trade_category_temp_2_pic);
                holder.name2 = (TextView) convertView.findViewById(R.id.trade_category_temp_2_name);
                holder.price2 = (TextView) convertView.findViewById(R.id.trade_category_temp_2_price);

                ViewGroup.LayoutParams para;
                para = holder.pic1.getLayoutParams();
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                // Each picture is as tall as half the screen width, e.g. 540 pixels on a
                // 1080-pixel-wide screen, giving square-ish cells in the two columns; the same
                // LayoutParams object is applied to both pictures.
                para.height = outMetrics.widthPixels / 2;
                holder.pic1.setLayoutParams(para);
                holder.pic2.setLayoutParams(para);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            // The left cell always holds item position * 2, e.g. row 2 shows items 4 and 5.
            ImageLoader.getInstance().displayImage(list.get(position * 2).getPicUrl(), holder.pic1);
            holder.name1.setText(list.get(position * 2).getTitle());
            holder.price1.setText("¥" + list.get(position * 2).getDiscountPrice());
            // Listeners are set again on every call because a recycled row may now show different
            // items; the final position is captured to pick the item on tap.
            holder.layout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TaeSDK.showItemDetail(TradeAdvertisementActivity.this, new TradeProcessCallback() {

                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {

                        }

                        @Override
                        public void onFailure(int code, String message) {
                        }
                    }, null, list.get(position * 2).getOpenIid(), list.get(position * 2).getType(), null);
                }
            });

            // For 5 items, row 2 checks 5 < 5, which fails, so only the left cell is filled.
            if (position * 2 + 1 < list.size()) {
                holder.layout2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(list.get(position * 2 + 1).getPicUrl(), holder.pic2);
                holder.name2.setText(list.get(position * 2 + 1).getTitle());
                holder.price2.setText("¥" + list.get(position * 2 + 1).getDiscountPrice());
                holder.layout2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TaeSDK.showItemDetail(TradeAdvertisementActivity.this, new TradeProcessCallback() {

                            @Override
                            public void onPaySuccess(TradeResult tradeResult) {

                            }

                            @Override
                            public void onFailure(int code, String message) {
                            }
                        }, null, list.get(position * 2 + 1).getOpenIid(), list.get(position * 2 + 1).getType(),
                                null);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the left cell keeps
                // its half-width layout.
                holder.layout2.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class CategoryHolder {
            ImageView pic1;
            TextView name1;
            TextView price1;
            ImageView pic2;
            TextView name2;
            TextView price2;
            LinearLayout layout1, layout2;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
