/*
 * Shows every topic as a thumbnail in a grid and opens TradeTopicActivity for the tapped one.
 * TopicAdapter takes its count from TaeConfig.topicId but draws images from
 * TaeConfig.topicResourceThumbnail at the same position, so that array must be at least as long.
 * The grid position is passed on as the "index" extra and serves as the index into the topic
 * arrays.
 */
package com.selnoto.android.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.config.TaeConfig;
import com.selnoto.android.widget.GridViewForScrollView;

public class TradeAllTopicActivity extends ToolbarBaseActivity {

    private GridViewForScrollView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_all_topic);
        setTitle("所有专题");
        initView();
    }

    private void initView() {
        gridView = (GridViewForScrollView) findViewById(R.id.trade_all_topic_topics);
        gridView.setAdapter(new TopicAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TradeAllTopicActivity.this, TradeTopicActivity.class);
                // The position is passed unchanged, so the order of the TaeConfig arrays decides
                // which topic each tile opens.
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return TaeConfig.topicId.length;
        }

        @Override
        public Object getItem(int position) {
            return TaeConfig.topicId[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A plain ImageView is created only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = new ImageView(TradeAllTopicActivity.this);
                ((ImageView) convertView).setAdjustViewBounds(true);
                // MATCH_PARENT together with adjustViewBounds lets each thumbnail fill its grid
                // cell while keeping its proportions.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(layoutParams);
            }
            ((ImageView) convertView).setImageResource(TaeConfig.topicResourceThumbnail[position]);
            return convertView;
        }
    }

}
