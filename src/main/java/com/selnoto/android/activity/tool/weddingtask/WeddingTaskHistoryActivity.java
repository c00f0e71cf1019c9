/*
 * Shows the paged operation history of one customer group's to-do list, grouped under month
 * headers. start() passes the group id, and initRecycler() hands the endpoint, page parameter name
 * and group id to the auto-refreshing recycler. Each refresh or load-more updates the histories
 * list, and rebuildItems() turns it into a flat list of header and entry rows. HistoryAdapter
 * reads that flat list and picks a layout and binding for each row by whether it is a header.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.a.LoadMoreListener;
import com.dalnelix.lib.util.DateUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniToolOperateHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskHistoryActivity extends BaseActivity3 {

    /**
     * Started with startActivity, not for a result: this screen only displays data.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, WeddingTaskHistoryActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @BindView(a = R.id.recycler)
    AutoRefreshRecyclerView<MiniToolOperateHistory> recycler;

    /**
     * histories holds the raw server rows in load order, and items holds the rows the adapter
     * shows, derived from it.
     */
    private List<MiniToolOperateHistory> histories;
    private List<HistoryItem> items;
    private int groupId;

    /**
     * One display row: a header carries only a date, an entry carries only a history record.
     */
    private class HistoryItem {
        public HistoryItem(boolean isHeader, Date date, MiniToolOperateHistory history) {
            this.isHeader = isHeader;
            this.date = date;
            this.history = history;
        }

        boolean isHeader;

        Date date;

        MiniToolOperateHistory history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_history);
        setTitle("历史操作");
        initRecycler();
        // Starts the first page load right after the recycler has been set up.
        recycler.autoRefresh();
    }

    private void initRecycler() {
        // A missing extra gives group id 0, which is still sent as the query value.
        groupId = getIntent().getIntExtra("groupId", 0);
        histories = new ArrayList<>();
        items = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(new HistoryAdapter());
        recycler.addDecoration(new LoadMoreListener(this));

        Map<String, Object> params = new HashMap<>();
        // The id is sent as a String, not an Integer.
        params.put("groupId", "" + groupId);
        recycler.setup("/tool/operateHistory/todo", "page", params, MiniToolOperateHistory.class);
        recycler.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniToolOperateHistory>() {
            @Override
            public void onRefreshed(List<MiniToolOperateHistory> data) {
                // A refresh replaces all loaded rows, while load-more below appends, so page order
                // is kept in histories.
                histories.clear();
                histories.addAll(data);
                rebuildItems();
            }

            @Override
            public void onLoadedMore(List<MiniToolOperateHistory> data) {
                histories.addAll(data);
                rebuildItems();
            }
        });
    }

    // inserts a month header before each history entry that starts a new month
    private void rebuildItems() {
        // today holds the date of the last header added. Each entry is compared only with that
        // header, so two entries from one month followed by one from another give header, entry,
        // entry, header, entry, and a month that comes back later after a different month gets a
        // second header.
        items.clear();
        Date today = null;
        for (MiniToolOperateHistory history : histories) {
            if (!DateUtil.isSameMonth(today, history.getCreateTime())) {
                // The header takes the date of the first entry in its month, which
                // formatSectionTitle() turns into the label.
                items.add(new HistoryItem(true, history.getCreateTime(), null));
                today = history.getCreateTime();
            }
            items.add(new HistoryItem(false, null, history));
        }
    }

    private String formatSectionTitle(Date date) {
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        // Converts Date's year-from-1900 to a calendar year; a header in the current year and
        // month is labelled with the this-month text, anything else with a two-digit year and
        // month.
        if (date.getYear() + 1900 == currentYear && date.getMonth() == currentMonth) {
            return "本月";
        } else {
            return String.format("%1$ty年%1$tm月", date);
        }
    }

    private class HistoryAdapter extends BaseRecyclerAdapter {

        private final int typeNormal = 0;
        private final int typeTime = 1;

        public HistoryAdapter() {
            // Gets the activity's items list, which rebuildItems() clears and refills in place
            // rather than replacing.
            super(WeddingTaskHistoryActivity.this, items);
        }

        @Override
        public void onBindData(AdapterViewHolder holder, Object item, int position) {
            bindItem(holder, (HistoryItem) item, position);
        }

        protected int resolveViewType(HistoryItem item, int position) {
            // Header rows use typeTime and all others typeNormal; getLayoutId maps these to the
            // two row layouts.
            return item.isHeader ? typeTime : typeNormal;
        }

        @Override
        protected int getViewType(Object object, int position) {
            return resolveViewType((HistoryItem) object, position);
        }

        @Override
        public int getLayoutId(int viewType) {
            // Stays 0 for any other view type, but only the two types above are ever produced.
            int layoutId = 0;
            switch (viewType) {
                case typeNormal:
                    layoutId = R.layout.activity_wedding_task_history_item_normal;
                    break;
                case typeTime:
                    layoutId = R.layout.activity_wedding_task_history_item_time;
                    break;
            }
            return layoutId;
        }

        public void bindItem(AdapterViewHolder holder, HistoryItem item, int position) {
            if (item.isHeader) {
                holder.setText(R.id.title, formatSectionTitle(item.date));
            } else {
                MiniToolOperateHistory history = item.history;

                holder.setImageUrl(R.id.avatar, history.getOperatorHeadImg());
                holder.setText(R.id.name, history.getOperatorName());
                // Entries from the current year show month-day; older ones also show the
                // four-digit year.
                holder.setText(R.id.time, DateUtil.isSameYear(history.getCreateTime(), Calendar.getInstance().getTime()) ? String.format("%1$tm-%1$td", history.getCreateTime()) :
                        String.format("%1$tY-%1$tm-%1$td", history.getCreateTime()));

                StringBuilder contentBuilder = new StringBuilder();
                // A null operation or item type throws NullPointerException, as any switch on a
                // null String does; an unknown value adds no text.
                switch (history.getOperation()) {
                    case "ADD":
                        contentBuilder.append("新增了");
                        break;
                    case "EDIT":
                        contentBuilder.append("编辑了");
                        break;
                    case "DELETE":
                        contentBuilder.append("删除了");
                        break;
                    case "FINISH":
                        contentBuilder.append("完成了");
                        break;
                    case "UNFINISH":
                        contentBuilder.append("重做了");
                        break;
                }

                switch (history.getItemType()) {
                    case "TodoTask":
                        contentBuilder.append("任务");
                        break;
                    case "TodoGroup":
                        contentBuilder.append("分组");
                        break;
                }
                // Verb, then item kind, then a space and the item name, so a task add reads as the
                // add verb, the task noun and the name.
                contentBuilder.append(" ").append(history.getItemName());
                holder.setText(R.id.content, contentBuilder.toString());
            }
        }
    }

}
