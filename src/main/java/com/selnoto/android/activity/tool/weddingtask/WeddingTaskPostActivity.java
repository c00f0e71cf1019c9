/*
 * Runs a bottom-anchored panel for creating a wedding to-do task: the user types a title, picks a
 * task group from a sliding list and can pick a due date, and pressing Done on the keyboard posts
 * the task. On create it binds views, builds a blank MiniToolTodoTask and an empty group list
 * shared with the recycler's adapter, then fetches the groups for the groupId extra and preselects
 * one. Choosing a group, creating one or picking a date each write into the same task object and
 * then call refreshDisplay. A successful post hands the created task back to the caller through
 * setResult under the "task" extra.
 */
package com.selnoto.android.activity.tool.weddingtask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.recycler.LoadMoreListener;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.TodoGroupAdapter;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskPostActivity extends BaseActivity implements TodoGroupAdapter.OnGroupSelectListener {

    /**
     * Request code for CreateTaskGroupActivity; onActivityResult matches on it to add the new
     * group.
     */
    private static final int REQUEST_CREATE_GROUP = 0;

    /* View */

    @BindView(R.id.recycler_group)
    RecyclerView groupRecycler;
    @BindView(R.id.tv_group)
    TextView groupTV;
    @BindView(R.id.iv_time)
    ImageView timeBgIV;
    @BindView(R.id.tv_time)
    TextView timeTV;
    @BindView(R.id.et_content)
    EditText contentET;

    /* Data */

    private MiniToolTodoTask task;
    private List<MiniToolTodoGroup> groups;
    private DatePickerDialog datePickerDialog;
    /**
     * Outer group id from the "groupId" extra, 0 if absent; it is sent with both API calls and
     * passed on to group creation.
     */
    private int groupId;
    /**
     * Group to preselect once groups load, or -1 when the caller gave none.
     */
    private int taskGroupId;

    /**
     * @param fromGroupId 用于查询任务分组的groupId
     * @param requestCode 对此Activity的requestCode 用于在onActivityResult中识别结果是由哪个Activity返回来的
     */
    public static void start(Activity fromActivity, int fromGroupId, int requestCode) {
        // Passing -1 leaves the taskGroupId extra out, so the first loaded group gets preselected.
        startWithTaskGroup(fromActivity, fromGroupId, -1, requestCode);
    }

    public static void startWithTaskGroup(Activity fromActivity, int fromGroupId, int fromTaskGroupId, int requestCode) {
        Intent i = new Intent(fromActivity, WeddingTaskPostActivity.class);
        i.putExtra("groupId", fromGroupId);

        // Only positive ids are stored; otherwise setupViews reads the default of -1.
        if (fromTaskGroupId > 0) {
            i.putExtra("taskGroupId", fromTaskGroupId);
        }
        fromActivity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_post);
        // setupViews must come first, because it creates the task, the group list and the date
        // dialog that the next two calls use. The refresh here shows an empty group name until the
        // load returns.
        setupViews();
        loadTaskGroups();
        refreshDisplay();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the root layout closes the panel.
            case R.id.ll_root:
                finish();
                break;
            case R.id.ll_group_layout:
                // The toggle goes by current visibility; hiding sets INVISIBLE only when its
                // animation ends.
                if (groupRecycler.getVisibility() != View.VISIBLE) {
                    showGroupList();
                } else {
                    hideGroupList();
                }
                break;
            case R.id.fl_time:
                datePickerDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; a created group must arrive in the data under
        // "group".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CREATE_GROUP:
                    MiniToolTodoGroup group = (MiniToolTodoGroup) data.getSerializableExtra("group");
                    groups.add(group);
                    groupRecycler.getAdapter().notifyItemInserted(groups.size());
                    // The new group is selected at once, which also hides the list and redraws the
                    // panel.
                    onGroupSelected(group);
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Requests no transition animation when the panel closes.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public void onGroupSelected(MiniToolTodoGroup group) {
        // Both the group object and its id are set so the two stay in step on the task.
        task.setTaskGroup(group);
        task.setTodoGroupId(group.getId());
        hideGroupList();
        refreshDisplay();
    }

    @Override
    public void onAddClick() {
        // With 8 or more groups loaded, only a toast is shown and the create screen never opens.
        if (groups.size() >= 8) {
            ToastUtil.show(this, "目前最多只能创建8个分组哦");
        } else {
            // The new group comes back through onActivityResult under REQUEST_CREATE_GROUP.
            CreateTaskGroupActivity.start(this, groupId, REQUEST_CREATE_GROUP);
            EventTracker.onEvent(this, "筹婚任务-新建分组-进入", "页面", "创建任务页");
        }
    }

    /**
     * 配置View
     */
    private void setupViews() {
        // Anchors the window to the bottom at full width and content height, so the activity shows
        // as a bottom panel.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.horizontalMargin = 0;
        getWindow().setAttributes(layoutParams);

        groupId = getIntent().getIntExtra("groupId", 0);
        taskGroupId = getIntent().getIntExtra("taskGroupId", -1);
        task = new MiniToolTodoTask();
        groups = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // Starts on today's date; the listener is null because the positive button is replaced
        // below with one that reads the picker directly.
        datePickerDialog = new DatePickerDialog(this, null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // Binding happens after the data fields exist and before any view field is used below.
        ButterKnife.bind(this);
        contentET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action saves. The text is copied into the task first
                // because saveTask posts the task object as it stands. Returning false lets other
                // actions take their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    task.setTitle(contentET.getText().toString());
                    saveTask();
                    return true;
                } else {
                    return false;
                }
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // This Date constructor counts years from 1900 and months from zero, and
                // DatePicker's month is also zero-based, so only the year is offset.
                task.setExecuteTime(new Date(year - 1900, month, day));
                dialog.dismiss();
                refreshDisplay();
                EventTracker.onEvent(WeddingTaskPostActivity.this, "筹婚任务-设置到期日","位置","创建任务");
            }
        });
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Runs on every dismissal, including cancel, and brings the keyboard back to the content
        // field.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputMethodManager.showSoftInput(contentET, 0);
            }
        });

        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        groupRecycler.setAdapter(new TodoGroupAdapter(this, groups, this));
        groupRecycler.setItemAnimator(new DefaultItemAnimator());
        groupRecycler.addItemDecoration(new LoadMoreListener(this));
    }

    /**
     * 加载任务分组
     */
    private void loadTaskGroups() {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/todo/group", params, new ListCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class) {

            @Override
            public void onSuccess(List<MiniToolTodoGroup> list) {
                // The list is cleared even for an empty result, so a reload replaces the groups
                // rather than appending to them.
                groups.clear();
                if (list != null && !list.isEmpty()) {
                    groups.addAll(list);
                    // A group the user already chose is kept; only a task without one gets a
                    // default.
                    if (task.getTaskGroup() == null) {
                        // Example: with taskGroupId 5 and loaded ids 3 and 5, the second group is
                        // picked; with -1 or no match, the first group is used.
                        if (taskGroupId > 0) {
                            for (MiniToolTodoGroup group : list) {
                                if (group.getId() == taskGroupId) {
                                    task.setTaskGroup(group);
                                    break;
                                }
                            }
                        }
                        if (task.getTaskGroup() == null) {
                            task.setTaskGroup(list.get(0));
                        }
                        task.setTodoGroupId(task.getTaskGroup().getId());
                    }
                }
                // On an empty result the task keeps no group, and saveTask will refuse to post.
                groupRecycler.getAdapter().notifyDataSetChanged();
                refreshDisplay();
            }

            // A failed load does nothing, leaving the list empty and the task without a group.
            @Override
            public void onFailure() {
            }

        });
    }

    /**
     * 刷新界面
     */
    private void refreshDisplay() {
        // The group name stays blank until a group is set. The date cell shows only the day of the
        // month, and its background changes once a date exists.
        groupTV.setText(task.getTaskGroup() == null ? "" : task.getTaskGroup().getTitle());
        if (task.getExecuteTime() == null) {
            timeBgIV.setImageResource(R.drawable.ic_calendar);
            timeTV.setText("");
        } else {
            timeBgIV.setImageResource(R.drawable.bg_calendar);
            timeTV.setText("" + task.getExecuteTime().getDate());
        }
    }

    /**
     * 保存任务
     */
    private void saveTask() {
        // Without a group the post is refused with a toast, and the typed title stays on the task.
        if (task.getTaskGroup() == null) {
            ToastUtil.show(this, "还没选择分组");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            // groupId travels as a request parameter beside the task body, and the callback parses
            // the response as a MiniToolTodoTask.
            ApiClient.post("/tool/todo/task", task, params, new ApiCallback(MiniToolTodoTask.class) {

                @Override
                public void onSuccess(Object object) {
                    onTaskCreated((MiniToolTodoTask) object);
                }

                // A failed post is silent and the panel stays open.
                @Override
                public void onFailure() {
                }

                public void onTaskCreated(MiniToolTodoTask task) {
                    // A null parsed task counts as a failure and keeps the panel open.
                    if (task != null) {
                        ToastUtil.show(WeddingTaskPostActivity.this, "新建任务成功");
                        Intent intent = new Intent();
                        intent.putExtra("task", task);
                        // The caller's onActivityResult receives RESULT_OK with the created task
                        // under "task".
                        WeddingTaskPostActivity.this.setResult(RESULT_OK, intent);
                        WeddingTaskPostActivity.this.finish();
                    } else {
                        ToastUtil.show(WeddingTaskPostActivity.this, "新建任务失败");
                    }
                }
            });
        }
    }

    /**
     * 显示任务分组列表
     */
    private void showGroupList() {
        // Visibility and clickability are set when the slide starts, so the list is shown while it
        // moves back to its resting position.
        groupRecycler.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                groupRecycler.setVisibility(View.VISIBLE);
                groupRecycler.setClickable(true);
            }
        }).start();
    }

    /**
     * 隐藏任务分组列表
     */
    private void hideGroupList() {
        // Slides the list down by its own height and hides it only after the motion ends, so it
        // stays visible while leaving.
        groupRecycler.animate().translationY(groupRecycler.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                groupRecycler.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
