/*
 * Shows one lover's to-do tasks in a RecyclerView, with a fixed header row and an add row above
 * them, and loads them the first time the fragment becomes visible. Loading sends two list
 * requests, one for unfinished and one for finished tasks, into the shared tasks list, and a
 * counter waits for both replies before it sorts the list and refreshes it. Adding and editing go
 * through TimeTaskPostActivity results, while toggling and deleting go through HTTP calls. Each
 * change then edits tasks in place, notifies the adapter at the list index plus 2, and updates the
 * task count on the host's tab.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.SlideHorizontalFrameLayout;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeTask;

import okhttp3.Call;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeInfoTaskFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a new task from
     * an edited one.
     */
    private static final int REQUEST_ADD = 0;
    private static final int REQUEST_EDIT = 1;

    /**
     * The lover is stored as a Serializable argument so that setupRecycler can read it back under
     * the same "lover" key.
     */
    public static TimeInfoTaskFragment newInstance(MiniTimeLover lover) {
        TimeInfoTaskFragment fragment = new TimeInfoTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("lover", lover);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.pb_loading)
    CircleProgressBar loadingPB;

    private MiniTimeLover lover;
    /**
     * Shared by the fragment and TaskAdapter; the task at index i is drawn at adapter position i +
     * 2, after the header and add rows.
     */
    private LinkedList<MiniTimeTask> tasks;
    /**
     * Set once the fragment has first become visible, even if the view did not exist yet and
     * nothing could be loaded then.
     */
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_info_task, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding must come first, because setupRecycler and loadTasks use recycler and loadingPB.
        ButterKnife.bind(this, view);
        setupRecycler();
        // Covers the case where the fragment became visible before its view existed: loaded is
        // already true but no load ran, so the tasks are loaded here.
        if(loaded) loadTasks();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("setUserVisibleHint", "" + isVisibleToUser);
        Log.d("setUserVisibleHint", "" + getUserVisibleHint());
        if(isVisibleToUser && !loaded) {
            // A null loadingPB means the view is not bound yet; loaded is still set, so
            // onViewCreated does the first load instead.
            if(loadingPB != null) loadTasks();
            loaded = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD:
                if(resultCode == Activity.RESULT_OK) {
                    MiniTimeTask task = (MiniTimeTask) data.getSerializableExtra("task");
                    moveToTop(task);
                    updateTitle();
                }
                break;
            case REQUEST_EDIT:
                if(resultCode == Activity.RESULT_OK) {
                    MiniTimeTask task = (MiniTimeTask) data.getSerializableExtra("task");
                    if(!task.isFinished()) {
                        moveToTop(task);
                        updateTitle();
                    }else {
                        // A finished edited task keeps its place: the entry with the same id is
                        // swapped for the returned object, and only that row is redrawn at i + 2.
                        for (int i = 0; i < tasks.size(); i++) {
                            MiniTimeTask _task = tasks.get(i);
                            if(_task.getId() == task.getId()) {
                                tasks.remove(i);
                                tasks.add(i, task);
                                recycler.getAdapter().notifyItemChanged(i + 2);
                                updateTitle();
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void setupRecycler() {
        // setupRecycler runs on each view creation, so tasks starts empty for each new view before
        // any load.
        lover = (MiniTimeLover) getArguments().getSerializable("lover");
        tasks = new LinkedList<>();
        recycler.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        recycler.setAdapter(new TaskAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadTasks() {
        // One increment per reply, so the counter reaches 0 only after both requests below have
        // called back, whether they succeed or fail.
        pendingRequests = -2;
        // Clearing first keeps a reload from adding the same tasks a second time.
        tasks.clear();
        loadingPB.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("loverId", String.valueOf(lover.getId()));
        map.put("finished", "false");
        HttpClient.getInstance().request(ApiUrls.timeTaskListUrl, map, new ListCallback<MiniTimeTask>(MiniTimeTask.class) {
            @Override
            public void onSuccess(List<MiniTimeTask> list) {
                // Both callbacks append to the same list in reply order, so the list has no
                // meaningful order until sortTasks runs.
                if(list != null) tasks.addAll(list);
                onLoadFinished();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                onLoadFinished();
            }
        });
        map.put("finished", "true");
        HttpClient.getInstance().request(ApiUrls.timeTaskListUrl, map, new ListCallback<MiniTimeTask>(MiniTimeTask.class) {
            @Override
            public void onSuccess(List<MiniTimeTask> list) {
                if(list != null) tasks.addAll(list);
                onLoadFinished();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                onLoadFinished();
            }
        });
    }

    private int pendingRequests;

    private void onLoadFinished() {
        // Starts at -2; the list is shown once both requests have returned
        if(++pendingRequests < 0) return;
        loadingPB.setVisibility(View.GONE);
        sortTasks();
        updateTitle();
        recycler.getAdapter().notifyDataSetChanged();
    }

    private void sortTasks() {
        Collections.sort(tasks, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTasks((MiniTimeTask) o1, (MiniTimeTask) o2);
            }

            // Unfinished tasks come before finished ones. Finished tasks are sorted by actual
            // finish time and unfinished tasks by update time, newest first in both cases. When
            // either time is null, the task without a time comes after the one with a time, and
            // two tasks without times compare as equal.
            public int compareTasks(MiniTimeTask o1, MiniTimeTask o2) {
                if(o1.isFinished() && o2.isFinished()) {
                    if(o2.getActualFinishTime() !=null && o1.getActualFinishTime() != null)
                        return o2.getActualFinishTime().compareTo(o1.getActualFinishTime());
                    // Both finish times null gives 1 - 1 = 0 (equal); only o1 null gives 1 - 0 =
                    // 1, so o1 sorts later.
                    return (o1.getActualFinishTime() == null ? 1 : 0) - (o2.getActualFinishTime() == null ? 1 : 0);
                }else if(o1.isFinished() || o2.isFinished()) {
                    // Exactly one is finished here, so a positive result puts the finished one
                    // after the unfinished one.
                    return o1.isFinished() ? 1 : -1;
                }else {
                    if(o2.getUpdateTime() != null && o1.getUpdateTime() != null)
                        return o2.getUpdateTime().compareTo(o1.getUpdateTime());
                    return (o1.getUpdateTime() == null ? 1 : 0) - (o2.getUpdateTime() == null ? 1 : 0);
                }
            }
        });
    }

    private void updateTitle() {
        Activity activity = getSafeActivity();
        // The tab label is only updated when the host is TimeInfoActivity; in any other host, the
        // call does nothing.
        if(activity instanceof TimeInfoActivity) {
            ((TimeInfoActivity) activity).setTabText(TimeInfoActivity.TAB_TASK, "事项 " + tasks.size());
        }
    }

    private void deleteTask(final MiniTimeTask task) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", task.getId());
        HttpClient.getInstance().request(ApiUrls.timeTaskDeleteUrl, null, map, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // indexOf looks up the same object that was bound, and returns early if that entry
                // is no longer in the list, for example after a reload.
                int location = tasks.indexOf(task);
                if (location < 0) {
                    return;
                }
                tasks.remove(task);
                // The removed row is at list index + 2 in the adapter.
                recycler.getAdapter().notifyItemRemoved(location + 2);
                updateTitle();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(getActivity(), "删除失败");
            }
        });
    }

    private void toggleFinished(final MiniTimeTask task, final ItemViewHolder holder) {
        final boolean preFinished = task.isFinished();
        Map<String, Object> map = new HashMap<>();
        map.put("id", task.getId());
        map.put("finished", !preFinished);
        HttpClient.getInstance().request(ApiUrls.timeTaskFinishUrl, null, map, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The local state flips only after the server confirms the change; on failure, the
                // task and its row stay as they were.
                if(preFinished) {
                    task.setFinished(false);
                    moveToTop(task);
                }else {
                    task.setFinished(true);
                    placeTask(task);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(getActivity(), "更新状态失败");
            }
        });
    }

    /**
     * Puts a newly finished task at the boundary, meaning before the first finished task, or at
     * the end if none are finished. Example: [A, B unfinished, C finished], and A gets finished:
     * after removal the list is [B, C], C is at 1, so the result is [B, A, C].
     */
    private void placeTask(MiniTimeTask task) {
        tasks.remove(task);
        for (int i = 0, size = tasks.size(); i < size; i++) {
            if (tasks.get(i).isFinished()) {
                tasks.add(i, task);
                recycler.getAdapter().notifyDataSetChanged();
                return;
            }
        }
        tasks.add(task);
        recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Entries are matched by id, not by object, so a task returned from another screen replaces
     * the entry with the same id; a new task has no match and is simply added in front.
     */
    private void moveToTop(MiniTimeTask task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == task.getId()) {
                tasks.remove(i);
                break;
            }
        }
        tasks.addFirst(task);
        recycler.getAdapter().notifyDataSetChanged();
        scrollToTop();
    }

    public void scrollToTop() {
        recycler.smoothScrollToPosition(0);
    }

    public RecyclerView getRecycler() {
        return recycler;
    }

    /**
     * The view type depends only on position: 0 is the header, 1 is the add row, and every later
     * position is a task.
     */
    private class TaskAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEAD = 0;
        private final int TYPE_ADD = 1;
        private final int TYPE_NORMAL = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The extra 2 is for the header and add rows, so an empty task list still shows both.
            return 2 + tasks.size();
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater(null);
            switch (viewType) {
                case TYPE_HEAD:
                    return ItemViewHolder.from(inflater.inflate(R.layout.fragment_time_info_task_item_head, parent, false), viewType);
                case TYPE_ADD:
                    return ItemViewHolder.from(inflater.inflate(R.layout.fragment_time_info_task_item_add, parent, false), viewType);
                case TYPE_NORMAL:
                    return ItemViewHolder.from(inflater.inflate(R.layout.fragment_time_info_task_item_normal, parent, false), viewType);
            }
            return null;
        }

        // 数据绑定
        public void bindItem(final ItemViewHolder holder, int position) {
            // holder.position is checked against the view-type constants; createItemHolder passes
            // viewType to ItemViewHolder.from.
            switch (holder.position) {
                case TYPE_HEAD:
                    break;
                case TYPE_ADD:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = TimeTaskPostActivity.createIntent(getSafeActivity(), lover, null, false);
                            startActivityForResult(intent, REQUEST_ADD);
                        }
                    });
                    break;
                case TYPE_NORMAL:
                    ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).setOffset(0).setSwipeEnabled(false);
                    // Bind data
                    final MiniTimeTask task = tasks.get(position - 2);
                    {
                        // A finishCid of 0 means there is no finisher, so the label is hidden;
                        // otherwise it shows "me" when the id matches the logged-in user and "TA"
                        // when it does not.
                        if (task.getFinishCid() != 0) {
                            if (task.getFinishCid() == DalneLixApplicationLike.user.getId()) {
                                holder.getTextView(R.id.tv_member).setVisibility(View.VISIBLE);
                                holder.setText(R.id.tv_member, "我");
                            } else {
                                holder.getTextView(R.id.tv_member).setVisibility(View.VISIBLE);
                                holder.setText(R.id.tv_member, "TA");
                            }
                        } else {
                            holder.getTextView(R.id.tv_member).setVisibility(View.GONE);
                        }
                    }
                    // Bind isFinished view
                    if (task.isFinished()) {
                        holder.getView(R.id.iv_select).setSelected(true);
                        // The strike-through flag is set here and cleared in the else branch,
                        // because a recycled TextView keeps the paint flags from its last task.
                        holder.getTextView(R.id.tv_title).getPaint().setFlags(holder.getTextView(R.id.tv_title).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.getTextView(R.id.tv_title).setAlpha(0.5f);
                        if (task.getEstimatedFinishTime() != null) {
                            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_time, formatDate(task.getEstimatedFinishTime()));
                        } else {
                            // INVISIBLE rather than GONE keeps the row layout the same whether or
                            // not a time is shown.
                            holder.getView(R.id.tv_time).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.getView(R.id.iv_select).setSelected(false);
                        holder.getTextView(R.id.tv_title).getPaint().setFlags(holder.getTextView(R.id.tv_title).getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.getTextView(R.id.tv_title).setAlpha(1.0f);
                        if (task.getEstimatedFinishTime() != null) {
                            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_time, formatDate(task.getEstimatedFinishTime()));
                        } else {
                            holder.getView(R.id.tv_time).setVisibility(View.INVISIBLE);
                        }
                    }
                    // Bind text views
                    holder.setText(R.id.tv_title, task.getContent());
                    // Bind listener
                    holder.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(TimeTaskPostActivity.createIntent(getSafeActivity(), lover, task, false), REQUEST_EDIT);
                        }
                    });
                    holder.getView(R.id.ll_content).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).settle();
                            return true;
                        }
                    });
                    holder.getView(R.id.layout_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click uses the task captured at bind time, so the toggle acts on
                            // the object stored in the list.
                            toggleFinished(task, holder);
                        }
                    });
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A delete only starts after the user confirms in the dialog; the
                            // cancel button just closes it.
                            new AlertDialog.Builder(getSafeActivity(), R.style.AlertDialog)
                                    .setMessage("确定删除待办事项？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteTask(task);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    });
                    break;
            }
        }

        /**
         * Dates are compared by local year, month and day: the same day shows a "today" label, the
         * same year shows month and day, and anything else also shows the year.
         */
        private String formatDate(Date date) {
            Date now = new Date();
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
                return "今天";
            } else if (date.getYear() == now.getYear()) {
                return String.format(Locale.CHINA, "%1$tm月%1$td日", date);
            } else {
                return String.format(Locale.CHINA, "%1ty年%1$tm月%1$td日", date);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            } else if (position == 1) {
                return TYPE_ADD;
            } else {
                return TYPE_NORMAL;
            }
        }
    }
}
