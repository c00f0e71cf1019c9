/*
 * Edits one wedding to-do task and returns the saved task to the activity that started it. start()
 * passes the customer group and, optionally, the task as intent extras, and initViews() reads them
 * back before anything else touches the task. Every edit (star, date, group, assigned members)
 * changes the task object first and then calls refreshViews() to redraw from it. A slide-down
 * group panel is inflated into the root view, filled by loadGroups() and shown or hidden by
 * animation. Saving copies the two text fields into the task, PUTs it, and on a non-null reply
 * sets RESULT_OK with the task and finishes.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalnelix.lib.a.LoadMoreListener;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.c.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.TodoGroupAdapter;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskDetailActivity extends BaseActivity3 implements View.OnClickListener, TodoGroupAdapter.OnGroupSelectListener {

    /**
     * Request codes for the two child screens, told apart in onActivityResult.
     */
    private static final int REQUEST_MEMBERS = 0;
    private static final int REQUEST_GROUP = 1;

    /**
     * The task extra is only put when non-null; initViews() then falls back to a new empty task,
     * so the screen always has a task to edit.
     */
    public static void start(Activity activity, MiniCustomerGroup customerGroup, @Nullable MiniToolTodoTask task, int requestCode) {
        Intent intent = new Intent(activity, WeddingTaskDetailActivity.class);
        intent.putExtra("group", customerGroup);
        if (task != null) {
            intent.putExtra("task", task);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private MiniCustomerGroup customerGroup;
    private MiniToolTodoTask task;
    private InputMethodManager inputMethodManager;

    private List<MiniToolTodoGroup> taskGroups;
    private DatePickerDialog datePickerDialog;
    private View groupPanel;
    private View groupPanelHead;
    private RecyclerView groupRecycler;
    private View groupShadow;

    @BindView(a = R.id.tv_date)
    TextView dateTV;
    @BindView(a = R.id.iv_collect)
    ImageView collectIV;
    @BindView(a = R.id.et_content)
    EditText contentET;
    @BindView(a = R.id.et_remark)
    EditText remarkET;
    @BindView(a = R.id.tv_involve)
    TextView involveTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_detail);
        initViews();
        loadGroups();
        refreshViews();
        // Content and remark are filled from the task once; refreshes keep what the user types.
        contentET.setText(task.getTitle());
        remarkET.setText(task.getRemark());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the save item as handled; every other item goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_save:
                // The text fields are copied into the task only here, because refreshViews() and
                // saveTask() read the task object and not the fields.
                task.setTitle(contentET.getText().toString());
                task.setRemark(remarkET.getText().toString());
                saveTask();
                EventTracker.onEvent(this, "筹婚任务-保存任务详情", "页面", "所有任务页");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MEMBERS:
                    // The selected member list replaces the task's whole assignment list rather
                    // than merging with it.
                    task.setAssignMembers((List<MiniCustomerGroupMember>) data.getSerializableExtra("selectMembers"));
                    refreshViews();
                    break;
                case REQUEST_GROUP:
                    MiniToolTodoGroup group = (MiniToolTodoGroup) data.getSerializableExtra("group");
                    // The newly created group is appended to the shared list the adapter reads,
                    // then selected, which also hides the panel.
                    taskGroups.add(group);
                    groupRecycler.getAdapter().notifyItemInserted(taskGroups.size());
                    onGroupSelected(group);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                datePickerDialog.show();
                break;
            case R.id.toolbar_title:
                showGroupPanel();
                break;
            case R.id.iv_collect:
                // The tap toggles the star flag and logs a different event for each direction;
                // refreshViews() then swaps the star icon.
                if (!task.isStar()) {
                    task.setStar(true);
                    EventTracker.onEvent(WeddingTaskDetailActivity.this, "筹婚任务-标星", "页面", "任务详情页");
                } else {
                    task.setStar(false);
                    EventTracker.onEvent(WeddingTaskDetailActivity.this, "筹婚任务-取消标星", "页面", "任务详情页");
                }
                refreshViews();
                break;
            case R.id.ll_involve:
                // The current assignment is cast to ArrayList for the member picker, whose result
                // comes back under REQUEST_MEMBERS.
                WeddingTaskSelectMemberActivity.start(this, customerGroup, (ArrayList<MiniCustomerGroupMember>) task.getAssignMembers(), REQUEST_MEMBERS);
                EventTracker.onEvent(WeddingTaskDetailActivity.this, "筹婚任务-指派-进入");
                break;
        }
    }

    @Override
    public void onGroupSelected(MiniToolTodoGroup group) {
        // Both the group object and its id are set: refreshViews() reads the object for the title,
        // while the id goes to the server with the task.
        task.setTaskGroup(group);
        task.setTodoGroupId(group.getId());
        refreshViews();
        hideGroupPanel();
    }

    @Override
    public void onAddClick() {
        // Caps groups at 8 by the count already loaded: with 8 groups a toast is shown, with 7 the
        // create screen opens under REQUEST_GROUP.
        if (taskGroups.size() >= 8) {
            ToastUtil.show(this, "目前最多只能创建8个分组哦");
        } else {
            CreateTaskGroupActivity.start(this, customerGroup.getId(), REQUEST_GROUP);
            EventTracker.onEvent(WeddingTaskDetailActivity.this, "筹婚任务-新建分组-进入", "页面", "任务详情页");
        }
    }

    @Override
    public void onBackPressed() {
        // While the group panel is showing, back only closes the panel and keeps the activity
        // open.
        if (groupPanel.getVisibility() == View.VISIBLE) {
            hideGroupPanel();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        customerGroup = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
        // The task must be set before the date picker and the group adapter are built below, since
        // both read it.
        if (getIntent().hasExtra("task")) {
            task = (MiniToolTodoTask) getIntent().getSerializableExtra("task");
        }
        if (task == null) {
            task = new MiniToolTodoTask();
        }

        taskGroups = new ArrayList<>();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        ViewUtils.setDrawableRight(getTitleTV(), R.drawable.icon_arrow_down);
        getTitleTV().setCompoundDrawablePadding(DensityUtil.dp2px(this, 2.0F));
        getTitleTV().setOnClickListener(this);

        Date executeTime = task.getExecuteTime();
        if (executeTime == null) {
            // A task with no execute time opens the picker on the current day, but the task's date
            // stays unset until the positive button is pressed.
            executeTime = new Date();
        }

        // Date.getYear() counts from 1900 and getMonth() from zero, which is why 1900 is added to
        // the year here and subtracted again when the picked date is stored.
        datePickerDialog = new DatePickerDialog(
                this,
                null,
                executeTime.getYear() + 1900,
                executeTime.getMonth(),
                executeTime.getDate());
        // The picker is built with a null listener, so the date is read straight from its
        // DatePicker when this replaced positive button is pressed.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker dp = datePickerDialog.getDatePicker();
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                // Only year, month and day are kept; the time of day of the new Date is midnight.
                task.setExecuteTime(new Date(year - 1900, month, day));
                dialog.dismiss();
                refreshViews();
                EventTracker.onEvent(WeddingTaskDetailActivity.this, "筹婚任务-设置到期日", "位置", "创建任务");
            }
        });

        groupPanel = getLayoutInflater().inflate(R.layout.activity_wedding_task_detail_group, getRootView(), false);
        groupPanelHead = groupPanel.findViewById(R.id.fl_head);
        groupRecycler = (RecyclerView) groupPanel.findViewById(R.id.recycler);
        groupShadow = groupPanel.findViewById(R.id.view_shadow);
        groupPanel.setVisibility(View.GONE);

        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same taskGroups list that loadGroups() and onActivityResult fill,
        // plus the task's current group to mark as selected.
        groupRecycler.setAdapter(new TodoGroupAdapter(this, taskGroups, this).setSelectedGroup(task.getTaskGroup()));
        groupRecycler.setItemAnimator(new DefaultItemAnimator());
        groupRecycler.addItemDecoration(new LoadMoreListener(this));

        // Tapping the shadow area outside the list closes the panel.
        groupShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGroupPanel();
            }
        });

        getRootView().addView(groupPanel);
        // laid out invisibly first so the panel height is known when hiding it
        groupPanel.setVisibility(View.INVISIBLE);
        groupPanel.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the layout pass, so hideGroupPanel() sees the recycler's real height.
                hideGroupPanel();
            }
        });
    }

    private void loadGroups() {
        Map<String, Object> params = new HashMap<>();
        // Groups are fetched by the customer group's id.
        params.put("groupId", customerGroup.getId());
        ApiClient.get("/tool/todo/group", params, new ListCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class) {
            @Override
            public void onSuccess(List<MiniToolTodoGroup> groups) {
                // The list is cleared and refilled rather than replaced, because the adapter holds
                // this same list object; a null reply leaves it empty.
                taskGroups.clear();
                if (groups != null) {
                    taskGroups.addAll(groups);
                }
                groupRecycler.getAdapter().notifyDataSetChanged();
                // More rows change the recycler's height, so the panel is laid out invisibly again
                // and hidden after layout, recomputing its off-screen offset.
                groupPanel.setVisibility(View.INVISIBLE);
                groupPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        hideGroupPanel();
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void refreshViews() {
        if (task.getTaskGroup() == null) {
            // With no group the toolbar title is empty; the title view is also what opens the
            // group panel.
            setTitle("");
        } else {
            setTitle(task.getTaskGroup().getTitle());
        }

        if (task.getExecuteTime() == null) {
            dateTV.setText("设置日期");
        } else {
            // Shows the two-digit month and day from the same Date argument.
            dateTV.setText(String.format("%1$tm月%1$td日", task.getExecuteTime()));
        }

        collectIV.setImageResource(task.isStar() ? R.drawable.star_yellow : R.drawable.star_stroke_black);

        StringBuilder involves = new StringBuilder();
        if (task.getAssignMembers() != null) {
            for (MiniCustomerGroupMember assignMember : task.getAssignMembers()) {
                // Names are joined with single spaces, each with an @ prefix; members A and B give
                // "@A @B", and no members give an empty string.
                if (involves.length() > 0) {
                    involves.append(" ");
                }
                involves.append("@").append(assignMember.getName());
            }
        }
        involveTV.setText(involves.toString());
    }

    private void showGroupPanel() {
        // The keyboard is closed and focus moved to the date view before the panel opens over the
        // form.
        inputMethodManager.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
        dateTV.requestFocus();

        AnimatorSet set = new AnimatorSet();
        // Targets alpha 1 for the head and shadow and translationY 0 for the recycler; the panel
        // itself becomes VISIBLE in the listener's start callback.
        set.play(ObjectAnimator.ofFloat(groupPanelHead, "alpha", 1f)).with(ObjectAnimator.ofFloat(groupShadow, "alpha", 1f)).with(ObjectAnimator.ofFloat(groupRecycler, "translationY", 0f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                groupPanel.setVisibility(View.VISIBLE);
            }
        });
        set.start();
    }

    private void hideGroupPanel() {
        AnimatorSet set = new AnimatorSet();
        // The recycler's target translationY is minus its own height, so a height of 0 before
        // layout would give a target of 0; the post() calls in initViews() and loadGroups() wait
        // for layout for this reason.
        set.play(ObjectAnimator.ofFloat(groupPanelHead, "alpha", 0f)).with(ObjectAnimator.ofFloat(groupShadow, "alpha", 0f)).with(ObjectAnimator.ofFloat(groupRecycler, "translationY", -groupRecycler.getHeight()));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel turns GONE in the listener's end callback, which is what onBackPressed()
                // checks.
                groupPanel.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    private void saveTask() {
        // Assigned members are sent as a list of their ids; no members gives an empty list, not
        // null.
        List<Integer> assignMids = new ArrayList<>();
        if (task.getAssignMembers() != null) {
            for (MiniCustomerGroupMember assignMember : task.getAssignMembers()) {
                assignMids.add(assignMember.getId());
            }
        }
        task.setTaskAssignMids(assignMids);

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", customerGroup.getId());
        // The task goes as the request body to a path built from its id, with the customer group
        // id as a parameter.
        ApiClient.put("/tool/todo/task/" + task.getId(), task, params, new ApiCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(MiniToolTodoTask savedTask) {
                onSaved(savedTask);
            }

            public void onSaved(MiniToolTodoTask assignTask) {
                // Only a non-null reply counts as saved: the returned task is handed back as the
                // "task" extra with RESULT_OK and the activity finishes; otherwise a failure toast
                // shows and the screen stays open.
                if (assignTask != null) {
                    ToastUtil.show(WeddingTaskDetailActivity.this, "保存成功");
                    Intent data = new Intent();
                    data.putExtra("task", assignTask);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtil.show(WeddingTaskDetailActivity.this, "保存失败");
                }
            }
        });
    }

}
