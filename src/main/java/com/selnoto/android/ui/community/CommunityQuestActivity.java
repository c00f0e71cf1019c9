/*
 * Screen listing point tasks in two groups, newbie and daily, each under its own header row.
 * onCreate sets up the recycler and its adapter before loadTasks fetches the tasks, so the adapter
 * exists when the callback notifies it. The callback splits the tasks by type into two lists that
 * QuestAdapter reads directly, mapping each row position to a header, a newbie task or a daily
 * task. The options menu opens the task rules page in a web screen.
 */
package com.selnoto.android.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniPointTask;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class CommunityQuestActivity extends ToolbarActivity {

    private RecyclerView questList;

    private List<MiniPointTask> newbieTasks;
    private List<MiniPointTask> dailyTasks;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommunityQuestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_quest);
        setTitle("积分任务");
        initRecycler();
        loadTasks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_quest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_rule:
                // Opens the rules page built by AppClient.buildUrl; the title argument goes to
                // WebActivity unchanged.
                WebActivity.openWithTitle(CommunityQuestActivity.this, AppClient.buildUrl("/views/task_rule.html", null), "#auto_title#");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRecycler() {
        newbieTasks = new ArrayList<>();
        dailyTasks = new ArrayList<>();

        questList = (RecyclerView) findView(R.id.recycler);
        questList.setLayoutManager(new LinearLayoutManager(this));
        questList.setItemAnimator(new DefaultItemAnimator());
        questList.setAdapter(new QuestAdapter());
    }

    private void loadTasks() {
        HttpClient.getInstance().get(ApiUrls.pointTaskUrl, new ListCallback<MiniPointTask>(MiniPointTask.class) {

            @Override
            public void onSuccess(List<MiniPointTask> objs) {
                // Both lists are cleared first so that a repeated load replaces its entries
                // instead of adding to them; tasks whose type is neither "newbie" nor "daily" are
                // dropped, and a null list leaves both groups empty under their headers.
                newbieTasks.clear();
                dailyTasks.clear();
                if (objs != null) {
                    for (MiniPointTask task : objs) {
                        if ("newbie".equals(task.getType())) {
                            newbieTasks.add(task);
                        } else if ("daily".equals(task.getType())) {
                            dailyTasks.add(task);
                        }
                    }
                }
                questList.getAdapter().notifyDataSetChanged();
                // The progress indicator is hidden on success and on failure; after a failure the
                // rows stay as they were.
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Exception ex) {
                hideProgress();
            }
        });
    }

    private class QuestAdapter extends RecyclerView.Adapter {

        /**
         * View type constants returned by getItemViewType and matched in createHolder and
         * bindHolder.
         */
        private final int typeNewbieHead = 0;
        private final int typeNewbie = 1;
        private final int typeDailyHead = 2;
        private final int typeDaily = 3;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        // Rows: newbie header, newbie tasks, daily header, daily tasks
        @Override
        public int getItemViewType(int position) {
            // Example with 2 newbie and 3 daily tasks: position 0 is the newbie header, 1 and 2
            // are newbie tasks (position - 1 < 2), 3 equals size + 1 and is the daily header, and
            // 4 to 6 are daily tasks.
            if (position == 0) {
                return typeNewbieHead;
            }
            if (position - 1 < newbieTasks.size()) {
                return typeNewbie;
            }
            if (position == (newbieTasks.size() + 1)) {
                return typeDailyHead;
            }
            return typeDaily;
        }

        public ItemViewHolder createHolder(ViewGroup holder, int viewType) {
            ItemViewHolder itemViewHolder = null;
            // Both headers share one layout, and the view type is passed to ItemViewHolder.create;
            // the cases cover every value getItemViewType returns.
            switch (viewType) {
                case typeNewbieHead:
                case typeDailyHead:
                    itemViewHolder = ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_community_quest_item_head, holder, false), viewType);
                    break;
                case typeNewbie:
                    itemViewHolder = ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_community_quest_item_newbie, holder, false), viewType);
                    break;
                case typeDaily:
                    itemViewHolder = ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_community_quest_item_daily, holder, false), viewType);
                    break;
            }
            return itemViewHolder;
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // The row kind is chosen by comparing holder.position with the view type constants;
            // the position argument is used only to index into the task lists.
            switch (holder.position) {
                case typeNewbieHead:
                    holder.getTextView(R.id.text).setText("新手任务");
                    break;
                case typeDailyHead:
                    holder.getTextView(R.id.text).setText("每日任务");
                    break;
                case typeNewbie:
                    // Newbie rows start at position 1, after their header, so position 1 maps to
                    // index 0.
                    MiniPointTask newbieTask = newbieTasks.get(position - 1);
                    holder.getTextView(R.id.tv_name).setText(newbieTask.getName());
                    holder.getTextView(R.id.tv_description).setText(newbieTask.getDescription());
                    holder.getTextView(R.id.tv_reward).setText(newbieTask.getPoint() + "分");
                    // The completed mark is shown once completeTimes reaches limit, for example 1
                    // of a limit of 1; otherwise GONE removes it from the layout.
                    holder.getView(R.id.iv_complete).setVisibility(newbieTask.getCompleteTimes() >= newbieTask.getLimit() ? View.VISIBLE : View.GONE);
                    break;
                case typeDaily:
                    // Daily rows come after both headers and all newbie rows: with 2 newbie tasks,
                    // position 4 gives 4 - 2 - 2 = index 0.
                    MiniPointTask dailyTask = dailyTasks.get(position - 2 - newbieTasks.size());
                    holder.getTextView(R.id.tv_name).setText(dailyTask.getName());
                    TextView progressView = holder.getTextView(R.id.tv_progress);
                    // The task with that name shows its streak of consecutive days; every other
                    // daily task shows completions over its limit, for example 2 of 5 as "2/5".
                    if ("签到".equals(dailyTask.getName())) {
                        progressView.setText(String.format("已连续签到%1$d天", dailyTask.getContinuousDays()));
                    } else {
                        progressView.setText(String.format("%d/%d", dailyTask.getCompleteTimes(), dailyTask.getLimit()));
                    }
                    holder.getTextView(R.id.tv_description).setText(dailyTask.getDescription());
                    holder.getTextView(R.id.tv_reward).setText(dailyTask.getPoint() + "分");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The two header rows are always counted, so an empty or failed load still shows both
            // headers; 3 newbie and 4 daily tasks give 9 rows.
            return newbieTasks.size() + dailyTasks.size() + 2;
        }
    }
}
