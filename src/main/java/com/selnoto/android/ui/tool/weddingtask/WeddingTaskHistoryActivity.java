/*
 * Shows one group's operation history as a paged timeline. start passes the group id, and
 * setupRecycler gives it to the auto-refreshing list as the query for the history endpoint. Every
 * page that arrives is kept in historyList, and after each load the whole items list that the
 * adapter displays is rebuilt, with a month header before each new month. HistoryAdapter then
 * draws headers and entries with separate layouts.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dalnelix.lib.random.DateUtils;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniToolOperateHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskHistoryActivity extends ToolbarActivity {

    @BindView(R.id.recycler)
    AutoRefreshRecyclerView<MiniToolOperateHistory> recycler;

    private List<MiniToolOperateHistory> historyList;
    private List<TimelineItem> items;
    private int groupId;

    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, WeddingTaskHistoryActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_history);
        setTitle("\u5386\u53f2\u64cd\u4f5c");
        setupRecycler();
        // Starts loading the first page; the results arrive through the DataCallback set in
        // setupRecycler.
        recycler.startRefresh();
    }

    private void setupRecycler() {
        // Defaults to 0 when the intent carries no groupId.
        groupId = getIntent().getIntExtra("groupId", 0);
        historyList = new ArrayList<>();
        items = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(new HistoryAdapter());
        recycler.addItemDecoration(new RowDividerDecoration(this));

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId + "");
        // The page number is sent under "page", and the group id is sent as a string parameter.
        recycler.setupRequest("/tool/operateHistory/todo", "page", params, MiniToolOperateHistory.class);
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniToolOperateHistory>() {
            @Override
            public void onDataLoaded(List<MiniToolOperateHistory> datas) {
                // A refresh replaces all loaded entries, while onMoreDataLoaded appends.
                historyList.clear();
                historyList.addAll(datas);
                // items is the list the adapter was given, so it is cleared and refilled rather
                // than replaced.
                rebuildItems();
            }

            @Override
            public void onMoreDataLoaded(List<MiniToolOperateHistory> datas) {
                historyList.addAll(datas);
                rebuildItems();
            }
        });
    }

    // Inserts a month header before the first entry of each month
    private void rebuildItems() {
        items.clear();
        Date lastTitle = null;
        for (MiniToolOperateHistory history : historyList) {
            // Only the last header's month is compared, so entries ordered January, February,
            // January produce three headers.
            if (!DateUtils.isSameMonth(lastTitle, history.getCreateTime())) {
                items.add(new TimelineItem(true, history.getCreateTime(), null));
                lastTitle = history.getCreateTime();
            }
            items.add(new TimelineItem(false, null, history));
        }
    }

    /**
     * The current month of the current year gets a fixed label; any other month shows a two-digit
     * year and month, for example 23 and 03 for March 2023, around fixed text.
     */
    private String formatMonthTitle(Date date) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (date.getYear() + 1900 == year && date.getMonth() == month) {
            return "\u672c\u6708";
        } else {
            return String.format("%1$ty\u5e74%1$tm\u6708", date);
        }
    }

    /**
     * Two row types chosen by isTitle; getLayoutId returns 0 for any other type.
     */
    private class HistoryAdapter extends BaseRecyclerAdapter {
        private final int viewTypeNormal = 0;
        private final int viewTypeTime = 1;

        public HistoryAdapter() {
            super(WeddingTaskHistoryActivity.this, WeddingTaskHistoryActivity.this.items);
        }

        @Override
        protected int getItemType(Object data, int position) {
            return ((TimelineItem) data).isTitle ? viewTypeTime : viewTypeNormal;
        }

        @Override
        public int getLayoutId(int viewType) {
            switch (viewType) {
                case viewTypeNormal:
                    return R.layout.activity_wedding_task_history_item_normal;
                case viewTypeTime:
                    return R.layout.activity_wedding_task_history_item_time;
            }
            return 0;
        }

        @Override
        public void bindItem(ItemViewHolder holder, Object data, int position) {
            bindItem(holder, (TimelineItem) data, position);
        }

        public void bindItem(ItemViewHolder holder, TimelineItem timelineItem, int position) {
            if (timelineItem.isTitle) {
                holder.setText(R.id.title, formatMonthTitle(timelineItem.date));
            } else {
                MiniToolOperateHistory history = timelineItem.history;
                holder.setStyledLabel(R.id.avatar, history.getOperatorHeadImg());
                holder.setText(R.id.name, history.getOperatorName());

                // Dates in the current year show month-day, such as 03-05; older dates add the
                // four-digit year, such as 2022-03-05.
                if (DateUtils.isSameYear(history.getCreateTime(), Calendar.getInstance().getTime())) {
                    holder.setText(R.id.time, String.format("%1$tm-%1$td", history.getCreateTime()));
                } else {
                    holder.setText(R.id.time, String.format("%1$tY-%1$tm-%1$td", history.getCreateTime()));
                }

                StringBuilder sb = new StringBuilder();
                // The text is built as an operation word, then an item-kind word, then a space and
                // the item name; an unlisted operation or type adds no word.
                switch (history.getOperation()) {
                    case "ADD":
                        sb.append("\u65b0\u589e\u4e86");
                        break;
                    case "EDIT":
                        sb.append("\u7f16\u8f91\u4e86");
                        break;
                    case "DELETE":
                        sb.append("\u5220\u9664\u4e86");
                        break;
                    case "FINISH":
                        sb.append("\u5b8c\u6210\u4e86");
                        break;
                    case "UNFINISH":
                        sb.append("\u91cd\u505a\u4e86");
                        break;
                }

                switch (history.getItemType()) {
                    case "TodoTask":
                        sb.append("\u4efb\u52a1");
                        break;
                    case "TodoGroup":
                        sb.append("\u5206\u7ec4");
                        break;
                }

                holder.setText(R.id.content, sb.append(" ").append(history.getItemName()).toString());
            }
        }
    }

    /**
     * One timeline row: a header carries only its month date, and an entry carries only its
     * history record.
     */
    private class TimelineItem {
        public TimelineItem(boolean isTitle, Date date, MiniToolOperateHistory history) {
            this.isTitle = isTitle;
            this.date = date;
            this.history = history;
        }

        boolean isTitle;
        Date date;
        MiniToolOperateHistory history;
    }
}
