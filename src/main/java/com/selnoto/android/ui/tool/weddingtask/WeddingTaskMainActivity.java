/*
 * Shows a customer group's wedding to-do tasks on three swipeable pages: the tasks of the group
 * selected in the indicator, recent tasks, and starred tasks. Each page is a RefreshRecyclerView
 * backed by a TaskAdapter subclass over its own list. ApiRequests calls are fired from onCreate,
 * the pull-to-refresh handlers and the row buttons. Their results come back as EventBus events,
 * and the subscribers replace or patch the lists, ignoring any event whose requestId is not this
 * customer group's id. Group loading comes first, and only a non-empty group list triggers
 * refreshing the three lists. Star, finish and delete results are carried into the other lists,
 * and results from the create, edit and group screens arrive through onActivityResult.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.api.result.TodoGroupEvent;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.component.SelectableListAdapter;
import com.selnoto.android.component.TodoTaskDateDecoration;
import com.selnoto.android.ui.tool.cooperation.FriendsSettingActivity;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.android.ui.TaskGroupIndicator;
import com.selnoto.android.widget.WeddingTaskGuidePopup;
import com.selnoto.android.widget.WeddingTaskMorePopup;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for page changes, popup menu items and taps on the group
 * indicator, so those callbacks are registered by passing this.
 */
public class WeddingTaskMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PopupMenu.OnMenuItemClickListener, TaskGroupIndicator.OnItemClickListener {
    /**
     * The page indices follow the order in which setupPages adds the pages to the ViewPager: 0 is
     * all tasks and 1 is recent. The starred page is written as PAGE_ALL + 2, which is 2.
     */
    private static final int PAGE_ALL = 0;
    private static final int PAGE_RECENT = PAGE_ALL + 1;

    @BindView(R.id.cl_root)
    CoordinatorLayout mClRoot;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tab)
    PagerTabView mTabView;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.fab_create_task)
    FloatingActionButton mFabCreateTask;
    @BindView(R.id.iv_more)
    ImageView mIvMore;
    @BindView(R.id.fl_edit_mode)
    FrameLayout mFlEditMode;
    @BindView(R.id.tv_selected_count)
    TextView mTvSelectedCount;

    /**
     * The page roots are inflated in setupPages and handed to PageViewAdapter. Their child views
     * are found with findViewById on each page, not bound by ButterKnife.
     */
    View allPage;
    View recentPage;
    View importantPage;
    ImageView editGroupIcon;
    RefreshRecyclerView allTaskList;
    RefreshRecyclerView recentTaskList;
    RefreshRecyclerView importantTaskList;
    private PopupMenu moreMenu;


    /**
     * This group is read from the group extra. Its id is the key for every ApiRequests call and
     * the value each MAIN subscriber compares requestId against.
     */
    private MiniCustomerGroup customerGroup;
    /**
     * An index from groupIndicator.getSelect() is used directly into this list, so changes to it
     * are pushed to the indicator through refreshGroups.
     */
    private List<MiniToolTodoGroup> groups;
    /**
     * These are the backing lists handed to the three adapters. The activity also mutates them
     * directly and then notifies the matching RecyclerView adapter itself.
     */
    private List<MiniToolTodoTask> allTasks;
    private List<MiniToolTodoTask> recentTasks;
    private List<MiniToolTodoTask> importantTasks;
    private WeddingTaskGuidePopup createTaskGuide;
    private SharedPreferences prefs;
    private WeddingTaskMorePopup moreWindow;
    private TextView emptyAllTaskView;
    private TextView emptyRecentTaskView;
    private TextView emptyImportantTaskView;
    private TaskGroupIndicator groupIndicator;
    private TaskAdapter allAdapter;
    private TaskAdapter recentAdapter;
    private TaskAdapter importantAdapter;
    /**
     * This list holds the adapters in page order (all, recent, starred), so the delete button and
     * exitEditMode can find whichever adapter is in mode 2.
     */
    private List<TaskAdapter> adapters;
    /**
     * These hold the same values as the literal last arguments passed to TaskGroupActivity.start
     * (2) and FriendsSettingActivity.startForGroupId (3). onActivityResult treats 2 as a
     * group-edit result.
     */
    private final int requestCodeGroups = 2;
    private final int requestCodeFriends = 3;


    /**
     * The group travels as a Serializable extra under the key group, and setupPages finishes the
     * activity when that extra is absent.
     */
    public static void start(Context context, MiniCustomerGroup customerGroup) {
        Intent intent = new Intent(context, WeddingTaskMainActivity.class);
        intent.putExtra("group", customerGroup);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_main);
        ButterKnife.bind(this);
        // Registering before the first request lets the subscribers receive its result. setupPages
        // must run before the request because it reads customerGroup from the intent.
        EventBus.getDefault().register(this);

        setupPages();
        // This starts the initial load. The task lists are refreshed only after onGroupTodoEvent
        // receives a non-empty group list.
        ApiRequests.loadTodoTasksForGroupDetails(customerGroup.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering further results to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void setupPages() {
        if (!getIntent().hasExtra("group")) {
            finish();
            return;
        }
        // The lists are created before any adapter or refresh handler is built, because both keep
        // references to these same list objects.
        customerGroup = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
        groups = new ArrayList<>();
        recentTasks = new ArrayList<>();
        importantTasks = new ArrayList<>();
        adapters = new ArrayList<>();

        setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icon_navigation_back));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The edit bar is hidden by shifting it up by its own height. That height is only known
        // once the view is laid out, so the listener waits for the first pre-draw and removes
        // itself so it runs once.
        mFlEditMode.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mFlEditMode.getViewTreeObserver().removeOnPreDrawListener(this);
                mFlEditMode.setTranslationY(-mFlEditMode.getHeight());
                return true;
            }
        });
        allPage = getLayoutInflater().inflate(R.layout.page_wedding_task_all, null);
        importantPage = getLayoutInflater().inflate(R.layout.page_wedding_task_important, null);
        recentPage = getLayoutInflater().inflate(R.layout.page_wedding_task_recent, null);
        ImageView editView = (ImageView) allPage.findViewById(R.id.iv_edit_group);
        editView.setImageDrawable(new ColorTransitionDrawable(getResources().getDrawable(R.drawable.edit_group), Color.WHITE));

        emptyAllTaskView = (TextView) allPage.findViewById(R.id.tv_empty_all_task);
        emptyRecentTaskView = (TextView) recentPage.findViewById(R.id.tv_empty_recent_task);
        emptyImportantTaskView = (TextView) importantPage.findViewById(R.id.tv_empty_important_task);
        // Each empty view gets a two-line message, and its first line is passed again as the part
        // to colour with text_black_joke.
        ViewUtils.highlightTextByColorRes(emptyAllTaskView, "本分组还没有任务\n结婚事儿那么多，都记下来逐个攻破~", "本分组还没有任务", R.color.text_black_joke, 18);
        ViewUtils.highlightTextByColorRes(emptyRecentTaskView, "最近还没有待办任务\n为任务设置计划时间，让婚礼筹备变条理", "最近还没有待办任务", R.color.text_black_joke, 18);
        ViewUtils.highlightTextByColorRes(emptyImportantTaskView, "还没有星标任务\n可以为重要或也别的任务设置星标", "还没有星标任务", R.color.text_black_joke, 18);

        editGroupIcon = (ImageView) allPage.findViewById(R.id.iv_edit_group);
        groupIndicator = (TaskGroupIndicator) allPage.findViewById(R.id.group_indicator);
        allTaskList = (RefreshRecyclerView) allPage.findViewById(R.id.rv_all_task);
        recentTaskList = (RefreshRecyclerView) recentPage.findViewById(R.id.rv_recent_task);
        importantTaskList = (RefreshRecyclerView) importantPage.findViewById(R.id.rv_important_task);

        // The order of this page list defines PAGE_ALL and PAGE_RECENT, and the titles array must
        // follow the same order.
        mViewpager.setAdapter(new PageViewAdapter(this, new ArrayList<View>() {{
            add(allPage);
            add(recentPage);
            add(importantPage);
        }}, new String[]{"所有任务", "最近任务", "星标任务"}));
        mViewpager.addOnPageChangeListener(this);
        // A limit of 2 keeps all three pages alive, so off-screen lists can still be refreshed and
        // patched by the event subscribers.
        mViewpager.setOffscreenPageLimit(2);
        mTabView.setupWithViewPager(mViewpager);


        bindIndicatorListener();

        allTasks = new ArrayList<>();
        // 1: 普通模式
        allAdapter = new AllTaskAdapter(this, allTasks, 1, allTaskList);
        // All three adapters start in mode 1. Each one reports selection changes by rewriting the
        // selected-count label in the edit bar.
        allAdapter.setSelectionListener(new SelectableListAdapter.SelectionListener<MiniToolTodoTask>() {
            @Override
            public void onSelectionChanged(List<MiniToolTodoTask> selectedItems) {
                mTvSelectedCount.setText("已选 " + selectedItems.size());
            }
        });
        allTaskList.setLayoutManager(new LinearLayoutManager(this));
        allTaskList.setAdapter(allAdapter);
        // Pull-to-refresh on the all page loads the tasks of the group currently selected in the
        // indicator. With no groups yet there is nothing to index, so it returns early.
        allTaskList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                if (groups.isEmpty()) {
                    return;
                }
                ApiRequests.loadTodoTasks(customerGroup.getId(), groups.get(groupIndicator.getSelect()).getId());
            }

            @Override
            public void loadPage(int page) {

            }
        });

        recentAdapter = new RecentTaskAdapter(this, recentTasks, 1, recentTaskList);
        recentAdapter.setSelectionListener(new SelectableListAdapter.SelectionListener<MiniToolTodoTask>() {
            @Override
            public void onSelectionChanged(List<MiniToolTodoTask> selectedItems) {
                mTvSelectedCount.setText("已选 " + selectedItems.size());
            }
        });
        recentTaskList.setLayoutManager(new LinearLayoutManager(this));
        // The decoration is given the same recentTasks list the adapter shows, so it sees every
        // change the subscribers make.
        recentTaskList.addItemDecoration(new TodoTaskDateDecoration(this, recentTasks));
        recentTaskList.setAdapter(recentAdapter);
        recentTaskList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                // The group check gates this refresh too, although the request itself takes only
                // the customer group id.
                if (groups.isEmpty()) {
                    return;
                }
                ApiRequests.loadTodoTaskSearch(customerGroup.getId());

            }

            @Override
            public void loadPage(int page) {

            }
        });

        importantAdapter = new ImportantTaskAdapter(this, importantTasks, 1, importantTaskList);
        importantAdapter.setSelectionListener(new SelectableListAdapter.SelectionListener<MiniToolTodoTask>() {
            @Override
            public void onSelectionChanged(List<MiniToolTodoTask> selectedItems) {
                mTvSelectedCount.setText("已选 " + selectedItems.size());
            }
        });
        importantTaskList.setLayoutManager(new LinearLayoutManager(this));
        importantTaskList.setAdapter(importantAdapter);
        importantTaskList.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                if (groups.isEmpty()) {
                    return;
                }
                ApiRequests.loadTodoTaskList(customerGroup.getId());
            }

            @Override
            public void loadPage(int page) {

            }
        });

        adapters.add(allAdapter);
        adapters.add(recentAdapter);
        adapters.add(importantAdapter);
    }

    private void bindIndicatorListener() {
        groupIndicator.setOnItemClickListener(this);
    }

    private void refreshGroups() {
        // This pushes the whole groups list into the indicator. Callers that need the previous
        // selection read it before this call and set it again afterwards.
        groupIndicator.setData(groups);
    }

    /**
     * The create-task guide is anchored to the add button. Its flag is written only from the
     * dismiss listener, so each successful group load shows the guide again until a dismissal is
     * recorded.
     */
    private void showCreateTaskGuide() {
        if (prefs == null) {
            prefs = getSharedPreferences("user_behavior", MODE_PRIVATE);
        }
        if (!prefs.getBoolean("show_create_task_guide", false)) {
            createTaskGuide = new WeddingTaskGuidePopup(this, mClRoot, mFabCreateTask);
            createTaskGuide.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // commit writes the preference synchronously, so the flag is stored before the
                    // next check reads it.
                    prefs.edit().putBoolean("show_create_task_guide", true).commit();
                }
            });
            createTaskGuide.show();
        }
    }

    private void showFirstTaskTips() {
        if (prefs == null) {
            prefs = getSharedPreferences("user_behavior", MODE_PRIVATE);
        }
        // Unlike the guide, this flag is set right after the toast is shown, so the tip appears
        // only once for as long as the preference stays stored.
        if (!prefs.getBoolean("show_create_first_task_tips", false)) {
            CustomToast.showLong(this, "太棒了！\uD83D\uDE01\uD83D\uDE01\n你创建了自己第一个筹婚任务！");
            prefs.edit().putBoolean("show_create_first_task_tips", true).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Tapping the home button finishes the activity, and the item is still handed on to
            // the superclass.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to another page while in edit mode only leaves edit mode. exitEditMode then sets
        // the add button for the new page itself.
        if (isEditMode()) {
            exitEditMode();
            return;
        }
        switch (position) {
            case PAGE_ALL:
                mFabCreateTask.show();
                break;
            case PAGE_RECENT:
                mFabCreateTask.show();
                break;
            // Page 2, the starred list, hides the add button.
            case PAGE_ALL + 2:
                mFabCreateTask.hide();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick({R.id.iv_more, R.id.iv_exit_edit, R.id.fab_create_task, R.id.iv_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                if (customerGroup == null) {
                    return;
                }
                // The popup is built on the first tap and reused on later taps.
                if (moreWindow == null) {
                    moreWindow = new WeddingTaskMorePopup(this, customerGroup);
                }
                // The popup drops down from the more icon, raised by 24 dp.
                moreWindow.showAsDropDown(mIvMore, 0, -DensityUtil.dpToPx(24));
                break;
            case R.id.iv_edit_group:
                TaskGroupActivity.start(this, (ArrayList) groups, customerGroup.getId(), 2);
                break;
            case R.id.iv_exit_edit:
                exitEditMode();
                break;
            case R.id.fab_create_task:
                if (groups.isEmpty()) {
                    return;
                }
                // On the all page a new task is created in the selected group, and on the recent
                // page no group is passed. On any other page nothing happens. The final PAGE_ALL
                // argument is 0, the code onActivityResult handles as a new task.
                if (mViewpager.getCurrentItem() == PAGE_ALL) {
                    WeddingTaskPostActivity.start(this, customerGroup.getId(), groups.get(groupIndicator.getSelect()).getId(), PAGE_ALL);
                } else if (mViewpager.getCurrentItem() == PAGE_RECENT) {
                    WeddingTaskPostActivity.start(this, customerGroup.getId(), PAGE_ALL);
                }
                break;
            case R.id.iv_delete:
                // This deletes the selection of each adapter currently in mode 2, the mode a long
                // press switches to.
                for (TaskAdapter adapter : adapters) {
                    // 2: 编辑模式
                    if (adapter.getMode() == 2) {
                        deleteSelectedTasks(adapter);
                    }
                }
                break;
        }

    }

    /**
     * The ids are collected in selection order and sent together with the adapter itself. The
     * lists are changed only when onDeleteTaskEvent reports success. An empty selection sends no
     * request.
     */
    private void deleteSelectedTasks(TaskAdapter adapter) {
        List<MiniToolTodoTask> selectedItems = adapter.getSelectedItems();
        if (selectedItems.size() == 0) {
            return;
        }
        int[] idArray = new int[selectedItems.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = selectedItems.get(i).getId();
        }
        ApiRequests.moveTodoTasks(customerGroup.getId(), idArray, adapter);
    }

    @Override
    public void onBackPressed() {
        // Back first closes edit mode, and only a later press leaves the screen.
        if (isEditMode()) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

    private boolean isEditMode() {
        // Edit mode is read from the bar's position: 0 means it has slid fully into view, while
        // the hidden position is minus its height.
        return mFlEditMode.getTranslationY() == 0;
    }

    private void exitEditMode() {
        // The bar animates back to its hidden offset over 250 ms. Then each adapter in mode 2
        // toggles edit mode off, and its override rebinds every row.
        mFlEditMode.animate().translationY(-mFlEditMode.getHeight()).setDuration(250).setInterpolator(new DecelerateInterpolator()).start();
        for (TaskAdapter adapter : adapters) {
            if (adapter.getMode() == 2) {
                adapter.toggleEditMode();
            }
        }
        // Only the all and recent pages show the add button again. On the starred page it stays
        // hidden.
        switch (mViewpager.getCurrentItem()) {
            case PAGE_ALL:
                mFabCreateTask.show();
                break;
            case PAGE_RECENT:
                mFabCreateTask.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.invite:
                // The last argument is 3, the same value as requestCodeFriends.
                FriendsSettingActivity.startForGroupId(this, customerGroup.getId(), 3);
                return true;
            case R.id.history:
                WeddingTaskHistoryActivity.start(this, customerGroup.getId());
                return true;
        }
        return false;
    }

    @Override
    public void onItemClick(int position) {
        // The refresh handler reads groupIndicator.getSelect() to choose which group's tasks to
        // load for the tapped group.
        allTaskList.startRefresh();

    }

    private void toggleStar(MiniToolTodoTask task) {
        // This sends the task's current star state. The local flip happens only in
        // onMarkTaskEvent, after the request succeeds.
        ApiRequests.setTaskStarred(customerGroup.getId(), task.isStar(), task);
    }

    private void toggleFinished(MiniToolTodoTask task) {
        // This sends the current finished state. The task is moved locally only in
        // onFinishTaskEvent, after success.
        ApiRequests.setTaskFinished(customerGroup.getId(), task.isFinished(), task);
    }

    /**
     * This carries an edited or re-starred task into all three lists, finding it by equals. The
     * all and recent lists only replace an existing entry, while the starred list also gains or
     * loses the task according to isStar.
     */
    private void replaceTaskInLists(MiniToolTodoTask task) {
        int indexA = allTasks.indexOf(task);
        int indexB = recentTasks.indexOf(task);
        int indexC = importantTasks.indexOf(task);

        if (indexA != -1) {
            allTasks.set(indexA, task);
            allTaskList.getAdapter().notifyItemChanged(indexA);
        }
        if (indexB != -1) {
            recentTasks.set(indexB, task);
            recentTaskList.getAdapter().notifyItemChanged(indexB);
        }
        // Starring a task that is not in the starred list inserts it at index 0 and hides the
        // empty text. Unstarring the only starred task empties the list, so a full refresh and the
        // empty text follow.
        if (task.isStar()) {
            if (indexC != -1) {
                importantTasks.set(indexC, task);
                importantTaskList.getAdapter().notifyItemChanged(indexC);
            } else {
                importantTasks.add(0, task);
                importantTaskList.getAdapter().notifyItemInserted(0);
                emptyImportantTaskView.setVisibility(View.GONE);
            }
        } else {
            if (indexC != -1) {
                importantTasks.remove(indexC);
                if (importantTasks.isEmpty()) {
                    importantTaskList.getAdapter().notifyDataSetChanged();
                    emptyImportantTaskView.setVisibility(View.VISIBLE);
                } else {
                    importantTaskList.getAdapter().notifyItemRemoved(indexC);
                }
            }
        }
    }

    /**
     * This repositions a task whose finished flag was just flipped. Finishing keeps it in the all
     * list but moves it, and removes it from the recent and starred lists. Unfinishing moves it to
     * the top of the all list and reloads the other two lists from the server.
     */
    private void updateTaskInLists(MiniToolTodoTask task) {
        int indexA = allTasks.indexOf(task);
        int indexB = recentTasks.indexOf(task);
        int indexC = importantTasks.indexOf(task);

        if (task.isFinished()) {//完成了
            // 已完成的任务插到第一个已完成任务之前；没有已完成任务时放到末尾
            if (indexA != -1) {
                // The scan runs on the list with the task already removed. For [open, open, done,
                // done], index 1 sees a finished next item, so the task goes to 2. For [open,
                // open], the last item is unfinished, so it is appended at 2. For [done], the
                // result is 0.
                allTasks.remove(indexA);
                int finishTaskPos = -1;
                for (int i = 0; i < allTasks.size(); i++) {
                    MiniToolTodoTask other = allTasks.get(i);
                    if (i == 0 && other.isFinished()) {
                        finishTaskPos = 0;
                        break;
                    } else if (i == allTasks.size() - 1 && !other.isFinished()) {
                        finishTaskPos = allTasks.size();
                        break;
                    } else if (other.isFinished()) {
                        continue;
                    } else if (allTasks.get(i + 1).isFinished()) { // 找到第一个完成的
                        finishTaskPos = i + 1;
                        break;
                    }
                }
                // An empty list skips the loop entirely, so position 0 is set here.
                if (allTasks.isEmpty()) {
                    finishTaskPos = 0;
                }
                if (finishTaskPos != -1) {
                    allTasks.add(finishTaskPos, task);
                    // If the task lands back on its old index, the whole list is refreshed.
                    // Otherwise the move is reported as a removal at the old index and an insert
                    // at the new one.
                    if (indexA == finishTaskPos) {
                        allTaskList.getAdapter().notifyDataSetChanged();
                    } else {
                        allTaskList.getAdapter().notifyItemRemoved(indexA);
                        allTaskList.getAdapter().notifyItemInserted(finishTaskPos);
                    }
                }
            }
            if (indexB != -1) {
                recentTasks.remove(indexB);
                // A finished task leaves the recent list, which is fully refreshed and shows its
                // empty text once nothing is left.
                recentTaskList.getAdapter().notifyDataSetChanged();
                if (recentTasks.isEmpty()) {
                    emptyRecentTaskView.setVisibility(View.VISIBLE);
                }
            }
            if (indexC != -1) {
                importantTasks.remove(indexC);
                if (importantTasks.isEmpty()) {
                    importantTaskList.getAdapter().notifyDataSetChanged();
                    emptyImportantTaskView.setVisibility(View.VISIBLE);
                } else {
                    importantTaskList.getAdapter().notifyItemRemoved(indexC);
                }
            }
        } else {
            if (indexA != -1) {
                // For example, unfinishing the task at index 5 removes row 5 and inserts the task
                // as row 0.
                allTasks.remove(indexA);
                allTaskList.getAdapter().notifyItemRemoved(indexA);
                allTasks.add(0, task);
                allTaskList.getAdapter().notifyItemInserted(0);
            }

            // The recent and starred lists are not patched locally here; both are reloaded for the
            // customer group instead.
            ApiRequests.loadTodoTaskSearch(customerGroup.getId());
            ApiRequests.loadTodoTaskList(customerGroup.getId());
        }

    }

    @Subscribe
    public void onGroupCreated(TodoGroupEvent event) {
        if (event == null) {
            return;
        }
        groups.add(event.getTodoGroup());
        int currentSelected = groupIndicator.getSelect();
        refreshGroups();
        groupIndicator.setSelect(currentSelected);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handled case reads the returned intent, so only RESULT_OK results are processed.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0: //新建任务
                // Case 0 is a newly created task. Its group decides whether it can be inserted
                // locally or the all list must reload.
                showFirstTaskTips();
                MiniToolTodoTask task = (MiniToolTodoTask) data.getSerializableExtra("task");
                emptyAllTaskView.setVisibility(View.GONE);
                // A task in the selected group goes to the top of the all list, and the scroll is
                // posted 200 ms later so it runs after the insert. A task in another group
                // switches the indicator to that group and reloads the all list.
                if (task.getTaskGroup().equals(groups.get(groupIndicator.getSelect()))) {
                    allTasks.add(0, task);
                    allTaskList.getAdapter().notifyItemInserted(0);
                    allTaskList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allTaskList.getRecyclerView().smoothScrollToPosition(0);
                        }
                    }, 200);
                } else {
                    int index = groups.indexOf(task.getTaskGroup());
                    groupIndicator.setSelect(index);
                    allTaskList.startRefresh();
                }
                // On the recent page the all list is off screen, so a toast names the group the
                // task was added to.
                if (mViewpager.getCurrentItem() == PAGE_RECENT) {
                    CustomToast.show(this, String.format("已添加到%s", task.getTaskGroup().getTitle()));
                }
                recentTaskList.startRefresh();
                break;
            case 1: //修改任务
                MiniToolTodoTask updatedTask = (MiniToolTodoTask) data.getSerializableExtra("task");
                // On the all page, an edited task is patched in place only if it is still in the
                // selected group. Otherwise the indicator jumps to its group and reloads. From
                // other pages the lists are always patched in place.
                if (mViewpager.getCurrentItem() == PAGE_ALL) {
                    if (updatedTask.getTaskGroup().equals(groups.get(groupIndicator.getSelect()))) {
                        replaceTaskInLists(updatedTask);
                    } else {
                        int index = groups.indexOf(updatedTask.getTaskGroup());
                        groupIndicator.setSelect(index);
                        allTaskList.startRefresh();
                    }

                } else {
                    replaceTaskInLists(updatedTask);
                }
                break;
            case 2: //编辑分组
                // The selected group is captured before the list is replaced, then found again by
                // equals. If it is gone, the selection resets to 0 and the all list reloads. For
                // example, with [A, B, C] and B selected, a result of [C, B] selects index 1.
                MiniToolTodoGroup currentGroup = groups.get(groupIndicator.getSelect());
                List<MiniToolTodoGroup> updatedGroups = (List<MiniToolTodoGroup>) data.getSerializableExtra("groups");
                groups.clear();
                groups.addAll(updatedGroups);
                refreshGroups();
                int index = updatedGroups.indexOf(currentGroup);
                if (index == -1) {
                    groupIndicator.setSelect(0);
                    allTaskList.startRefresh();
                } else {
                    groupIndicator.setSelect(index);
                }
                break;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupTodoEvent(ResultTypes.TodoGroupPageResult event) {
        // On success with a group list, the groups are replaced, and a non-empty list refreshes
        // all three lists and may show the guide. An empty list stops right after clearing, which
        // leaves the indicator as it was. Failure shows a toast, and success with a null list does
        // nothing.
        if (event.requestId != customerGroup.getId()) return;
        if (event.isSuccess() && event.groups != null) {
            groups.clear();
            groups.addAll(event.groups);
            if (groups.isEmpty()) {
                return;
            }
            refreshGroups();
            allTaskList.startRefresh();
            recentTaskList.startRefresh();
            importantTaskList.startRefresh();
            showCreateTaskGuide();
        } else if (!event.isSuccess()) {
            CustomToast.show(this, "加载失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodoTaskListEvent(ResultTypes.TodoTaskFilterResult event) {
        if (event.requestId != customerGroup.getId()) return;
        // On success the all list is replaced, refresh(true) and setLoadEnd are called, the empty
        // text follows the new size and the adapter is notified. A failure, or success with a null
        // list, only calls refresh(false).
        if (event.isSuccess() && event.tasks != null) {
            allTasks.clear();
            allTasks.addAll(event.tasks);
            allTaskList.refresh(true);
            allTaskList.setLoadEnd();
            if (allTasks.isEmpty()) {
                emptyAllTaskView.setVisibility(View.VISIBLE);
            } else {
                emptyAllTaskView.setVisibility(View.GONE);
            }
            allTaskList.getAdapter().notifyDataSetChanged();
        } else {
            allTaskList.refresh(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentTodoTaskListEvent(ResultTypes.TodoTaskSearchResult event) {
        if (event.requestId != customerGroup.getId()) return;
        // This follows the same steps for the recent list. The date decoration sees the new
        // contents because it shares recentTasks.
        if (event.isSuccess() && event.tasks != null) {
            recentTasks.clear();
            recentTasks.addAll(event.tasks);
            recentTaskList.refresh(true);
            recentTaskList.setLoadEnd();
            if (recentTasks.isEmpty()) {
                emptyRecentTaskView.setVisibility(View.VISIBLE);
            } else {
                emptyRecentTaskView.setVisibility(View.GONE);
            }
            recentTaskList.getAdapter().notifyDataSetChanged();
        } else {
            recentTaskList.refresh(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStarTaskListEvent(ResultTypes.TodoTaskListResult event) {
        if (event.requestId != customerGroup.getId()) return;
        // This follows the same steps for the starred list. replaceTaskInLists patches this list
        // in place between loads.
        if (event.isSuccess() && event.tasks != null) {
            importantTasks.clear();
            importantTasks.addAll(event.tasks);
            importantTaskList.refresh(true);
            importantTaskList.setLoadEnd();
            if (importantTasks.isEmpty()) {
                emptyImportantTaskView.setVisibility(View.VISIBLE);
            } else {
                emptyImportantTaskView.setVisibility(View.GONE);
            }
            importantTaskList.getAdapter().notifyDataSetChanged();
        } else {
            importantTaskList.refresh(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTaskEvent(ResultTypes.WeddingTaskDetailResult result) {
        // This handles the result of deleteSelectedTasks. taskDetail is read as the TaskAdapter
        // whose selection was sent with that request.
        if (result.requestId != customerGroup.getId()) return;
        if (result.isSuccess()) {
            TaskAdapter adapter = result.taskDetail;
            mTvSelectedCount.setText("已选 " + 0);
            // The selection is copied first because deleteSelectedItems clears it. The copy is
            // still needed to remove the same tasks from the other two lists.
            List<MiniToolTodoTask> deletedItems = new ArrayList<>(adapter.getSelectedItems());
            adapter.deleteSelectedItems();
            // The owning adapter has already removed the tasks from its own list. Each branch
            // removes them from the other two lists by equals and refreshes those two adapters.
            if (adapter == allAdapter) {
                recentTasks.removeAll(deletedItems);
                importantTasks.removeAll(deletedItems);
                recentTaskList.getAdapter().notifyDataSetChanged();
                importantTaskList.getAdapter().notifyDataSetChanged();
            }
            if (adapter == recentAdapter) {
                allTasks.removeAll(deletedItems);
                importantTasks.removeAll(deletedItems);
                allTaskList.getAdapter().notifyDataSetChanged();
                importantTaskList.getAdapter().notifyDataSetChanged();
            }
            if (adapter == importantAdapter) {
                allTasks.removeAll(deletedItems);
                recentTasks.removeAll(deletedItems);
                allTaskList.getAdapter().notifyDataSetChanged();
                recentTaskList.getAdapter().notifyDataSetChanged();
            }
            // The empty texts are recomputed for all three lists, since any of them may now be
            // empty.
            emptyAllTaskView.setVisibility(allTasks.isEmpty() ? View.VISIBLE : View.GONE);
            emptyRecentTaskView.setVisibility(recentTasks.isEmpty() ? View.VISIBLE : View.GONE);
            emptyImportantTaskView.setVisibility(importantTasks.isEmpty() ? View.VISIBLE : View.GONE);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkTaskEvent(ResultTypes.TodoTaskUpdateResult result) {
        if (result.requestId != customerGroup.getId()) return;
        if (result.isSuccess()) {
            // The request succeeded, so the local star flag is flipped to match before the lists
            // are patched. For example, a result task with isStar false becomes starred and is
            // inserted at the top of the starred list.
            result.task.setStar(!result.task.isStar());
            replaceTaskInLists(result.task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishTaskEvent(ResultTypes.TodoTaskCreateResult result) {
        if (result.requestId != customerGroup.getId()) return;
        if (result.isSuccess()) {
            // The finished flag is flipped the same way, then updateTaskInLists moves the task
            // between and within the lists.
            result.task.setFinished(!result.task.isFinished());
            updateTaskInLists(result.task);
        }
    }

    /**
     * This is an inner class rather than a static one, so rows can reach the activity's edit bar,
     * add button, view pager, customerGroup, and the star and finish requests.
     */
    public abstract class TaskAdapter extends SelectableListAdapter {

        /**
         * Notifications go through recyclerView.getAdapter(), the adapter currently attached to
         * this view.
         */
        private RefreshRecyclerView recyclerView;

        public TaskAdapter(Context context, List<MiniToolTodoTask> items, int mode, RefreshRecyclerView recyclerView) {
            super(context, items, mode);
            this.recyclerView = recyclerView;

        }

        @Override
        protected long getStableId(Object item, int pos) {
            // Row ids are the task ids, taken from getTaskId.
            return getTaskId((MiniToolTodoTask) item, pos);
        }

        @Override
        protected boolean onItemLongClick(ItemViewHolder holder, Object item, int pos) {
            return onLongClickEdit(holder, (MiniToolTodoTask) item, pos);
        }

        @Override
        protected void bindNormalItem(ItemViewHolder holder, Object item, int pos) {
            MiniToolTodoTask task = (MiniToolTodoTask) item;
            setCardWhite(holder, task, pos);
        }

        @Override
        protected void bindSelectedItem(ItemViewHolder holder, Object item, int pos) {
            MiniToolTodoTask task = (MiniToolTodoTask) item;
            setCardHighlight(holder, task, pos);
        }

        @Override
        protected void bindUnselectedItem(ItemViewHolder holder, Object item, int pos) {
            MiniToolTodoTask task = (MiniToolTodoTask) item;
            setCardPlain(holder, task, pos);
        }

        @Override
        protected void onItemSelected(ItemViewHolder holder, Object item, int pos) {
            MiniToolTodoTask task = (MiniToolTodoTask) item;
            highlightCard(holder, task, pos);
        }

        @Override
        protected void onItemDeselected(ItemViewHolder holder, Object item, int pos) {
            MiniToolTodoTask task = (MiniToolTodoTask) item;
            resetCard(holder, task, pos);
        }

        @Override
        protected void onItemClicked(ItemViewHolder holder, Object item, int pos) {
            openDetail(holder, (MiniToolTodoTask) item, pos);
        }

        @Override
        protected void bindItemExtras(ItemViewHolder holder, Object item, int pos) {
            bindTask(holder, (MiniToolTodoTask) item, pos);
        }

        protected void setCardWhite(ItemViewHolder holder, MiniToolTodoTask item, int pos) {
            ((CardView) holder.getView(R.id.cv_container)).setCardBackgroundColor(Color.WHITE);
        }

        protected void setCardHighlight(ItemViewHolder holder, MiniToolTodoTask item, int pos) {
            ((CardView) holder.getView(R.id.cv_container)).setCardBackgroundColor(Color.parseColor("#fff9f0"));
        }

        protected void setCardPlain(ItemViewHolder holder, MiniToolTodoTask item, int pos) {
            ((CardView) holder.getView(R.id.cv_container)).setCardBackgroundColor(Color.WHITE);
        }

        protected void highlightCard(ItemViewHolder holder, MiniToolTodoTask item, int pos) {
            setCardHighlight(holder, item, pos);
        }

        protected void resetCard(ItemViewHolder holder, MiniToolTodoTask item, int pos) {
            setCardPlain(holder, item, pos);
        }

        protected void openDetail(ItemViewHolder holder, MiniToolTodoTask task, int pos) {
            // The last argument is 1, the code onActivityResult handles as an edited task.
            WeddingTaskDetailActivity.start(WeddingTaskMainActivity.this, customerGroup, task, 1);
        }

        /**
         * Besides entering edit mode, this slides the edit bar to offset 0, the position
         * isEditMode tests, and hides the add button. It returns true in every mode, so the long
         * press is always consumed.
         */
        protected boolean onLongClickEdit(ItemViewHolder holder, MiniToolTodoTask task, int pos) {
            // 长按进入编辑模式并选中当前任务
            if (mode == 1) {
                toggleEditMode();
                onItemClick(holder, task, pos);
                mFlEditMode.animate().translationY(0).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                mFabCreateTask.hide();
            }
            return true;
        }

        protected long getTaskId(MiniToolTodoTask task, int pos) {
            return task.getId();
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_wedding_task;
        }

        /**
         * This binds one task row, and subclasses may extend it, as AllTaskAdapter does by hiding
         * the group label.
         */
        protected void bindTask(ItemViewHolder holder, MiniToolTodoTask task, int pos) {
            holder.getTextView(R.id.tv_title).setText(task.getTitle());
            // Finished tasks use the lighter title colour. A non-empty remark adds a note icon at
            // the start of the title.
            holder.getTextView(R.id.tv_title).setTextColor(getResources().getColor(task.isFinished() ? R.color.text_black_light : R.color.text_black));


            if (!TextUtils.isEmpty(task.getRemark())) {
                holder.getTextView(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_note, 0, 0, 0);
            } else {
                holder.getTextView(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The date is hidden when no execute time is set. DateUtils.isUrgent switches its
            // colour to main_color.
            holder.getTextView(R.id.tv_date).setVisibility(task.getExecuteTime() == null ? View.GONE : View.VISIBLE);
            holder.getTextView(R.id.tv_date).setText(DateUtils.formatDate(task.getExecuteTime()));
            holder.getTextView(R.id.tv_date).setTextColor(getResources().getColor(DateUtils.isUrgent(task.getExecuteTime()) ? R.color.main_color : R.color.text_black_light));

            holder.getTextView(R.id.tv_group).setText(task.getTaskGroup().getTitle());
            // This is posted so it runs once the group label has a width. The date-and-people row
            // gets a right margin of that width plus 8 dp, or 0 when the task has neither assigned
            // members nor a date.
            holder.getTextView(R.id.tv_group).post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getView(R.id.ll_date_people).getLayoutParams();
                    if (task.getAssignMembers().isEmpty() && task.getExecuteTime() == null) {
                        params.rightMargin = 0;
                    } else {
                        params.rightMargin = holder.getTextView(R.id.tv_group).getWidth() + DensityUtil.dpToPx(8);
                    }
                    holder.getView(R.id.ll_date_people).requestLayout();
                }
            });

            if (task.getAssignMembers().isEmpty()) {
                holder.getTextView(R.id.tv_people).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.tv_people).setVisibility(View.VISIBLE);
                String textM = "";
                for (MiniCustomerGroupMember member : task.getAssignMembers()) {
                    // Each name is prepended, so names appear in reverse order: members A then B
                    // give " @B @A".
                    textM = " " + "@" + member.getName() + textM;
                }
                holder.getTextView(R.id.tv_people).setText(textM);
            }
            // Before Lollipop, the colour strip gets a shape with 4 dp radii on its two left
            // corners only, since RoundRectShape reads the radii as top-left, top-right,
            // bottom-right and bottom-left pairs. Later versions set a flat colour. Finished tasks
            // use grey instead of the group colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                float outerR = DensityUtil.dpToPx(4);
                float innerR = 0;
                float[] outerRadii = new float[]{outerR, outerR, innerR, innerR, innerR, innerR, outerR, outerR};
                ShapeDrawable colorBg = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
                colorBg.getPaint().setColor(Color.parseColor(task.isFinished() ? "#c5c5c5" : task.getTaskGroup().getColor()));
                holder.getView(R.id.color_group).setBackground(colorBg);
            } else {
                holder.getView(R.id.color_group).setBackgroundColor(Color.parseColor(task.isFinished() ? "#c5c5c5" : task.getTaskGroup().getColor()));
            }
            ImageView cbComplete = (ImageView) holder.getView(R.id.cb_complete);
            ImageView cbMark = (ImageView) holder.getView(R.id.cb_mark);

            // The complete button's selected state mirrors isFinished, and a starred finished task
            // gets its own star image.
            cbComplete.setSelected(task.isFinished());
            if (task.isStar()) {
                cbMark.setImageResource(task.isFinished() ? R.drawable.star_marked_finish : R.drawable.star_marked);
            } else {
                cbMark.setImageResource(R.drawable.star_unmarked);
            }
            cbMark.setSelected(task.isStar());
            // In mode 2 both row buttons are disabled.
            switch (mode) {
                case 1: // 普通模式
                    cbComplete.setEnabled(true);
                    cbMark.setEnabled(true);
                    break;
                case 2: // 编辑模式
                    cbComplete.setEnabled(false);
                    cbMark.setEnabled(false);
                    break;
            }
            // Runs after the mode switch and so wins for the star: it is clickable exactly when
            // the adapter is in mode 1 and the task is unfinished.
            cbMark.setEnabled(mode == 1 && !task.isFinished());
            // Each tap sends the task's current finished state. The row changes only when
            // onFinishTaskEvent reports success.
            cbComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!task.isFinished()) {
                        switch (mViewpager.getCurrentItem()) {
                            case PAGE_ALL:
                                break;
                            case PAGE_RECENT:
                                break;
                            case PAGE_ALL + 2:
                                break;
                        }
                    }
                    toggleFinished(task);
                }
            });
            // Each tap sends the current star state. The lists change only when onMarkTaskEvent
            // reports success.
            cbMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!task.isStar()) {
                        switch (mViewpager.getCurrentItem()) {
                            case PAGE_ALL:
                                break;
                            case PAGE_RECENT:
                                break;
                            case PAGE_ALL + 2:
                                break;
                        }
                    }
                    toggleStar(task);
                }
            });
        }

        @Override
        public void toggleEditMode() {
            // After the base class switches the mode, the whole list is rebound so every row picks
            // up the new button states.
            super.toggleEditMode();
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void deleteSelectedItems() {
            // Only in mode 2, each selected task is removed by equals. Its row is reported removed
            // while more than one item remains, and a full refresh runs once one or none is left.
            // For example, deleting two of three tasks reports one removal, then a full refresh.
            // The selection is cleared afterwards.
            if (mode == 2) {
                for (Object task : selectedItems) {
                    int pos = items.indexOf(task);
                    items.remove(task);
                    if (items.size() > 1) {
                        recyclerView.getAdapter().notifyItemRemoved(pos);
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                selectedItems.clear();
            }
        }
    }

    /**
     * This adapter is used for the all page, which loads one group's tasks at a time, so the group
     * label is hidden on each row.
     */
    private class AllTaskAdapter extends TaskAdapter {

        public AllTaskAdapter(Context context, List<MiniToolTodoTask> items, int mode, RefreshRecyclerView recyclerView) {
            super(context, items, mode, recyclerView);
        }

        @Override
        protected void bindTask(ItemViewHolder holder, MiniToolTodoTask task, int pos) {
            super.bindTask(holder, task, pos);
            holder.getTextView(R.id.tv_group).setVisibility(View.GONE);
        }
    }

    /**
     * This adds nothing to TaskAdapter. The recent list's decoration is attached to the view in
     * setupPages.
     */
    private class RecentTaskAdapter extends TaskAdapter {


        public RecentTaskAdapter(Context context, List<MiniToolTodoTask> items, int mode, RefreshRecyclerView recyclerView) {
            super(context, items, mode, recyclerView);
        }

    }

    /**
     * This uses TaskAdapter unchanged for the starred page.
     */
    private class ImportantTaskAdapter extends TaskAdapter {


        public ImportantTaskAdapter(Context context, List<MiniToolTodoTask> items, int mode, RefreshRecyclerView recyclerView) {
            super(context, items, mode, recyclerView);
        }
    }

}
