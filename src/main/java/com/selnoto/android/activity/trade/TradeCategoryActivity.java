/*
 * Shows a paged list of shopping items for one category, two items per row, and opens a tapped
 * item's detail page through TaeSDK. The starting category comes from the "index" intent extra,
 * and eight menu entries switch to another category and reload. RefreshListView sends the
 * requests. RefreshHandler replaces the shared item list and NextHandler appends to it, and both
 * notify CategoryAdapter, which reads that list in pairs. initView must run before the first
 * refresh because it sets the request info and wires both handlers.
 */
package com.selnoto.android.activity.trade;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.selnoto.android.config.TaeConfig;
import com.selnoto.android.model.ItemInfo;
import com.selnoto.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TradeCategoryActivity extends ToolbarBaseActivity implements View.OnClickListener{

    /**
     * Index into TaeConfig.categoryTitle and TaeConfig.categoryId, so it must be valid for both
     * arrays. It is set from the intent and changed by menu choices.
     */
    private int index;
    /**
     * Holds one entry per item, not per row. The handlers write to it and the adapter reads from
     * it, always through this same list object.
     */
    private List<ItemInfo> list;
    private RefreshListView listView;
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_category);
        // Falls back to category 0 when the intent carries no "index" extra.
        index = getIntent().getIntExtra("index", 0);
        initView();
        listView.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // -1 marks a menu item that is not a category; such items go to the superclass handler.
        int index = -1;
        switch (item.getItemId()) {
            case R.id.menu_tae_0: {
                index = 0;
                break;
            }
            case R.id.menu_tae_1: {
                index = 1;
                break;
            }
            case R.id.menu_tae_2: {
                index = 2;
                break;
            }
            case R.id.menu_tae_3: {
                index = 3;
                break;
            }
            case R.id.menu_tae_4: {
                index = 4;
                break;
            }
            case R.id.menu_tae_5: {
                index = 5;
                break;
            }
            case R.id.menu_tae_6: {
                index = 6;
                break;
            }
            case R.id.menu_tae_7: {
                index = 7;
                break;
            }
        }
        // For example, choosing menu_tae_3 sets index to 3, so both the title and the tagIds come
        // from entry 3 of the config arrays.
        if(index != -1){
            this.index = index;
            setTitle(TaeConfig.categoryTitle[this.index]);
            HashMap<String, Object> params = new HashMap<>();
            params.put("tagIds", TaeConfig.categoryId[this.index]);
            // A fresh map holding only the new category's tagIds is passed, keeping the same URL
            // and the "page" parameter name used in initView.
            listView.setRequestInfo(AppConfig.ALIBAICHUAN_URL, "page", params);
            // Jumps back to the first row so the new category is not shown at the old scroll
            // offset.
            listView.getListView().setSelection(0);
            listView.refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        list = new ArrayList<>();
        setTitle(TaeConfig.categoryTitle[index]);
        getToolbar().setPopupTheme(R.style.ToolbarPopupTheme_MainColor);
        listView = (RefreshListView) findViewById(R.id.trade_category_list);
        HashMap<String, Object> params = new HashMap<>();
        params.put("tagIds", TaeConfig.categoryId[index]);
        listView.setRequestInfo(AppConfig.ALIBAICHUAN_URL, "page", params);
        // Paging is counted from 0 for this request.
        listView.setStartPage(0);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        // Full reloads are handled by RefreshHandler and later pages by NextHandler.
        listView.setRefreshPageRespnse(new RefreshHandler());
        listView.setNextPageRespnse(new NextHandler());
    }

    @Override
    public void onClick(View view){
        view.getId();
    }

    private class CategoryAdapter extends BaseAdapter{

        @Override
        public int getCount(){
            // Each row holds two items, so the count rounds up: 5 items give (5+1)/2 = 3 rows, and
            // the last row has only its left cell filled.
            return list == null ? 0 : ((list.size() + 1) / 2);
        }

        @Override
        public Object getItem(int position){
            return list == null ? position : list.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            CategoryHolder holder;
            // Inflation, view lookups and picture sizing happen only for a new row view. Recycled
            // views reuse the holder stored in their tag.
            if(convertView == null){
                holder = new CategoryHolder();
                convertView = LayoutInflater.from(TradeCategoryActivity.this).inflate(R.layout.trade_category_temp, null);
                holder.layout1 = (LinearLayout) convertView.findViewById(R.id.trade_category_temp_1);
                holder.pic1 = (ImageView) convertView.findViewById(R.id.trade_category_temp_1_pic);
                holder.name1 = (TextView) convertView.findViewById(R.id.trade_category_temp_1_name);
                holder.price1 = (TextView) convertView.findViewById(R.id.trade_category_temp_1_price);
                holder.layout2 = (LinearLayout) convertView.findViewById(R.id.trade_category_temp_2);
                holder.pic2 = (ImageView) convertView.findViewById(R.id.trade_category_temp_2_pic);
                holder.name2 = (TextView) convertView.findViewById(R.id.trade_category_temp_2_name);
                holder.price2 = (TextView) convertView.findViewById(R.id.trade_category_temp_2_price);
                ViewGroup.LayoutParams para = holder.pic1.getLayoutParams();
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                // Each picture's height is set to half the screen width, for example 540 px on a
                // 1080 px wide screen. Both pictures share this one params object.
                para.height = outMetrics.widthPixels / 2;
                holder.pic1.setLayoutParams(para);
                holder.pic2.setLayoutParams(para);
                convertView.setTag(holder);
            }else{
                holder = (CategoryHolder) convertView.getTag();
            }
            // The left cell shows item position*2, so row 2 shows items 4 and 5.
            ImageLoader.getInstance().displayImage(list.get(position * 2).getPicUrl(), holder.pic1);
            holder.name1.setText(list.get(position * 2).getTitle());
            holder.price1.setText("¥" + list.get(position * 2).getDiscountPrice());
            // The listener is set again on every bind because a recycled row would otherwise keep
            // the listener of the item it showed before.
            holder.layout1.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the item by its open iid and type. Both callback bodies are
                            // empty, so neither a failure nor a payment changes this screen.
                            TaeSDK.showItemDetail(TradeCategoryActivity.this, new TradeProcessCallback() {
                                @Override
                                public void onFailure(int code, String message) {

                                }

                                @Override
                                public void onPaySuccess(TradeResult tradeResult) {

                                }
                            }, null, list.get(position * 2).getOpenIid(), list.get(position * 2).getType(), null);
                        }
                    }
            );
            // The right cell is filled only when a partner item exists. With 5 items, row 2 would
            // need index 5, which is not below 5, so that cell is hidden.
            if(position * 2 + 1 < list.size()){
                holder.layout2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(list.get(position * 2 + 1).getPicUrl(), holder.pic2);
                holder.name2.setText(list.get(position * 2 + 1).getTitle());
                holder.price2.setText("¥" + list.get(position * 2 + 1).getDiscountPrice());
                holder.layout2.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TaeSDK.showItemDetail(TradeCategoryActivity.this, new TradeProcessCallback() {
                                    @Override
                                    public void onFailure(int code, String message) {

                                    }

                                    @Override
                                    public void onPaySuccess(TradeResult tradeResult) {

                                    }
                                }, null, list.get(position * 2 + 1).getOpenIid(), list.get(position * 2 + 1).getType(), null);
                            }
                        }
                );
            }else{
                // INVISIBLE keeps the empty cell's space in the row, so the left cell sits where
                // it does in full rows.
                holder.layout2.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the views of both cells in a row, suffix 1 for the left cell and 2 for the right.
         */
        private class CategoryHolder{

            LinearLayout layout1, layout2;
            ImageView pic1, pic2;
            TextView name1, name2, price1, price2;

        }

    }

    /**
     * Handles first-page responses, both the initial load and later reloads after a pull or a
     * category switch.
     */
    private class RefreshHandler extends ObjectListHttpResponseHandler<ItemInfo>{

        public RefreshHandler(){
            super(ItemInfo.class);
        }

        @Override
        public void onFailure(){

        }

        @Override
        public void onSuccess(List<ItemInfo> response){
            // Clears before adding so that items from a previous category or an earlier load do
            // not remain. The list object itself is kept because the adapter reads this field.
            list.clear();
            list.addAll(response);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Handles responses for later pages by adding them after the items already shown.
     */
    private class NextHandler extends ObjectListHttpResponseHandler<ItemInfo>{

        public NextHandler(){
            super(ItemInfo.class);
        }

        @Override
        public void onFailure(){

        }

        @Override
        public void onSuccess(List<ItemInfo> response){
            // Appends without checking for duplicates, so an item returned on two pages appears
            // twice.
            list.addAll(response);
            adapter.notifyDataSetChanged();
        }

    }

}
