/*
 * Shows the signed-in user's point history as a paged list under a fixed header row. The list
 * requests "/pointHistory" with a "page" parameter and hands each result to a callback that fills
 * the shared pointList. The adapter then reads pointList, with the header taking row 0 and each
 * entry shifted down one row. setupViews must run before startRefresh so the adapter and callback
 * exist when data arrives.
 */
package com.selnoto.android.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPointHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommunityScoreHistoryActivity extends ToolbarActivity {

    private AutoRefreshRecyclerView<MiniPointHistory> recyclerView;
    /**
     * Backing store for the adapter; the data callback fills it.
     */
    private List<MiniPointHistory> pointList;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommunityScoreHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_score_history);
        setTitle("积分明细");
        setupViews();
        // Called only after setupViews, so the first page reaches a registered callback.
        recyclerView.startRefresh();
    }

    private void setupViews() {
        pointList = new ArrayList<>();
        recyclerView = (AutoRefreshRecyclerView<MiniPointHistory>) findView(R.id.recycler);
        recyclerView.setAdapter(new HistoryAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setupRequest("/pointHistory", "page", null, MiniPointHistory.class);
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPointHistory>() {
            @Override
            public void onDataLoaded(List<MiniPointHistory> data) {
                // A refresh replaces the whole list rather than adding to it.
                pointList.clear();
                pointList.addAll(data);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPointHistory> data) {
                // Paging appends, so earlier pages stay in place.
                pointList.addAll(data);
            }
        });
    }

    private class HistoryAdapter extends RecyclerView.Adapter {
        private final int headType = 0, itemType = 1;
        private SimpleDateFormat dateFormat;

        private HistoryAdapter() {
            // Pattern prints a two-digit month and day joined by a hyphen, with no year.
            dateFormat = new SimpleDateFormat("MM-dd");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headType:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_community_score_history_head, parent, false), viewType);
                case itemType:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_community_score_history_item, parent, false), viewType);
            }
            // getItemViewType only yields headType or itemType, so this is reached only for some
            // other viewType.
            return null;
        }

        public void bindViewHolder(ItemViewHolder holder, int position) {
            switch (holder.position) {
                case headType:
                    break;
                case itemType:
                    // the header occupies row 0, so list entries are shifted by one
                    MiniPointHistory miniPointHistory = pointList.get(--position);
                    holder.getTextView(R.id.tv_title).setText(miniPointHistory.getRemark());
                    // position was already decremented on the line above, so this reads the same
                    // entry as miniPointHistory.
                    holder.getTextView(R.id.tv_time).setText(dateFormat.format(pointList.get(position).getCreateTime()));
                    // "%+d" always prints a sign, so 5 shows as "+5" and -3 as "-3".
                    holder.getTextView(R.id.tv_score).setText(String.format("%+d", miniPointHistory.getPoint()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header, so 3 entries give 4 rows and an empty list still shows
            // the header.
            return pointList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // Only row 0 is the header; every later row maps to entry position minus one.
            return position == 0 ? headType : itemType;
        }
    }

}
