/*
 * Lets the user create one task in a wedding to-do list: pick a task group, optionally pick a
 * date, type a title and press Done to post it. The launching activity passes the list's groupId
 * and, optionally, a task group to preselect. onCreate builds the views, then asks the server for
 * the list's task groups, and the reply fills the shared groups list and picks a default group.
 * Each user choice writes into the single task object and calls refreshViews, which redraws the
 * group and date labels from that object. A successful post returns the server's task to the
 * caller and closes the screen.
 */
package com.selnoto.android.ui.tool.weddingtask;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.TodoGroupAdapter;
import com.selnoto.android.ui.base.BaseActivity;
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
     * Upper limit on task groups; onAddClick refuses to open the create-group screen once the
     * loaded list holds this many.
     */
    public static final int maxGroupCount = 8;
    /**
     * Request code for the create-group screen, matched in onActivityResult.
     */
    private static final int requestCreateGroup = 0;

    @BindView(R.id.recycler_group) RecyclerView groupRecycler;
    @BindView(R.id.tv_group) TextView groupTV;
    @BindView(R.id.iv_time) ImageView timeBgIV;
    @BindView(R.id.tv_time) TextView timeTV;
    @BindView(R.id.et_content) EditText contentET;

    /**
     * Id of the to-do list, sent as groupId when loading groups and when posting the task.
     */
    private int groupId;
    /**
     * Task group to preselect; -1 when none was passed, and only values above zero are used.
     */
    private int taskGroupId;
    /**
     * Task being built; the group choice, date and title are all written here and refreshViews
     * reads it back.
     */
    private MiniToolTodoTask task;
    private List<MiniToolTodoGroup> groups;
    private DatePickerDialog datePickerDialog;

    public static void start(Activity activity, int groupId, int requestCode){
        start(activity, groupId, -1, requestCode);
    }

    public static void start(Activity activity, int groupId, int taskGroupId, int requestCode){
        Intent intent = new Intent(activity, WeddingTaskPostActivity.class);
        intent.putExtra("groupId", groupId);
        // A taskGroupId of zero or less is not stored, so initViews reads its -1 default and
        // loadGroups falls back to the first group.
        if(taskGroupId > 0){
            intent.putExtra("taskGroupId", taskGroupId);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_post);
        initViews();
        loadGroups();
        refreshViews();
    }

    /**
     * Click handler for the root area, the group row and the date box; other ids are ignored.
     */
    public void onClick(View view){
        switch(view.getId()){
            // Tapping the root area closes the screen without posting.
            case R.id.ll_root:
                finish();
                break;
            case R.id.ll_group_layout:
                // Toggles the group list; hideGroupList leaves it INVISIBLE, not GONE, so this
                // check tells the two states apart.
                if(groupRecycler.getVisibility() == View.VISIBLE){
                    hideGroupList();
                }else{
                    showGroupList();
                }
                break;
            case R.id.fl_time:
                // The dialog was created in initViews, so onCreate must have run before the date
                // box can be tapped.
                datePickerDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored, including from the create-group screen.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == requestCreateGroup){
            // The create-group screen returns the new group under "group"; it is appended and
            // selected at once.
            MiniToolTodoGroup group = (MiniToolTodoGroup) data.getSerializableExtra("group");
            groups.add(group);
            groupRecycler.getAdapter().notifyItemInserted(groups.size());
            onGroupSelected(group);
        }
    }

    @Override
    public void finish() {
        // Removes the closing animation on every exit, including after a successful post.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public void onGroupSelected(MiniToolTodoGroup group) {
        // Both the group object and its id are written; the id goes into the posted task and the
        // object is what refreshViews reads.
        task.setTaskGroup(group);
        task.setTodoGroupId(group.getId());
        hideGroupList();
        refreshViews();
    }

    @Override
    public void onAddClick() {
        // Example: with 8 groups loaded, groups.size() >= 8 holds, so a toast is shown and the
        // create-group screen does not open.
        if(groups.size() >= maxGroupCount){
            CustomToast.show(this, "目前最多只能创建"+maxGroupCount+"个分组哦");
            return;
        }
        CreateTaskGroupActivity.start(this, groupId, requestCreateGroup);
    }

    private void initViews(){
        // Show as a full-width panel docked at the bottom of the screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        params.horizontalMargin = 0;
        getWindow().setAttributes(params);

        // The extras are read before anything uses them; a missing groupId becomes 0.
        groupId = getIntent().getIntExtra("groupId", 0);
        taskGroupId = getIntent().getIntExtra("taskGroupId", -1);
        task = new MiniToolTodoTask();
        groups = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        // No date listener is given, because the positive button is replaced below and reads the
        // picker directly; the dialog opens on today's date.
        datePickerDialog = new DatePickerDialog(this, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Views are bound here, after setContentView in onCreate, so the listeners and adapter
        // below can reach them.
        ButterKnife.bind(this);
        contentET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action posts; returning false for other actions leaves them to the
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    // The title is taken from the text box only at this point, so it is never
                    // stored while the user is still typing.
                    task.setTitle(contentET.getText().toString());
                    submitTask();
                    return true;
                }
                return false;
            }
        });

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, the same month numbering DatePicker returns. Example: picking 2024, month
                // index 4, day 20 gives new Date(124, 4, 20), which is 20 May 2024 at midnight
                // local time.
                task.setExecuteTime(new Date(year - 1900, month, dayOfMonth));
                dialog.dismiss();
                refreshViews();
            }
        });

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, whether by Done or by cancelling, shows the keyboard again for
                // the title box.
                imm.showSoftInput(contentET, 0);
            }
        });

        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the groups list itself, so every change to groups must be followed by
        // a notify call on it.
        groupRecycler.setAdapter(new TodoGroupAdapter(this, groups, this));
        groupRecycler.setItemAnimator(new DefaultItemAnimator());
        groupRecycler.addItemDecoration(new RowDividerDecoration(this));
    }

    private void loadGroups(){
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        // The reply handler only overrides onSuccess, so a failed load leaves the group list empty
        // and no group chosen.
        HttpClient.getInstance().get(ApiUrls.todoGroupUrl, params, new ListCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class){
            @Override
            public void onSuccess(List<MiniToolTodoGroup> groupList) {
                // The list is replaced rather than extended, so a second load does not duplicate
                // groups.
                groups.clear();
                if(groupList != null && groupList.isEmpty() == false){
                    groups.addAll(groupList);
                    // A group already chosen is kept; a default is only picked when there is none
                    // yet.
                    if(task.getTaskGroup() == null){
                        // Preselect the requested group, falling back to the first one
                        if(taskGroupId > 0){
                            for(MiniToolTodoGroup group : groupList){
                                if(group.getId() == taskGroupId){
                                    task.setTaskGroup(group);
                                    break;
                                }
                            }
                        }
                        if(task.getTaskGroup() == null){
                            task.setTaskGroup(groupList.get(0));
                        }
                        // Runs only after a group has been set by one of the two branches above,
                        // so getTaskGroup() is not null here.
                        task.setTodoGroupId(task.getTaskGroup().getId());
                    }
                }
                groupRecycler.getAdapter().notifyDataSetChanged();
                refreshViews();
            }
        });
    }

    /**
     * Redraws both labels from task; an empty group or date clears its label.
     */
    private void refreshViews(){
        groupTV.setText(task.getTaskGroup() == null ? "" : task.getTaskGroup().getTitle());
        if(task.getExecuteTime() == null){
            timeBgIV.setImageResource(R.drawable.ic_calendar);
            timeTV.setText("");
        }else{
            timeBgIV.setImageResource(R.drawable.bg_calendar);
            // getDate() gives only the day of the month, so the box shows a number such as 20
            // drawn over the calendar background.
            timeTV.setText(task.getExecuteTime().getDate() + "");
        }
    }

    private void submitTask(){
        // Posting without a group is refused; this happens when the group list loaded empty or has
        // not loaded yet.
        if(task.getTaskGroup() == null){
            CustomToast.show(this, "还没选择分组");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The list id goes as a separate parameter, while the task object, with its title, group
        // id and date, is the request content.
        params.put("groupId", groupId);
        HttpClient.getInstance().post(ApiUrls.todoTaskUrl, task, params, new JsonCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onSuccess(MiniToolTodoTask newTask) {
                // A null reply is treated as failure; the screen stays open so the user can try
                // again.
                if(newTask != null){
                    CustomToast.show(WeddingTaskPostActivity.this, "新建任务成功");
                    Intent intent = new Intent();
                    intent.putExtra("task", newTask);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    CustomToast.show(WeddingTaskPostActivity.this, "新建任务失败");
                }
            }
        });
    }

    private void showGroupList(){
        // The list becomes visible as soon as the slide-up starts, so it can be seen while moving
        // back to its resting position.
        groupRecycler.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                groupRecycler.setVisibility(View.VISIBLE);
                groupRecycler.setClickable(true);
            }
        }).start();
    }

    private void hideGroupList(){
        // Slides the list down by its own height and only then hides it, so it stays visible while
        // moving.
        groupRecycler.animate().translationY(groupRecycler.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                groupRecycler.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

}
