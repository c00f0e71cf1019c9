/*
 * Shows a lover's tasks in a tab of TimeInfoActivity as a list: a heading row, an "add" row, then
 * one row per task, with unfinished tasks above finished ones. Loading waits until the fragment is
 * first visible. It then fetches unfinished and finished tasks with two list requests into the
 * shared tasks list, and sorts and shows them once both callbacks have run. Rows open the post
 * screen to add or edit a task, and the results come back through onActivityResult. Finish
 * toggling and deletion call the server first and then reorder or remove rows locally, each
 * followed by an adapter notification.
 */
package com.selnoto.android.activity.time;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.net.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.SlideHorizontalFrameLayout;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeTask;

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
     * Request codes that let onActivityResult tell a newly added task from an edited one.
     */
    private static final int REQUEST_ADD_TASK = 0;
    private static final int REQUEST_EDIT_TASK = 1;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.pb_loading)
    CircleProgressBar loadingPB;

    private MiniTimeLover lover;
    /**
     * Adapter position p of 2 or more maps to index p - 2 in this list; it is created in
     * setupViews, so it is null until the view exists.
     */
    private LinkedList<MiniTimeTask> tasks;
    /**
     * Set the first time the fragment becomes visible; onViewCreated uses it to run a load that
     * setUserVisibleHint could not run because the views were not bound yet.
     */
    private boolean dataRequested;
    /**
     * Negative while list requests are outstanding; see loadTasks and onTaskLoaded.
     */
    private int pendingRequests;

    /**
     * The lover travels in the arguments bundle so it survives fragment recreation; setupViews
     * reads it back under the same "lover" key.
     */
    public static TimeInfoTaskFragment newInstance(MiniTimeLover lover) {
        TimeInfoTaskFragment fragment = new TimeInfoTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("lover", lover);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_info_task, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding must come before setupViews, because it assigns recycler and loadingPB.
        ButterKnife.bind(this, view);
        setupViews();
        // Covers the case where the fragment became visible before its view existed; if it has not
        // been visible yet, loading waits for setUserVisibleHint.
        if (dataRequested) {
            loadTasks();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("setUserVisibleHint", "" + isVisibleToUser);
        Log.d("setUserVisibleHint", "" + getUserVisibleHint());
        // Loads at most once per fragment instance, on first visibility. loadingPB is null before
        // onViewCreated binds the views, so in that case only the flag is set and onViewCreated
        // performs the load.
        if (isVisibleToUser && !dataRequested) {
            if (loadingPB != null) {
                loadTasks();
            }
            dataRequested = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_TASK:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned task is put at the head of the list, replacing any entry with
                    // the same id, so a new task appears first.
                    MiniTimeTask task = (MiniTimeTask) data.getSerializableExtra("task");
                    moveToTop(task);
                    updateTitle();
                }
                break;
            case REQUEST_EDIT_TASK:
                if (resultCode == Activity.RESULT_OK) {
                    MiniTimeTask task = (MiniTimeTask) data.getSerializableExtra("task");
                    // An edited task that is still unfinished moves to the top like a new one; a
                    // finished one keeps its position and is replaced in place, matched by id.
                    if (!task.isFinished()) {
                        moveToTop(task);
                        updateTitle();
                        return;
                    }
                    for (int i = 0; i < tasks.size(); i++) {
                        if (tasks.get(i).getId() == task.getId()) {
                            tasks.remove(i);
                            tasks.add(i, task);
                            recycler.getAdapter().notifyItemChanged(i + 2);// 加2为了跳过“事项”标题和“增加事项”按钮
                            updateTitle();
                            break;
                        }
                    }
                }
                break;
        }
    }

    private void setupViews() {
        lover = (MiniTimeLover) getArguments().getSerializable("lover");
        tasks = new LinkedList<>();

        recycler.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
        recycler.setAdapter(new TaskListAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadTasks() {
        // two requests (unfinished and finished); the list is shown once both have returned
        pendingRequests = -2;
        // Clearing before the requests means both responses append to an empty list, in whichever
        // order they arrive.
        tasks.clear();
        loadingPB.setVisibility(View.VISIBLE);
        // The same map is sent with both requests; only the finished value changes between them.
        Map<String, Object> params = new HashMap<>();
        params.put("loverId", lover.getId());
        params.put("finished", "false");
        ApiClient.requestList("/timeTask/list", params, new ListCallback<MiniTimeTask>(MiniTimeTask.class) {
            @Override
            public void onSuccess(List<MiniTimeTask> data) {
                if (data != null) {
                    tasks.addAll(data);
                }
                onTaskLoaded();
            }

            @Override
            public void onError() {
                // Errors still count toward the two expected callbacks, so a failed request leaves
                // only the other half of the list instead of a spinner that never hides.
                onTaskLoaded();
            }
        });
        params.put("finished", "true");
        ApiClient.requestList("/timeTask/list", params, new ListCallback<MiniTimeTask>(MiniTimeTask.class) {
            @Override
            public void onSuccess(List<MiniTimeTask> data) {
                if (data != null) {
                    tasks.addAll(data);
                }
                onTaskLoaded();
            }

            @Override
            public void onError() {
                onTaskLoaded();
            }
        });
    }

    private void onTaskLoaded() {
        // Starting from -2, the first callback gives -1 and returns; the second gives 0, which
        // hides the spinner and sorts, titles and redraws the combined list.
        pendingRequests++;
        if (pendingRequests >= 0) {
            loadingPB.setVisibility(View.GONE);
            sortTasks();
            updateTitle();
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    private void sortTasks() {
        // Orders unfinished tasks before finished ones, unfinished by update time and finished by
        // actual finish time, newest first in both groups.
        Collections.sort(tasks, new Comparator<MiniTimeTask>() {
            @Override
            public int compare(MiniTimeTask lhs, MiniTimeTask rhs) {
                // When either time is null, the task without a time is placed after the one with a
                // time, and two tasks without times compare as equal.
                if (lhs.isFinished() && rhs.isFinished()) {
                    // latest finished first
                    return rhs.getActualFinishTime() != null && lhs.getActualFinishTime() != null ? rhs.getActualFinishTime().compareTo(lhs.getActualFinishTime()) : compareNulls(lhs.getActualFinishTime(), rhs.getActualFinishTime());
                } else if (!lhs.isFinished() && !rhs.isFinished()) {
                    // latest update first
                    return rhs.getUpdateTime() != null && lhs.getUpdateTime() != null ? rhs.getUpdateTime().compareTo(lhs.getUpdateTime()) : compareNulls(lhs.getUpdateTime(), rhs.getUpdateTime());
                } else {
                    // put finished to tail
                    return lhs.isFinished() ? 1 : -1;
                }
            }
        });
    }

    /**
     * Returns 1 when only lhs is null, -1 when only rhs is null, and 0 when both or neither are
     * null; e.g. (null, date) gives 1 - 0 = 1, so lhs sorts after.
     */
    private int compareNulls(Object lhs, Object rhs) {
        return (lhs == null ? 1 : 0) - (rhs == null ? 1 : 0);
    }

    /**
     * The title of tab 0 shows the current task count; outside TimeInfoActivity nothing is
     * updated.
     */
    private void updateTitle() {
        Activity activity = getSafeActivity();
        if (activity instanceof TimeInfoActivity) {
            ((TimeInfoActivity) activity).updateTabTitle(0, "事项 " + tasks.size());
        }
    }

    /**
     * The row is removed only after the server confirms the deletion; on failure the list is
     * unchanged and a toast is shown.
     */
    private void deleteTask(final MiniTimeTask task) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", task.getId());
        ApiClient.request("/timeTask/delete", null, params, new ApiCallback<Void>(Void.class) {
            @Override
            public void onSuccess(Void data) {
                // The index is read before the removal so that the correct row is animated out. If
                // the task is no longer in the list, the index is -1 and nothing is changed.
                int index = tasks.indexOf(task);
                if (index < 0) {
                    return;
                }
                tasks.remove(task);
                recycler.getAdapter().notifyItemRemoved(index + 2);
                updateTitle();
            }

            @Override
            public void onError() {
                ToastUtil.show(getActivity(), "删除失败");
            }
        });
    }

    /**
     * The new state sent is the inverse of the state captured before the request, and the local
     * task changes only on success. An undone task moves to the top; a newly finished one goes to
     * the start of the finished tasks through reinsertUnfinished.
     */
    private void toggleFinished(final MiniTimeTask task, final AdapterViewHolder holder) {
        final boolean finished = task.isFinished();
        Map<String, Object> params = new HashMap<>();
        params.put("id", task.getId());
        params.put("finished", !finished);
        ApiClient.request("/timeTask/finish", null, params, new ApiCallback<Void>(Void.class) {
            @Override
            public void onSuccess(Void data) {
                if (finished) {
                    // -> undo
                    task.setFinished(false);
                    moveToTop(task);
                } else {
                    // -> done
                    task.setFinished(true);
                    reinsertUnfinished(task);
                }
            }

            @Override
            public void onError() {
                ToastUtil.show(getActivity(), "更新状态失败");
            }
        });
    }

    /**
     * Removes the task and inserts it before the first finished task, or at the end when there is
     * none; e.g. with [A, B, C, F1] and B just finished, B is removed and re-added before F1,
     * giving [A, C, B, F1].
     */
    private void reinsertUnfinished(MiniTimeTask task) {
        tasks.remove(task);
        int size = tasks.size();
        // size is read after the removal, and the loop returns right after the insert, so the
        // bound never goes stale.
        for (int i = 0; i < size; i++) {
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
     * Matches by id rather than by object, so a task object returned from another screen replaces
     * the old entry; if no entry matches, the task is simply added at the head.
     */
    private void moveToTop(MiniTimeTask task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == task.getId()) {
                tasks.remove(i);
                break;
            }
        }
        tasks.addFirst(task);
        // A full refresh is used because the moved row may come from any position.
        recycler.getAdapter().notifyDataSetChanged();
        scrollToTop();
    }

    public void scrollToTop() {
        // Position 0 is the heading row, so this shows the top of the list including the header.
        recycler.smoothScrollToPosition(0);
    }

    public RecyclerView getRecycler() {
        return recycler;
    }

    /**
     * Positions 0 and 1 are the fixed heading and add rows, and every other position p shows
     * tasks.get(p - 2).
     */
    private class TaskListAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_HEAD = 0;
        private final int VIEW_TYPE_ADD = 1;
        private final int VIEW_TYPE_NORMAL = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // E.g. three tasks give five rows; an empty list still shows the two fixed rows.
            return tasks.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return VIEW_TYPE_HEAD;
            if (position == 1) return VIEW_TYPE_ADD;
            return VIEW_TYPE_NORMAL;
        }

        /**
         * The view type is stored in the holder, and bindItem switches on that rather than on the
         * position.
         */
        public AdapterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            LayoutInflater inflater = getLayoutInflater(null);
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_task_item_head, parent, false), viewType);
                    break;
                case VIEW_TYPE_ADD:
                    holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_task_item_add, parent, false), viewType);
                    break;
                case VIEW_TYPE_NORMAL:
                    holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_task_item_normal, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindItem(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case VIEW_TYPE_HEAD:
                    break;
                case VIEW_TYPE_ADD:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(TimeTaskPostActivity.createIntent(getSafeActivity(), lover, null, false), REQUEST_ADD_TASK);
                        }
                    });
                    break;
                case VIEW_TYPE_NORMAL:
                    final MiniTimeTask task = tasks.get(position - 2);// 索引取决于头部数目
                    ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).setOffset(0).setSwipeEnabled(false);
                    // A finishCid of 0 hides the member label; otherwise it reads "我" when it
                    // matches the signed-in user's id and "TA" for anyone else.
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
                    if (task.isFinished()) {
                        holder.getView(R.id.iv_select).setSelected(true);
                        // setFlags replaces every paint flag, not just the strike-through one. Only
                        // the strike-through bit is changed, and the unfinished branch clears just
                        // that bit so that recycled rows lose the strike-through.
                        holder.getTextView(R.id.tv_title).getPaint().setFlags(holder.getTextView(R.id.tv_title).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.getTextView(R.id.tv_title).setAlpha(0.5f);
                        // INVISIBLE rather than GONE keeps the time's space in the row, so rows
                        // keep the same layout whether or not a time is set.
                        if (task.getEstimatedFinishTime() != null) {
                            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_time, formatDate(task.getEstimatedFinishTime()));
                        } else {
                            holder.getView(R.id.tv_time).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.getView(R.id.iv_select).setSelected(false);
                        holder.getTextView(R.id.tv_title).getPaint().setFlags(holder.getTextView(R.id.tv_title).getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.getTextView(R.id.tv_title).setAlpha(1f);
                        if (task.getEstimatedFinishTime() != null) {
                            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_time, formatDate(task.getEstimatedFinishTime()));
                        } else {
                            holder.getView(R.id.tv_time).setVisibility(View.INVISIBLE);
                        }
                    }
                    holder.setText(R.id.tv_title, task.getContent());
                    // Each listener captures this bind's task and holder and is set again on every
                    // rebind, so a recycled row never acts on a task it used to show.
                    holder.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(TimeTaskPostActivity.createIntent(getSafeActivity(), lover, task, false), REQUEST_EDIT_TASK);
                        }
                    });
                    holder.getView(R.id.ll_content).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ((SlideHorizontalFrameLayout) holder.getView(R.id.fl_root)).settle();
                            // Returning true consumes the long press after the sliding layout
                            // settles.
                            return true;
                        }
                    });
                    holder.getView(R.id.layout_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleFinished(task, holder);
                        }
                    });
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion needs confirmation in a dialog, and only the positive
                            // button calls deleteTask.
                            new AlertDialog.Builder(getSafeActivity(), R.style.AlertDialog)
                                    .setMessage("确定删除待办事项？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            deleteTask(task);
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                    break;
            }
        }

        /**
         * Today's date gives "今天", another day in the current year gives month and day, and other
         * years also get a two-digit year; all checks use the local calendar fields of Date.
         */
        private String formatDate(Date date) {
            Date now = new Date();
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth()
                    && date.getDate() == now.getDate()) {
                return "今天";
            } else if (date.getYear() == now.getYear()) {
                return String.format(Locale.CHINA, "%1$tm月%1$td日", date);
            } else {
                return String.format(Locale.CHINA, "%1ty年%1$tm月%1$td日", date);
            }
        }
    }
}
