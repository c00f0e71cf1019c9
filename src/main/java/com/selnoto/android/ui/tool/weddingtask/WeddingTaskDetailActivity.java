package com.selnoto.android.ui.tool.weddingtask;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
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
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.component.TodoGroupAdapter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeddingTaskDetailActivity extends ToolbarActivity implements View.OnClickListener,
        TodoGroupAdapter.OnGroupSelectListener {

    /**
     * Request codes for the two child screens; onActivityResult tells their returns apart by these
     * values.
     */
    private static final int REQUEST_SELECT_MEMBERS = 0;
    private static final int REQUEST_CREATE_GROUP = 1;

    @BindView(R.id.tv_date)
    TextView dateTV;
    @BindView(R.id.tv_involve)
    TextView involveTV;
    @BindView(R.id.iv_collect)
    ImageView collectIV;
    @BindView(R.id.et_content)
    EditText contentET;
    @BindView(R.id.et_remark)
    EditText remarkET;

    /**
     * Both come from the launching intent in initViews, and task is never null after that because
     * a blank one is created when none was passed.
     */
    private MiniCustomerGroup customerGroup;
    private MiniToolTodoTask task;
    private List<MiniToolTodoGroup> groups;

    private DatePickerDialog datePickerDialog;

    private InputMethodManager inputMethodManager;

    /**
     * The panel views are found in initViews rather than by the view binder, because the panel is
     * a separate layout attached to the root at runtime.
     */
    private View groupPanel;
    private View headView;
    private RecyclerView groupRecycler;
    private View shadowView;

    /**
     * With a null task the screen starts a new blank task, otherwise it edits the one passed; the
     * caller receives its own requestCode back in onActivityResult.
     */
    public static void start(Activity activity, MiniCustomerGroup customerGroup, @Nullable MiniToolTodoTask task, int requestCode) {
        Intent intent = new Intent(activity, WeddingTaskDetailActivity.class);
        intent.putExtra("group", customerGroup);
        if (task != null) {
            intent.putExtra("task", task);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_detail);
        // Registered before the group request below so its reply event is not missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        initViews();

        // The reply is handled by onToolTodoGroupEvent, which fills groups.
        ApiRequests.loadTodoGroups(customerGroup.getId());

        refreshViews();
        // The editors are filled from the task once; refreshViews leaves what the user types.
        contentET.setText(task.getTitle());
        remarkET.setText(task.getRemark());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                // Editor text is copied into the task only here, because the other edits change
                // the task alone and refreshViews leaves both fields as typed.
                task.setTitle(contentET.getText().toString());
                task.setRemark(remarkET.getText().toString());
                saveTask();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child screen leaves the task unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_MEMBERS:
                List<MiniCustomerGroupMember> selectMembers = (List<MiniCustomerGroupMember>) data.getSerializableExtra("selectMembers");
                // The selected members replace the task's assignees completely.
                task.setAssignMembers(selectMembers);
                refreshViews();
                break;
            case REQUEST_CREATE_GROUP:
                MiniToolTodoGroup newGroup = (MiniToolTodoGroup) data.getSerializableExtra("group");
                groups.add(newGroup);
                groupRecycler.getAdapter().notifyItemInserted(groups.size());
                // The new group is selected as if tapped, which also closes the panel.
                onGroupSelected(newGroup);
                break;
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
                // Toggles the star flag; the icon follows in refreshViews.
                if (!task.isStar()) {
                    task.setStar(true);
                } else {
                    task.setStar(false);
                }
                refreshViews();
                break;
            case R.id.ll_involve:
                // The current assignees are passed so the picker opens with them; the result comes
                // back under REQUEST_SELECT_MEMBERS.
                WeddingTaskSelectMemberActivity.start(this, customerGroup, (ArrayList<MiniCustomerGroupMember>) task.getAssignMembers(), REQUEST_SELECT_MEMBERS);
                break;
        }
    }

    @Override
    public void onGroupSelected(MiniToolTodoGroup group) {
        // Both the group object, which refreshViews reads for the title, and its id are stored on
        // the task.
        task.setTaskGroup(group);
        task.setTodoGroupId(group.getId());
        refreshViews();
        hideGroupPanel();
    }

    @Override
    public void onAddClick() {
        // Caps the number of groups: with eight or more already loaded, a toast is shown and no
        // create screen opens.
        if (groups.size() >= 8) {
            CustomToast.show(this, "\u76ee\u524d\u6700\u591a\u53ea\u80fd\u521b\u5efa8\u4e2a\u5206\u7ec4\u54e6");
        } else {
            CreateTaskGroupActivity.start(this, customerGroup.getId(), REQUEST_CREATE_GROUP);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open group panel, and leaves the screen only when the panel is
        // hidden.
        if (groupPanel.getVisibility() == View.VISIBLE) {
            hideGroupPanel();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        customerGroup = (MiniCustomerGroup) getIntent().getSerializableExtra("group");

        if (getIntent().hasExtra("task")) {
            task = (MiniToolTodoTask) getIntent().getSerializableExtra("task");
        }
        if (task == null) {
            task = new MiniToolTodoTask();
        }

        groups = new ArrayList<>();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ViewUtils.setRightDrawable(getTitleView(), R.drawable.icon_arrow_down);
        getTitleView().setCompoundDrawablePadding(DensityUtil.dpToPx((Context) this, 2.0F));
        getTitleView().setOnClickListener(this);

        // The picker opens on the task's date, or on today when the task has none. Date counts
        // years from 1900 and months from 0, so a year field of 124 opens the picker on 2024, and
        // month 0 is January, as the picker also expects.
        Date executeTime = task.getExecuteTime();
        if (executeTime == null) {
            executeTime = new Date();
        }
        datePickerDialog = new DatePickerDialog(this, null, (executeTime.getYear() + 1900), executeTime.getMonth(), executeTime.getDate());
        // The chosen date is read from the picker when its positive button is pressed, since the
        // date-set listener was passed as null.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u5b8c\u6210", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Converts back to a 1900-based year, keeping day precision only: the time of day
                // is midnight.
                Date date = new Date(year - 1900, month, day);

                task.setExecuteTime(date);
                dialog.dismiss();
                refreshViews();
            }
        });

        // Inflated against the root for its layout params but attached later; it stays GONE until
        // set up.
        groupPanel = getLayoutInflater().inflate(R.layout.activity_wedding_task_detail_group, getRootLayout(), false);
        headView = groupPanel.findViewById(R.id.fl_head);
        groupRecycler = (RecyclerView) groupPanel.findViewById(R.id.recycler);
        shadowView = groupPanel.findViewById(R.id.view_shadow);
        groupPanel.setVisibility(View.GONE);

        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the groups list and highlights the task's current group.
        groupRecycler.setAdapter(new TodoGroupAdapter(this, groups, this).setSelectedGroup(task.getTaskGroup()));
        groupRecycler.setItemAnimator(new DefaultItemAnimator());
        groupRecycler.addItemDecoration(new RowDividerDecoration(this));

        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGroupPanel();
            }
        });

        // Lay the panel out invisibly first so its height is known when it is hidden
        getRootLayout().addView(groupPanel);
        groupPanel.setVisibility(View.INVISIBLE);
        // Runs after the next layout pass, once groupRecycler has a real height, so the hide
        // animation can shift the list up out of view and leave the panel GONE.
        groupPanel.post(new Runnable() {
            @Override
            public void run() {
                hideGroupPanel();
            }
        });

    }

    /**
     * Rebuilds every view but the two text fields from the task, so unsaved edits in them are
     * kept.
     */
    private void refreshViews() {
        // A task without a group gets an empty title.
        if (task.getTaskGroup() == null) {
            setTitle("");
        } else {
            setTitle(task.getTaskGroup().getTitle());
        }

        if (task.getExecuteTime() == null) {
            dateTV.setText("\u8bbe\u7f6e\u65e5\u671f");
        } else {
            // Formats month and day as two digits each, for example 03 and 05 for March 5, around
            // fixed text.
            dateTV.setText(String.format("%1$tm\u6708%1$td\u65e5", task.getExecuteTime()));
        }

        collectIV.setImageResource(task.isStar() ? R.drawable.star_yellow : R.drawable.star_stroke_black);

        // Each assignee becomes @name, separated by single spaces, so members A and B give "@A
        // @B"; a null or empty list gives empty text.
        StringBuilder sb = new StringBuilder();
        if (task.getAssignMembers() != null) {
            for (MiniCustomerGroupMember member : task.getAssignMembers()) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append("@")
                        .append(member.getName());
            }
        }
        involveTV.setText(sb.toString());
    }

    private void showGroupPanel() {
        // Closes the soft keyboard and moves focus off the editors before the panel covers them.
        inputMethodManager.hideSoftInputFromWindow(contentET.getWindowToken(), 0);

        dateTV.requestFocus();

        // Header and shadow fade in while the list slides back to its resting offset; the panel
        // becomes visible when the animation starts, so the fade is seen.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(headView, "alpha", new float[]{1f}))
                .with(ObjectAnimator.ofFloat(shadowView, "alpha", new float[]{1f}))
                .with(ObjectAnimator.ofFloat(groupRecycler, "translationY", new float[]{0}));
        animatorSet.addListener( new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                groupPanel.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    private void hideGroupPanel() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The reverse of showGroupPanel: the list slides up by its own height, which is 0 before
        // layout. The panel becomes GONE only once the animation ends.
        animatorSet.play(ObjectAnimator.ofFloat(headView, "alpha", new float[]{0f}))
                .with(ObjectAnimator.ofFloat(shadowView, "alpha", new float[]{0f}))
                .with(ObjectAnimator.ofFloat(groupRecycler, "translationY", new float[]{-groupRecycler.getHeight()}));
        animatorSet.addListener( new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                groupPanel.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    private void saveTask() {
        // The server gets assignees as member ids, rebuilt from the member objects on every save;
        // no members gives an empty list, not null.
        List<Integer> intMids = new ArrayList<>();
        if (task.getAssignMembers() != null) {
            for (MiniCustomerGroupMember assignMember : task.getAssignMembers()) {
                intMids.add(assignMember.getId());
            }
        }
        task.setTaskAssignMids(intMids);

        // The reply is handled by onToolTodoTaskEvent.
        ApiRequests.updateTodoTask(task.getId(), customerGroup.getId(), task);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolTodoGroupEvent(ResultTypes.TodoGroupListResult event) {
        // Events for other customer groups are ignored, because replies carry the group id the
        // request was made with.
        if (customerGroup.getId() != event.requestId)
            return;

        // On an error or a null list, the previous groups stay as they were.
        if (event.groups != null && !event.hasError()) {
            groups.clear();
            if (event.groups != null) {
                groups.addAll(event.groups);
            }

            groupRecycler.getAdapter().notifyDataSetChanged();

            // Repeats the hide-after-layout step so the list's offset matches its new height after
            // the items change.
            groupPanel.setVisibility(View.INVISIBLE);
            groupPanel.post(new Runnable() {
                @Override
                public void run() {
                    hideGroupPanel();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolTodoTaskEvent(ResultTypes.TodoTaskResult event) {
        if (customerGroup.getId() != event.requestId)
            return;

        // On success the server's copy of the task goes back to the caller under "task" and the
        // screen closes. On failure a toast is shown and the screen stays open so the user can
        // save again.
        if (event.task != null && !event.hasError()) {
            CustomToast.show(this, "\u4fdd\u5b58\u6210\u529f");

            Intent intent = new Intent();
            intent.putExtra("task", event.task);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CustomToast.show(this, "\u4fdd\u5b58\u5931\u8d25");
        }
    }
}
