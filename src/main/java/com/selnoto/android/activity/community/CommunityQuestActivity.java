/*
 * Shows the user's point tasks in one scrolling list split into a newbie section and a daily
 * section, each under its own header row. onCreate builds the RecyclerView and its adapter first,
 * then fetches "/pointTask" from the server. The fetch callback sorts the tasks into two lists by
 * type and refreshes the adapter. The adapter reads those same two lists to turn list positions
 * into rows. The options menu opens the task rules page in a web view and records an event.
 */
package com.selnoto.android.activity.community;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniPointTask;

import java.util.ArrayList;
import java.util.List;

public class CommunityQuestActivity extends BaseActivity3 {

    private RecyclerView recyclerView;
    /**
     * Both lists are shared with QuestAdapter, which reads their sizes directly, so they must
     * exist before the adapter is attached.
     */
    private List<MiniPointTask> newbieTasks;
    private List<MiniPointTask> dailyTasks;

    public static void start(Context context) {
        Intent intent = new Intent(context, CommunityQuestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_quest);
        setTitle("积分任务");

        // setupViews must run before loadTasks, because the fetch callback clears these lists and
        // refreshes the RecyclerView's adapter.
        setupViews();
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
                WebActivity.start(this,
                        ApiClient.buildUrl("/views/task_rule.html", null),
                        "#auto_title#");

                // The event is recorded only after the rules page has been started; other menu
                // items fall through to the base class.
                EventTracker.track(this, "查看积分规则", "入口", "积分任务-任务规则");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setupViews() {
        // The lists are created before setAdapter, so until data arrives getItemCount returns 2
        // and only the two headers show.
        newbieTasks = new ArrayList<>();
        dailyTasks = new ArrayList<>();

        recyclerView = $(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new QuestAdapter());
    }

    private void loadTasks() {
        showLoadingPB();
        ApiClient.get("/pointTask", null, new ListCallback<MiniPointTask>(MiniPointTask.class) {

            @Override
            public void onFailure() {
                // On failure the lists are left as they were, so the headers and any earlier tasks
                // stay on screen.
                hideLoadingPB();
            }

            @Override
            public void onSuccess(List<MiniPointTask> tasks) {

                // Clearing before refilling makes a repeated success replace the sections instead
                // of appending duplicates.
                newbieTasks.clear();
                dailyTasks.clear();

                if (tasks != null) {
                    for (MiniPointTask task : tasks) {

                        // Tasks whose type is neither "newbie" nor "daily", including a null type,
                        // are dropped, since equals is called on the literal.
                        if ("newbie".equals(task.getType())) {
                            newbieTasks.add(task);
                        } else if ("daily".equals(task.getType())) {
                            dailyTasks.add(task);
                        }
                    }
                }
                // A full refresh is used because the daily header's position moves whenever the
                // number of newbie tasks changes.
                recyclerView.getAdapter().notifyDataSetChanged();

                hideLoadingPB();

            }
        });
    }

    private class QuestAdapter extends RecyclerView.Adapter {
        private final int typeNewbieHeader = 0;
        private final int typeNewbie = 1;
        private final int typeDailyHeader = 2;
        private final int typeDaily = 3;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((AdapterViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        // Order: newbie header, newbie tasks, daily header, daily tasks
        @Override
        public int getItemViewType(int position) {
            // With 2 newbie and 3 daily tasks: position 0 is the newbie header, 1–2 are newbie
            // rows, 3 (1 + 2) is the daily header and 4–6 are daily rows, 7 in all, which matches
            // getItemCount.
            return position == 0 ? typeNewbieHeader :
                    position - 1 < newbieTasks.size() ? typeNewbie :
                            position == 1 + newbieTasks.size() ? typeDailyHeader : typeDaily;
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            View v;
            // getItemViewType only returns the four declared types, so the default branch that
            // returns a null holder is not reached.
            switch (viewType) {
                case typeNewbie:
                    v = getLayoutInflater().inflate(R.layout.activity_community_quest_item_newbie, parent, false);
                    holder = AdapterViewHolder.create(v, viewType);
                    break;
                case typeDaily:
                    v = getLayoutInflater().inflate(R.layout.activity_community_quest_item_daily, parent, false);
                    holder = AdapterViewHolder.create(v, viewType);
                    break;
                case typeNewbieHeader:
                case typeDailyHeader:
                    v = getLayoutInflater().inflate(R.layout.activity_community_quest_item_head, parent, false);
                    holder = AdapterViewHolder.create(v, viewType);
                    break;
                default:
                    break;
            }
            return holder;
        }

        public void bindHolder(AdapterViewHolder holder, int position) {
            MiniPointTask task;
            switch (holder.viewType) {
                case typeNewbie: {
                    // Subtracting 1 skips the newbie header, so position 1 maps to index 0.
                    task = newbieTasks.get(position - 1);
                    holder.getTextView(R.id.tv_name).setText(task.getName());
                    holder.getTextView(R.id.tv_description).setText(task.getDescription());
                    holder.getTextView(R.id.tv_reward).setText(task.getPoint() + "分");
                    // The completion mark appears once completeTimes reaches limit. For example, 1
                    // of 1 shows it and 0 of 1 hides it.
                    holder.getView(R.id.iv_complete).setVisibility(task.getCompleteTimes() < task.getLimit() ? View.GONE : View.VISIBLE);
                    break;
                }
                case typeDaily: {
                    // The offset of 2 covers both headers plus the newbie rows. With 2 newbie
                    // tasks, position 4 maps to daily index 0.
                    task = dailyTasks.get(position - 2 - newbieTasks.size());
                    holder.getTextView(R.id.tv_name).setText(task.getName());
                    // The task named "签到" shows its consecutive-day count. Every other daily task
                    // shows completed/limit, such as "1/3".
                    holder.getTextView(R.id.tv_progress).setText("签到".equals(task.getName()) ? String.format("已连续签到%1$d天", task.getContinuousDays()) : String.format("%d/%d", task.getCompleteTimes(), task.getLimit()));
                    holder.getTextView(R.id.tv_description).setText(task.getDescription());
                    holder.getTextView(R.id.tv_reward).setText(task.getPoint() + "分");
                    break;
                }
                case typeNewbieHeader: {
                    holder.getTextView(R.id.text).setText("新手任务");
                    break;
                }
                case typeDailyHeader: {
                    holder.getTextView(R.id.text).setText("每日任务");
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // The two headers are always counted, even when both lists are empty.
            return newbieTasks.size() + dailyTasks.size() + 2;
        }
    }

}
