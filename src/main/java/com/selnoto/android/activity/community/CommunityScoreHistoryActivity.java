/*
 * Shows the user's point history as a paged list under a fixed header row. The
 * AutoRefreshRecyclerView is set up with the "/pointHistory" endpoint, the "page" parameter and
 * the element class. Its data handler copies each fetched page into historyItems, and the adapter
 * reads that list with a one-row offset for the header. onCreate starts the first load only after
 * this setup is done.
 */
package com.selnoto.android.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPointHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommunityScoreHistoryActivity extends BaseActivity3 {

    private AutoRefreshRecyclerView<MiniPointHistory> historyList;
    private List<MiniPointHistory> historyItems;

    public static void start(Context context) {
        Intent intent = new Intent(context, CommunityScoreHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_score_history);
        setTitle("积分明细");

        setupViews();
        // The first refresh is started only after setupViews has set the endpoint and the data
        // handler, so the fetched items have somewhere to go.
        historyList.callRefresh();
    }

    private void setupViews() {

        historyItems = new ArrayList<>();

        historyList = $(R.id.recycler);
        historyList.setAdapter(new ScoreHistoryAdapter());
        historyList.setItemAnimator(new DefaultItemAnimator());
        // This sets the endpoint path, the name of the paging parameter and the class that each
        // returned element is parsed into.
        historyList.setup("/pointHistory", "page", null, MiniPointHistory.class);
        historyList.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPointHistory>() {

            @Override
            public void onRefreshed(List<MiniPointHistory> list) {
                // A refresh replaces the whole list, while onLoadedMore below appends the next
                // page after the rows already loaded.
                historyItems.clear();
                historyItems.addAll(list);
            }

            @Override
            public void onLoadedMore(List<MiniPointHistory> list) {
                historyItems.addAll(list);
            }
        });
    }

    private class ScoreHistoryAdapter extends RecyclerView.Adapter {

        private final int typeHead = 0;
        private final int typeItem = 1;
        /**
         * The "MM-dd" pattern keeps only month and day, so entries from different years with the
         * same date look alike.
         */
        private SimpleDateFormat dateFormat;

        private ScoreHistoryAdapter() {
            dateFormat = new SimpleDateFormat("MM-dd");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row is the header; every later row is a history entry.
            return position == 0 ? typeHead : typeItem;
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            View v;
            switch (viewType) {
                case typeHead:
                    v = getLayoutInflater().inflate(R.layout.activity_community_score_history_head, parent, false);
                    holder = AdapterViewHolder.create(v, viewType);
                    break;

                case typeItem:
                    v = getLayoutInflater().inflate(R.layout.activity_community_score_history_item, parent, false);
                    holder = AdapterViewHolder.create(v, viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case typeItem:
                    // Subtracting 1 skips the header, so position 1 shows historyItems index 0.
                    MiniPointHistory item = historyItems.get(position - 1);
                    holder.getTextView(R.id.tv_title).setText(item.getRemark());
                    holder.getTextView(R.id.tv_time).setText(dateFormat.format(historyItems.get(position - 1).getCreateTime()));
                    // "%+d" always prints a sign: 5 becomes "+5", -3 becomes "-3" and 0 becomes
                    // "+0".
                    holder.getTextView(R.id.tv_score).setText(String.format("%+d", item.getPoint()));
                    break;

                // The header layout is static, so nothing is bound to it.
                case typeHead:

                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Adding 1 for the header gives a count of 1 when there is no history.
            return historyItems.size() + 1;
        }
    }
}
