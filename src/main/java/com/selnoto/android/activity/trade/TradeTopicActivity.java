/*
 * Shows one topic's item list. It reads "index" from the launching intent (default 0) and uses it
 * to pick the title from topicTitle, the header picture from topicResourceOriginal, and the tag
 * ids from categoryId. RefreshListView fetches pages from the service into list: RefreshHandler
 * replaces the contents and NextHandler appends to them. TopicAdapter shows one item per row, and
 * tapping its picture or buy button opens the TaeSDK item detail screen.
 */
package com.selnoto.android.activity.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class TradeTopicActivity extends ToolbarBaseActivity implements View.OnClickListener {
    private int index;
    private RefreshListView listView;
    private TopicAdapter adapter;
    private List<ItemInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_topic);
        // The index is used unchecked in three TaeConfig arrays, so it must be within the bounds
        // of each.
        index = getIntent().getIntExtra("index", 0);
        setTitle(TaeConfig.topicTitle[index]);
        initView();
        listView.refresh();
    }

    private void initView() {
        list = new ArrayList<ItemInfo>();
        View headView = LayoutInflater.from(this).inflate(R.layout.trade_topic_header, null);
        ImageView introduction = (ImageView) headView.findViewById(R.id.trade_topic_header_iv);
        // With adjustViewBounds on, the picture keeps its aspect ratio while fitting within 800 ×
        // 800 px.
        introduction.setAdjustViewBounds(true);
        introduction.setMaxHeight(800);
        introduction.setMaxWidth(800);
        introduction.setImageResource(TaeConfig.topicResourceOriginal[index]);


        listView = (RefreshListView) findViewById(R.id.trade_topic_list);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tagIds", TaeConfig.categoryId[index]);
        // Request info, header, adapter and handlers are all set here, before onCreate calls
        // refresh.
        listView.setRequestInfo(AppConfig.ALIBAICHUAN_URL, "page", params);
        listView.getListView().addHeaderView(headView);
        listView.setStartPage(0);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setRefreshPageRespnse(new RefreshHandler());
        listView.setNextPageRespnse(new NextHandler());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Handles the first page: the list is cleared before the response is added, so a refresh does
     * not duplicate rows.
     */
    private class RefreshHandler extends ObjectListHttpResponseHandler<ItemInfo> {
        public RefreshHandler() {
            super(ItemInfo.class);
        }

        @Override
        public void onFailure() {
        }


        @Override
        public void onSuccess(List<ItemInfo> response) {
            list.clear();
            list.addAll(response);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends each later page after the rows already shown.
     */
    private class NextHandler extends ObjectListHttpResponseHandler<ItemInfo> {
        public NextHandler() {
            super(ItemInfo.class);
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onSuccess(List<ItemInfo> response) {
            list.addAll(response);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One list item per row; getCount returns the item count.
     */
    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            TopicHolder holder;
            if (convertView == null) {
                holder = new TopicHolder();
                convertView = LayoutInflater.from(TradeTopicActivity.this).inflate(R.layout.trade_topic_temp, null);
                holder.pic = (ImageView) convertView.findViewById(R.id.trade_topic_temp_pic);
                holder.name = (TextView) convertView.findViewById(R.id.trade_topic_temp_name);
                holder.price = (TextView) convertView.findViewById(R.id.trade_topic_temp_price);
                holder.buy = (ImageView) convertView.findViewById(R.id.trade_topic_temp_buy);
                convertView.setTag(holder);
            } else {
                holder = (TopicHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(list.get(position).getPicUrl(), holder.pic);
            holder.name.setText(list.get(position).getTitle());
            holder.price.setText("小喵优价：¥" + list.get(position).getDiscountPrice());
            // One listener is shared by the picture and the buy button, so both open the detail
            // screen for the item at this row's position.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaeSDK.showItemDetail(TradeTopicActivity.this, new TradeProcessCallback() {
                        @Override
                        public void onFailure(int code, String message) {

                        }

                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {

                        }
                    }, null, list.get(position).getOpenIid(), list.get(position).getType(), null);
                }
            };
            holder.pic.setOnClickListener(onClickListener);
            holder.buy.setOnClickListener(onClickListener);
            return convertView;
        }

        private class TopicHolder {
            ImageView pic;
            TextView name;
            TextView price;
            ImageView buy;
        }

    }
}
