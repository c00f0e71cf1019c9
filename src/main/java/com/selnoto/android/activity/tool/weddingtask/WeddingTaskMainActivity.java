package com.selnoto.android.activity.tool.weddingtask;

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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.TintedDrawable;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.cooperation.FriendsSettingActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FollowListAdapter;
import com.selnoto.android.component.GuestPagerAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.RecentTaskDecoration;
import com.selnoto.android.model.event.TaskGroupCreatedEvent;
import com.selnoto.android.ui.RefreshRecyclerView;
import com.selnoto.android.widget.WeddingTaskGuidePopup;
import com.selnoto.android.ui.TaskGroupIndicator;
import com.selnoto.android.widget.WeddingTaskMorePopup;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniCustomerGroupMember;
import com.selnoto.common.mini.domain.MiniToolTodoGroup;
import com.selnoto.common.mini.domain.MiniToolTodoTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeddingTaskMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PopupMenu.OnMenuItemClickListener
        , TaskGroupIndicator.OnItemClickListener {
    /**
     * Tab indices must follow the order in which the pages are added to the pager in initViews.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_RECENT = 1;
    private final int TAB_STARRED = 2;
    private final int TAB_COUNT = 3;
    /**
     * Read from the launch intent; its id is sent as "groupId" with every request this screen
     * makes.
     */
    private MiniCustomerGroup group;
    @BindView(R.id.cl_root) CoordinatorLayout mClRoot;
    @BindView(R.id.tv_selected_count) TextView mTvSelectedCount;
    @BindView(R.id.iv_more) ImageView mIvMore;
    @BindView(R.id.tab) PagerTabView mTabView;
    @BindView(R.id.viewpager) ViewPager mViewpager;
    @BindView(R.id.fl_edit_mode) FrameLayout mFlEditMode;
    @BindView(R.id.fab_create_task) FloatingActionButton mFabCreateTask;
    @BindView(R.id.toolbar) Toolbar mToolbar;

    View pageAll;
    View pageRecent;
    View pageImportant;
    ImageView ivEditGroup;
    RefreshRecyclerView allList;
    RefreshRecyclerView recentList;
    RefreshRecyclerView importantList;
    /**
     * Positions here line up with the indicator, so groupIndicator.getSelect() is used directly as
     * an index into this list.
     */
    private List<MiniToolTodoGroup> groups;
    private PopupMenu moreMenu;
    private WeddingTaskMorePopup morePopup;
    private TextView emptyAllView;
    private TextView emptyRecentView;
    private TextView emptyImportantView;
    private TaskGroupIndicator groupIndicator;
    private TaskListAdapter allAdapter;
    private TaskListAdapter recentAdapter;
    private TaskListAdapter importantAdapter;
    /**
     * Holds the three adapters so delete and exit-edit can find whichever one is in mode 2 without
     * knowing the current tab.
     */
    private List<TaskListAdapter> adapters;
    /**
     * These three lists are the same instances handed to the adapters and the recent decoration,
     * so they are only ever cleared and refilled, never reassigned.
     */
    private List<MiniToolTodoTask> allTasks;
    private List<MiniToolTodoTask> recentTasks;
    private List<MiniToolTodoTask> importantTasks;

    /**
     * The group goes in as a serializable "group" extra; initViews finishes the activity when the
     * extra is missing.
     */
    public static void start(Context context, MiniCustomerGroup group) {
        Intent intent = new Intent(context, WeddingTaskMainActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    /**
     * Views must be bound before initViews uses them, and initData runs last because loadGroups
     * needs the group and lists that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_task_main);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    /**
     * Balances the register call at the top of initViews, which runs even when the activity is
     * about to finish for lack of a group.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // Registered before the extra check, so the unregister in onDestroy always has a matching
        // registration.
        EventBus.getDefault().register(this);
        if (getIntent().hasExtra("group")) {
            group = (MiniCustomerGroup) getIntent().getSerializableExtra("group");
            groups = new ArrayList<>();
            recentTasks = new ArrayList<>();
            importantTasks = new ArrayList<>();
            adapters = new ArrayList<>();
            setTitle("");
            setSupportActionBar(mToolbar);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icon_navigation_back));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The edit bar's height is known only after layout, so a one-shot pre-draw listener
            // moves it up by its own height, off screen. isEditMode depends on this offset being
            // non-zero while the bar is hidden.
            mFlEditMode.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mFlEditMode.getViewTreeObserver().removeOnPreDrawListener(this);
                    mFlEditMode.setTranslationY(-mFlEditMode.getHeight());
                    return true;
                }
            });
            // Pages are inflated with no parent and handed to GuestPagerAdapter, which places them
            // in the pager.
            pageAll = getLayoutInflater().inflate(R.layout.page_wedding_task_all, null);
            pageImportant = getLayoutInflater().inflate(R.layout.page_wedding_task_important, null);
            pageRecent = getLayoutInflater().inflate(R.layout.page_wedding_task_recent, null);
            ((ImageView) pageAll.findViewById(R.id.iv_edit_group)).setImageDrawable(new TintedDrawable(getResources().getDrawable(R.drawable.edit_group), Color.WHITE));
            emptyAllView = (TextView) pageAll.findViewById(R.id.tv_empty_all_task);
            emptyRecentView = (TextView) pageRecent.findViewById(R.id.tv_empty_recent_task);
            emptyImportantView = (TextView) pageImportant.findViewById(R.id.tv_empty_important_task);
            // The full two-line text is passed together with its first line, which is the part
            // styled with the given color and size 18.
            ViewUtils.highlightText(emptyAllView, "本分组还没有任务\n结婚事儿那么多，都记下来逐个攻破~", "本分组还没有任务", R.color.text_black_joke, 18);
            ViewUtils.highlightText(emptyRecentView, "最近还没有待办任务\n为任务设置计划时间，让婚礼筹备变条理", "最近还没有待办任务", R.color.text_black_joke, 18);
            ViewUtils.highlightText(emptyImportantView, "还没有星标任务\n可以为重要或也别的任务设置星标", "还没有星标任务", R.color.text_black_joke, 18);
            ivEditGroup = (ImageView) pageAll.findViewById(R.id.iv_edit_group);
            groupIndicator = (TaskGroupIndicator) pageAll.findViewById(R.id.group_indicator);
            allList = (RefreshRecyclerView) pageAll.findViewById(R.id.rv_all_task);
            recentList = (RefreshRecyclerView) pageRecent.findViewById(R.id.rv_recent_task);
            importantList = (RefreshRecyclerView) pageImportant.findViewById(R.id.rv_important_task);
            // The order all, recent, starred here defines TAB_ALL, TAB_RECENT and TAB_STARRED, and
            // the titles array must follow the same order.
            mViewpager.setAdapter(new GuestPagerAdapter(this, new ArrayList<View>() {
                {
                    add(pageAll);
                    add(pageRecent);
                    add(pageImportant);
                }
            }, new String[]{"所有任务", "最近任务", "星标任务"}));
            mViewpager.addOnPageChangeListener(this);
            mTabView.setupWithViewPager(mViewpager);
            bindIndicatorListener();
            allTasks = new ArrayList<>();
            // 1: show mode, 2: edit mode
            allAdapter = new AllTaskAdapter(this, allTasks, 1, allList);
            // All three adapters report selection changes here, and the count label on the edit
            // bar shows how many items the active adapter has selected.
            allAdapter.setOnSelectListener(new FollowListAdapter.FollowSelectListener<MiniToolTodoTask>() {
                @Override
                public void onSelectChanged(List<MiniToolTodoTask> items) {
                    mTvSelectedCount.setText("已选 " + items.size());
                }
            });
            allList.setLayoutManager(new LinearLayoutManager(this));
            allList.setAdapter(allAdapter);
            // loadPage is empty, so these lists never page; every load fetches the whole list and
            // then calls setLoadEnd.
            allList.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
                @Override
                public void loadPage(int pageIndex) {

                }

                @Override
                public void onRefresh() {
                    // Before loadGroups has succeeded, groups is empty and loadAllTasks would fail
                    // when it indexes groups with the indicator selection, so pull-to-refresh does
                    // nothing until then.
                    if (!groups.isEmpty())
                        loadAllTasks();
                }
            });

            // Recent task list
            recentAdapter = new RecentTaskAdapter(this, recentTasks, 1, recentList);
            recentAdapter.setOnSelectListener(new FollowListAdapter.FollowSelectListener<MiniToolTodoTask>() {
                @Override
                public void onSelectChanged(List<MiniToolTodoTask> items) {
                    mTvSelectedCount.setText("已选 " + items.size());
                }
            });
            recentList.setLayoutManager(new LinearLayoutManager(this));
            // The decoration receives the recentTasks list itself, so it sees every in-place
            // change made to that list.
            recentList.addItemDecoration(new RecentTaskDecoration(this, recentTasks));
            recentList.setAdapter(recentAdapter);
            recentList.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
                @Override
                public void loadPage(int pageIndex) {

                }

                @Override
                public void onRefresh() {
                    if (!groups.isEmpty())
                        loadRecentTasks();
                }
            });

            // Starred task list
            importantAdapter = new StarTaskAdapter(this, importantTasks, 1, importantList);
            importantAdapter.setOnSelectListener(new FollowListAdapter.FollowSelectListener<MiniToolTodoTask>() {
                @Override
                public void onSelectChanged(List<MiniToolTodoTask> items) {
                    mTvSelectedCount.setText("已选 " + items.size());
                }
            });
            importantList.setLayoutManager(new LinearLayoutManager(this));
            importantList.setAdapter(importantAdapter);
            importantList.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
                @Override
                public void loadPage(int pageIndex) {

                }

                @Override
                public void onRefresh() {
                    if (!groups.isEmpty())
                        loadStarredTasks();
                }
            });
            // Added in tab order, though the callers that loop over this list only check each
            // adapter's mode.
            adapters.add(allAdapter);
            adapters.add(recentAdapter);
            adapters.add(importantAdapter);
        } else {
            finish();
        }
    }

    private void initData() {
        loadGroups();
    }

    /**
     * Replaces groups with the server list. Only a non-empty result goes on to fill the indicator,
     * start all three list refreshes and maybe show the create-task guide; an empty result leaves
     * the lists unloaded.
     */
    private void loadGroups() {
        Map<String, Object> query = new HashMap<>();
        query.put("groupId", group.getId());
        ApiClient.get("/tool/todo/group", query, new ListCallback<MiniToolTodoGroup>(MiniToolTodoGroup.class) {
            @Override
            public void onListSuccess(List<MiniToolTodoGroup> result) {
                groups.clear();
                groups.addAll(result);
                if (!groups.isEmpty()) {
                    // The indicator must get its data before the all-tasks refresh, because
                    // loadAllTasks reads the selected position from it.
                    refreshGroupIndicator();
                    allList.callRefresh();
                    recentList.callRefresh();
                    importantList.callRefresh();
                    showCreateTaskGuide();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.show(WeddingTaskMainActivity.this, "加载失败");
            }
        });
    }

    private void loadAllTasks() {
        Map<String, Object> query = new HashMap<>();
        query.put("groupId", group.getId());
        query.put("todoGroupId", groups.get(groupIndicator.getSelect()).getId());
        ApiClient.get("/tool/todo/task", query, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onListSuccess(List<MiniToolTodoTask> result) {
                allTasks.clear();
                allTasks.addAll(result);
                // Ends the refresh spinner, marks that there is nothing more to load, toggles the
                // empty text, and does a full notify because the whole list was swapped.
                allList.finishRefresh(true);
                allList.setLoadEnd();

                if (allTasks.isEmpty()) {
                    emptyAllView.setVisibility(View.VISIBLE);
                } else {
                    emptyAllView.setVisibility(View.GONE);
                }
                allList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // Only the refresh indicator is stopped; the old tasks stay in the list.
                allList.finishRefresh(false);
            }
        });
    }

    private void loadRecentTasks() {
        Map<String, Object> query = new HashMap<>();
        query.put("groupId", group.getId());
        ApiClient.get("/tool/todo/task/recent", query, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onListSuccess(List<MiniToolTodoTask> result) {
                recentTasks.clear();
                recentTasks.addAll(result);
                recentList.finishRefresh(true);
                recentList.setLoadEnd();

                if (recentTasks.isEmpty()) {
                    emptyRecentView.setVisibility(View.VISIBLE);
                } else {
                    emptyRecentView.setVisibility(View.GONE);
                }
                recentList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                recentList.finishRefresh(false);
            }
        });
    }

    /**
     * Same flow as loadRecentTasks, but fills importantTasks, which backs the starred page.
     */
    private void loadStarredTasks() {
        Map<String, Object> query = new HashMap<>();
        query.put("groupId", group.getId());
        ApiClient.get("/tool/todo/task/star", query, new ListCallback<MiniToolTodoTask>(MiniToolTodoTask.class) {
            @Override
            public void onListSuccess(List<MiniToolTodoTask> result) {
                importantTasks.clear();
                importantTasks.addAll(result);
                importantList.finishRefresh(true);
                importantList.setLoadEnd();

                if (importantTasks.isEmpty()) {
                    emptyImportantView.setVisibility(View.VISIBLE);
                } else {
                    emptyImportantView.setVisibility(View.GONE);
                }
                importantList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                importantList.finishRefresh(false);
            }
        });
    }

    private void bindIndicatorListener() {
        groupIndicator.setOnItemClickListener(this);
    }

    /**
     * Passes the shared groups list; callers that keep a selection save and restore it around this
     * call.
     */
    private void refreshGroupIndicator() {
        groupIndicator.setData(groups);
    }

    private WeddingTaskGuidePopup createTaskGuide;

    /**
     * The "shown" flag is written only when the guide popup is dismissed, so the guide appears
     * again after each successful group load until it has been dismissed once.
     */
    private void showCreateTaskGuide() {
        // prefs is created lazily and shared with showFirstTaskTips; both read and write the same
        // "user_behavior" file.
        if (prefs == null) {
            prefs = getSharedPreferences("user_behavior", MODE_PRIVATE);
        }
        boolean shown = prefs.getBoolean("show_create_task_guide", false);
        if (!shown) {
            createTaskGuide = new WeddingTaskGuidePopup(this, mClRoot, mFabCreateTask);
            createTaskGuide.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // commit writes synchronously, so the flag is stored before any later read.
                    prefs.edit().putBoolean("show_create_task_guide", true).commit();
                }
            });
            createTaskGuide.show();
        }
    }

    private SharedPreferences prefs;

    /**
     * Called after every successful task creation, but the flag is written as soon as the toast is
     * shown, so it appears only once per install.
     */
    private void showFirstTaskTips() {
        if (prefs == null) {
            prefs = getSharedPreferences("user_behavior", MODE_PRIVATE);
        }
        boolean shown = prefs.getBoolean("show_create_first_task_tips", false);
        if (!shown) {
            ToastUtil.showLong(this, "太棒了！\uD83D\uDE01\uD83D\uDE01\n你创建了自己第一个筹婚任务！");
            prefs.edit().putBoolean("show_create_first_task_tips", true).commit();
        }
    }

    /**
     * Up finishes the screen directly, so it skips the edit-mode exit that onBackPressed does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Leaving a page while in edit mode only exits edit mode. exitEditMode shows the FAB for the
     * new tab when that tab is all or recent; on the starred tab it stays hidden from when edit
     * mode began.
     */
    @Override
    public void onPageSelected(int position) {
        if (isEditMode()) {
            exitEditMode();
        } else {
            switch (position) {
                case TAB_ALL:
                case TAB_RECENT:
                    mFabCreateTask.show();
                    break;
                case TAB_STARRED:
                    mFabCreateTask.hide();
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * One handler for the edit-bar buttons, the more button and the FAB; the view id picks the
     * branch.
     */
    @OnClick({R.id.iv_more, R.id.iv_delete, R.id.iv_exit_edit, R.id.fab_create_task})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit_edit:
                exitEditMode();
                break;
            case R.id.iv_edit_group:
                // Request code 2 ties this launch to the group-list branch of onActivityResult.
                TaskGroupActivity.start(this, (ArrayList<MiniToolTodoGroup>) groups, group.getId(), 2);
                break;
            case R.id.iv_more:
                if (group != null) {
                    // The popup is built on first use and reused, and it is shown 24dp up from the
                    // bottom of the more button.
                    if (morePopup == null) {
                        morePopup = new WeddingTaskMorePopup(this, group);
                    }
                    morePopup.showAsDropDown(mIvMore, 0, -DensityUtil.dp2px(24.0F));
                }
                break;
            case R.id.iv_delete:
                // Only an adapter in mode 2 deletes; a long press puts a single adapter in that
                // mode, so normally just one list is affected.
                for (TaskListAdapter adapter : adapters) {
                    if (adapter.getMode() == 2) {
                        EventTracker.track(this, "筹婚任务-删除任务");
                        deleteSelectedTasks(adapter);
                    }
                }
                break;
            case R.id.fab_create_task:
                if (!groups.isEmpty()) {
                    if (mViewpager.getCurrentItem() == TAB_ALL) {
                        WeddingTaskPostActivity.startWithTaskGroup(this, group.getId(), groups.get(groupIndicator.getSelect()).getId(), 0);
                    } else if (mViewpager.getCurrentItem() == TAB_RECENT) {
                        WeddingTaskPostActivity.start(this, group.getId(), 0);
                    }
                }
                break;
        }
    }

    /**
     * Sends the ids of the selected tasks to the server. On success the task objects are removed
     * from the adapter's own list by deleteSelected and from the other two lists by removeAll,
     * which matches items with MiniToolTodoTask.equals because each list holds objects from its
     * own request.
     */
    private void deleteSelectedTasks(final TaskListAdapter adapter) {
        List<MiniToolTodoTask> selectedItems = adapter.getSelectedItems();
        // With nothing selected, no request is sent.
        if (selectedItems.size() != 0) {
            int[] taskIds = new int[selectedItems.size()];
            for (int i = 0; i < taskIds.length; i++) {
                taskIds[i] = selectedItems.get(i).getId();
            }
            Map<String, Object> requestBody = new HashMap<>();
            Map<String, Object> query = new HashMap<>();
            query.put("groupId", group.getId());
            requestBody.put("ids", taskIds);
            ApiClient.delete("/tool/todo/task", requestBody, query, new ApiCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    // The selection is about to be cleared, so the count label is reset to zero
                    // here.
                    mTvSelectedCount.setText("已选 0");
                    // A copy is needed because deleteSelected clears the adapter's selectedItems,
                    // which removeAll below still needs.
                    List<MiniToolTodoTask> deletedItems = new ArrayList<>();
                    deletedItems.addAll(adapter.getSelectedItems());
                    adapter.deleteSelected();
                    if (adapter == allAdapter) {
                        recentTasks.removeAll(deletedItems);
                        importantTasks.removeAll(deletedItems);
                        recentList.getAdapter().notifyDataSetChanged();
                        importantList.getAdapter().notifyDataSetChanged();
                    }
                    if (adapter == recentAdapter) {
                        allTasks.removeAll(deletedItems);
                        importantTasks.removeAll(deletedItems);
                        allList.getAdapter().notifyDataSetChanged();
                        importantList.getAdapter().notifyDataSetChanged();
                    }
                    if (adapter == importantAdapter) {
                        allTasks.removeAll(deletedItems);
                        recentTasks.removeAll(deletedItems);
                        allList.getAdapter().notifyDataSetChanged();
                        recentList.getAdapter().notifyDataSetChanged();
                    }

                    // A deletion on one page can empty another, so all three empty views are
                    // recomputed.
                    emptyAllView.setVisibility(allTasks.isEmpty() ? View.VISIBLE : View.GONE);
                    emptyRecentView.setVisibility(recentTasks.isEmpty() ? View.VISIBLE : View.GONE);
                    emptyImportantView.setVisibility(importantTasks.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes edit mode and leaves the screen only on a second press.
        if (isEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A visible bar sits at translation 0 and a hidden one at minus its height. During an
     * animation the value lies in between, so this returns true only once the bar has fully slid
     * in.
     */
    private boolean isEditMode() {
        return mFlEditMode.getTranslationY() == 0;
    }

    private void exitEditMode() {
        // Slides the bar back above the screen over 250 ms; the adapters switch back at once,
        // without waiting for the animation.
        mFlEditMode.animate().translationY(-mFlEditMode.getHeight()).setDuration(250).setInterpolator(new DecelerateInterpolator()).start();
        for (TaskListAdapter adapter : adapters) {
            // toggleMode flips mode 2 back to 1, and the TaskListAdapter override redraws that
            // list so the checkboxes are enabled again.
            if (adapter.getMode() == 2) {
                adapter.toggleMode();
            }
        }
        switch (mViewpager.getCurrentItem()) {
            case TAB_ALL:
            case TAB_RECENT:
                mFabCreateTask.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns false for items not handled here, so other menu handling can still take them.
        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.invite:
                // Request code 3 has no branch in onActivityResult, so nothing is done when that
                // screen returns.
                FriendsSettingActivity.startForGroup(this, group.getId(), 3);
                EventTracker.trackWithParams(this, "添加亲友页-未邀请-进入", "入口", "筹婚任务菜单");
                break;
            case R.id.history:
                WeddingTaskHistoryActivity.start(this, group.getId());
                EventTracker.trackWithParams(this, "筹婚任务-查看历史操作", new String[0]);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The clicked position is ignored; loadAllTasks reads the new selection from the indicator
     * itself.
     */
    @Override
    public void onItemClick(int position) {
        allList.callRefresh();
    }

    /**
     * Sends the negated star value and flips the local flag only on success, then syncs all three
     * lists. Example: an unstarred task sends star=true, becomes starred, and refreshStarState
     * puts it at the top of the starred list.
     */
    private void toggleStar(final MiniToolTodoTask task) {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("star", !task.isStar());
        Map<String, Object> query = new HashMap<>();
        query.put("groupId", group.getId());
        ApiClient.update("/tool/todo/task/" + task.getId() + "/star", requestBody, query, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                task.setStar(!task.isStar());
                refreshStarState(task);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Same pattern as toggleStar for the finished flag; refreshFinishedState then moves the task
     * within or out of the lists.
     */
    private void toggleFinished(final MiniToolTodoTask task) {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("finished", !task.isFinished());
        Map<String, Object> query = new HashMap<>();
        query.put("groupId", group.getId());
        ApiClient.update("/tool/todo/task/" + task.getId() + "/finish", requestBody, query, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                task.setFinished(!task.isFinished());
                refreshFinishedState(task);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * indexOf matches by equals, and set puts in the given instance, so a task object returned
     * from the detail screen replaces the older copies in each list. The starred list alone gains
     * or loses the task according to its star flag.
     */
    private void refreshStarState(MiniToolTodoTask task) {
        int allPosition = allTasks.indexOf(task);
        int recentPosition = recentTasks.indexOf(task);
        int importantPosition = importantTasks.indexOf(task);
        if (allPosition != -1) {
            allTasks.set(allPosition, task);
            allList.getAdapter().notifyItemChanged(allPosition);
        }
        if (recentPosition != -1) {
            recentTasks.set(recentPosition, task);
            recentList.getAdapter().notifyItemChanged(recentPosition);
        }
        if (task.isStar()) {
            if (importantPosition != -1) {
                importantTasks.set(importantPosition, task);
                importantList.getAdapter().notifyItemChanged(importantPosition);
            } else {
                // A newly starred task that is not yet in the list goes to the top, and the empty
                // text is hidden because the list now has an item.
                importantTasks.add(0, task);
                importantList.getAdapter().notifyItemInserted(0);
                emptyImportantView.setVisibility(View.GONE);
            }
        } else if (importantPosition != -1) {
            importantTasks.remove(importantPosition);
            // When the last starred item is removed, the list gets a full refresh and the empty
            // text is shown instead of a removal animation.
            if (importantTasks.isEmpty()) {
                importantList.getAdapter().notifyDataSetChanged();
                emptyImportantView.setVisibility(View.VISIBLE);
            } else {
                importantList.getAdapter().notifyItemRemoved(importantPosition);
            }
        }
    }

    /**
     * A finished task is moved to the boundary between unfinished and finished tasks in the all
     * list and removed from the recent and starred lists. A reopened task moves to the top of the
     * all list, and the recent and starred lists are reloaded from the server instead of being
     * patched here.
     */
    private void refreshFinishedState(MiniToolTodoTask task) {
        int allPosition = allTasks.indexOf(task);
        int recentPosition = recentTasks.indexOf(task);
        int importantPosition = importantTasks.indexOf(task);
        if (task.isFinished()) {
            if (allPosition != -1) {
                allTasks.remove(allPosition);
                // Move the finished task to the boundary between unfinished and finished tasks
                int insert = allTasks.isEmpty() ? 0 : -1;
                for (int i = 0;i < allTasks.size();i++) {
                    MiniToolTodoTask current = allTasks.get(i);
                    if (i == 0 && current.isFinished()) {
                        insert = 0;
                        break;
                    }
                    if (i == allTasks.size() - 1 && !current.isFinished()) {
                        insert = allTasks.size();
                        break;
                    }
                    if (!current.isFinished() && allTasks.get(i + 1).isFinished()) {
                        insert = i + 1;
                        break;
                    }
                }
                if (insert != -1) {
                    allTasks.add(insert, task);
                    // When the task lands back where it was, nothing moves, so only a full refresh
                    // redraws its finished look; otherwise a remove and an insert let the list
                    // animate the move.
                    if (allPosition == insert) {
                        allList.getAdapter().notifyDataSetChanged();
                    } else {
                        allList.getAdapter().notifyItemRemoved(allPosition);
                        allList.getAdapter().notifyItemInserted(insert);
                    }
                }
            }
            // The recent list is fully refreshed and shows its empty text when this removal leaves
            // it empty.
            if (recentPosition != -1) {
                recentTasks.remove(recentPosition);
                recentList.getAdapter().notifyDataSetChanged();
                if (recentTasks.isEmpty()) {
                    emptyRecentView.setVisibility(View.VISIBLE);
                }
            }
            if (importantPosition != -1) {
                importantTasks.remove(importantPosition);
                if (importantTasks.isEmpty()) {
                    importantList.getAdapter().notifyDataSetChanged();
                    emptyImportantView.setVisibility(View.VISIBLE);
                } else {
                    importantList.getAdapter().notifyItemRemoved(importantPosition);
                }
            }
        } else {
            // A reopened task goes to position 0 of the all list, ahead of every other task.
            if (allPosition != -1) {
                allTasks.remove(allPosition);
                allList.getAdapter().notifyItemRemoved(allPosition);
                allTasks.add(0, task);
                allList.getAdapter().notifyItemInserted(0);
            }
            // Whether a reopened task belongs on the recent or starred page is decided by the
            // server, so those two lists are reloaded.
            loadRecentTasks();
            loadStarredTasks();
        }
    }

    @Subscribe
    public void onGroupCreated(TaskGroupCreatedEvent event) {
        if (event != null) {
            groups.add(event.getGroup());
            int currentPosition = groupIndicator.getSelect();
            refreshGroupIndicator();
            groupIndicator.setSelect(currentPosition);
        }
    }

    /**
     * Shared base for the three page adapters. It is an inner class so that it can reach the
     * activity's lists, edit bar, FAB and pager; mode, selectedItems and dataList come from
     * FollowListAdapter. listView is the list that this adapter drives, and every notify call goes
     * through its adapter.
     */
    public abstract class TaskListAdapter extends FollowListAdapter<MiniToolTodoTask> {
        private RefreshRecyclerView listView;

        public TaskListAdapter(Context context, List<MiniToolTodoTask> dataSet, int checkMode, RefreshRecyclerView listView) {
            super(context, dataSet, checkMode);
            this.listView = listView;
        }

        /**
         * Plain and default both reset the card to white; only the highlight uses a separate fixed
         * tint, for pressed and selected items.
         */
        protected void setPlainCard(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            CardView cv = (CardView) holder.getView(R.id.cv_container);
            cv.setCardBackgroundColor(Color.WHITE);
        }

        protected void setHighlightCard(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            CardView cv = (CardView) holder.getView(R.id.cv_container);
            cv.setCardBackgroundColor(Color.parseColor("#fff9f0"));
        }

        protected void setDefaultCard(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            CardView cv = (CardView) holder.getView(R.id.cv_container);
            cv.setCardBackgroundColor(Color.WHITE);
        }

        protected void applyHighlightCard(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            setHighlightCard(holder, task, position);
        }

        protected void applyDefaultCard(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            setDefaultCard(holder, task, position);
        }

        protected void openTaskDetail(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            WeddingTaskDetailActivity.start(WeddingTaskMainActivity.this, WeddingTaskMainActivity.this.group, task, 1);
        }

        /**
         * A long press in show mode switches this adapter to mode 2, selects the pressed item,
         * slides the edit bar to 0 and hides the FAB. In mode 2 it does nothing, but it still
         * returns true so the long press counts as handled.
         */
        protected boolean enterEditModeOnPress(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            if (mode == 1) {
                toggleMode();
                toggleSelect(holder, task, position);
                mFlEditMode.animate().translationY(0).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                mFabCreateTask.hide();
            }
            return true;
        }

        @SuppressWarnings("deprecation")
        protected void bindTask(final AdapterViewHolder holder, final MiniToolTodoTask task, int position) {
            holder.getTextView(R.id.tv_title).setText(task.getTitle());
            holder.getTextView(R.id.tv_title).setTextColor(WeddingTaskMainActivity.this.getResources().getColor(task.isFinished() ? R.color.text_black_light : R.color.text_black));
            if (!TextUtils.isEmpty(task.getRemark())) {
                holder.getTextView(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_note, 0, 0, 0);
            } else {
                holder.getTextView(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The date row is hidden when no execute time is set; DateFormatter.format and
            // isUpcoming are still called with a null time in that case.
            holder.getTextView(R.id.tv_date).setVisibility(task.getExecuteTime() == null ? View.GONE : View.VISIBLE);
            holder.getTextView(R.id.tv_date).setText(DateFormatter.format(task.getExecuteTime()));
            holder.getTextView(R.id.tv_date).setTextColor(WeddingTaskMainActivity.this.getResources().getColor(DateFormatter.isUpcoming(task.getExecuteTime()) ? R.color.main_color : R.color.text_black_light));
            holder.getTextView(R.id.tv_group).setText(task.getTaskGroup().getTitle());
            // Posted so that tv_group has been measured. The date/people row then gets a right
            // margin equal to the label width plus 8dp, or 0 when it has neither a date nor
            // assignees, so the row does not overlap the group label.
            holder.getTextView(R.id.tv_group).post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getView(R.id.ll_date_people).getLayoutParams();
                    if (task.getAssignMembers().isEmpty() && task.getExecuteTime() == null) {
                        params.rightMargin = 0;
                    } else {
                        params.rightMargin = holder.getTextView(R.id.tv_group).getWidth() + DensityUtil.dp2px(8.0F);
                    }
                    holder.getView(R.id.ll_date_people).requestLayout();
                }
            });
            if (task.getAssignMembers().isEmpty()) {
                holder.getTextView(R.id.tv_people).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.tv_people).setVisibility(View.VISIBLE);
                // Each name is put in front of the previous text, so members A then B produce " @B
                // @A", which is the reverse of list order.
                String people = "";
                for (MiniCustomerGroupMember member : task.getAssignMembers()) {
                    people = " @" + member.getName() + people;
                }
                holder.getTextView(R.id.tv_people).setText(people);
            }
            // Below API 21 the strip gets a ShapeDrawable whose radii array rounds only the
            // top-left and bottom-left corners by 4dp; newer versions set a plain color.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                float radius = DensityUtil.dp2px(4.0F);
                float[] outerR = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                RoundRectShape stripShape= new RoundRectShape(outerR, null, null);
                ShapeDrawable drawable = new ShapeDrawable(stripShape);
                // Finished tasks use a fixed gray; otherwise the task group's color string is
                // passed to Color.parseColor.
                drawable.getPaint().setColor(task.isFinished() ? Color.parseColor("#c5c5c5") : Color.parseColor(task.getTaskGroup().getColor()));
                holder.getView(R.id.color_group).setBackground(drawable);
            } else {
                holder.getView(R.id.color_group).setBackgroundColor(task.isFinished() ? Color.parseColor("#c5c5c5") : Color.parseColor(task.getTaskGroup().getColor()));
            }
            ImageView cbComplete = (ImageView) holder.getView(R.id.cb_complete);
            ImageView cbMark = (ImageView) holder.getView(R.id.cb_mark);
            cbComplete.setSelected(task.isFinished());
            if (task.isStar()) {
                cbMark.setImageResource(task.isFinished() ? R.drawable.star_marked_finish : R.drawable.star_marked);
            } else {
                cbMark.setImageResource(R.drawable.star_unmarked);
            }
            cbMark.setSelected(task.isStar());
            // In mode 2 both buttons start disabled so that taps go to selection instead of
            // toggling tasks.
            switch (mode) {
                case 1:
                    cbComplete.setEnabled(true);
                    cbMark.setEnabled(true);
                    break;
                case 2:
                    cbComplete.setEnabled(false);
                    cbMark.setEnabled(false);
                    break;
            }
            // This runs after the mode switch, so the star button is enabled only in mode 1
            // and only for an unfinished task.
            cbMark.setEnabled(mode == 1 && !task.isFinished());
            // The tracking event is sent only when completing a task, with the current tab as its
            // page value; reopening a task is not tracked but still calls toggleFinished.
            cbComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!task.isFinished()) {
                        switch (mViewpager.getCurrentItem()) {
                            case TAB_ALL:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-完成任务", "页面", "所有任务页");
                                break;
                            case TAB_RECENT:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-完成任务", "页面", "最近任务页");
                                break;
                            case TAB_STARRED:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-完成任务", "页面", "星标任务页");
                                break;
                        }
                    }
                    toggleFinished(task);
                }
            });
            // Sends a star or unstar event labeled with the current tab before toggleStar sends
            // the request.
            cbMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task.isStar()) {
                        switch (mViewpager.getCurrentItem()) {
                            case TAB_ALL:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-取消标星", "页面", "所有任务页");
                                break;
                            case TAB_RECENT:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-取消标星", "页面", "最近任务页");
                                break;
                            case TAB_STARRED:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-取消标星", "页面", "星标任务页");
                                break;
                        }
                    } else {
                        switch (mViewpager.getCurrentItem()) {
                            case TAB_ALL:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-标星", "页面", "所有任务页");
                                break;
                            case TAB_RECENT:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-标星", "页面", "最近任务页");
                                break;
                            case TAB_STARRED:
                                EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-标星", "页面", "星标任务页");
                                break;
                        }
                    }
                    toggleStar(task);
                }
            });
        }

        /**
         * Item keys are task ids, so keys stay stable when tasks move between positions.
         */
        @Override
        protected long getItemKey(MiniToolTodoTask task, int position) {
            return getTaskId(task, position);
        }

        protected long getTaskId(MiniToolTodoTask task, int position) {
            return task.getId();
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_wedding_task;
        }

        @Override
        protected boolean onItemLongClick(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            return enterEditModeOnPress(holder, task, position);
        }

        @Override
        protected void onItemClicked(AdapterViewHolder holder, MiniToolTodoTask item, int position) {
            openTaskDetail(holder, item, position);
        }

        @Override
        protected void onItemNormal(AdapterViewHolder holder, MiniToolTodoTask item, int position) {
            applyDefaultCard(holder, item, position);
        }

        @Override
        protected void onItemSelected(AdapterViewHolder holder, MiniToolTodoTask item, int position) {
            applyHighlightCard(holder, item, position);
        }

        /**
         * Press and release only change the card tint for the touch feedback; onItemSelected and
         * onItemNormal handle the tint for the selection state in edit mode.
         */
        @Override
        protected void onItemReleased(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            setDefaultCard(holder, task, position);
        }

        @Override
        protected void onItemPressed(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            setHighlightCard(holder, task, position);
        }

        @Override
        protected void onItemReset(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            setPlainCard(holder, task, position);
        }

        @Override
        protected void onBindItem(AdapterViewHolder holder, MiniToolTodoTask item, int position) {
            bindTask(holder, item, position);
        }

        /**
         * The full notify rebinds every card, so bindTask applies the new mode to the buttons.
         */
        @Override
        public void toggleMode() {
            super.toggleMode();
            listView.getAdapter().notifyDataSetChanged();
        }

        /**
         * Only in mode 2. Each selected task is removed from dataList using the position it had
         * just before removal. A full refresh replaces the removal animation once one item or none
         * remains, and the selection is cleared at the end.
         */
        @Override
        public void deleteSelected() {
            if (mode == 2) {
                for (MiniToolTodoTask selected : selectedItems) {
                    int position = dataList.indexOf(selected);
                    dataList.remove(selected);
                    if (dataList.size() > 1) {
                        listView.getAdapter().notifyItemRemoved(position);
                    } else {
                        listView.getAdapter().notifyDataSetChanged();
                    }
                }
                selectedItems.clear();
            }
        }
    }

    /**
     * Same as the base adapter except that opening a task sends a tracking event labeled as the
     * recent page.
     */
    private class RecentTaskAdapter extends TaskListAdapter {

        public RecentTaskAdapter(Context context, List<MiniToolTodoTask> dataSet, int checkMode, RefreshRecyclerView listView) {
            super(context, dataSet, checkMode, listView);
        }

        @Override
        protected void bindTask(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            super.bindTask(holder, task, position);
        }

        @Override
        protected void openTaskDetail(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            super.openTaskDetail(holder, task, position);
            EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-进入任务详情", "页面", "最近任务页");
        }
    }

    private class AllTaskAdapter extends TaskListAdapter {

        public AllTaskAdapter(Context context, List<MiniToolTodoTask> dataSet, int checkMode, RefreshRecyclerView listView) {
            super(context, dataSet, checkMode, listView);
        }

        @Override
        protected void bindTask(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            super.bindTask(holder, task, position);
            holder.getTextView(R.id.tv_group).setVisibility(View.GONE);
        }

        @Override
        protected void openTaskDetail(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            super.openTaskDetail(holder, task, position);
            EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-进入任务详情", "页面", "所有任务页");
        }
    }

    /**
     * Same as the base adapter except that opening a task sends a tracking event labeled as the
     * starred page.
     */
    private class StarTaskAdapter extends TaskListAdapter {

        public StarTaskAdapter(Context context, List<MiniToolTodoTask> dataSet, int checkMode, RefreshRecyclerView listView) {
            super(context, dataSet, checkMode, listView);
        }

        @Override
        protected void bindTask(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            super.bindTask(holder, task, position);
        }

        @Override
        protected void openTaskDetail(AdapterViewHolder holder, MiniToolTodoTask task, int position) {
            super.openTaskDetail(holder, task, position);
            EventTracker.trackWithParams(WeddingTaskMainActivity.this, "筹婚任务-进入任务详情", "页面", "星标任务页");
        }
    }

    /**
     * Acts only on RESULT_OK. Code 0 brings a newly created task, code 1 a task changed on the
     * detail screen, and code 2 the edited group list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            final MiniToolTodoTask task;
            switch (requestCode) {
                case 0:
                    showFirstTaskTips();
                    task = (MiniToolTodoTask) data.getSerializableExtra("task");
                    emptyAllView.setVisibility(View.GONE);
                    // A task created in the selected group is put at the top of the list and
                    // scrolled to after 200 ms. Otherwise the indicator moves to the task's group,
                    // found through equals on MiniToolTodoGroup, and the all list is reloaded.
                    if (task.getTaskGroup().equals(groups.get(groupIndicator.getSelect()))) {
                        allTasks.add(0, task);
                        allList.getAdapter().notifyItemInserted(0);
                        allList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                allList.getRecyclerView().smoothScrollToPosition(0);
                            }
                        }, 200);
                    } else {
                        int position = groups.indexOf(task.getTaskGroup());
                        groupIndicator.setSelect(position);
                        allList.callRefresh();
                    }
                    if (mViewpager.getCurrentItem() == TAB_RECENT) {
                        ToastUtil.show(this, String.format("已添加到%s", task.getTaskGroup().getTitle()));
                    }
                    // The new task may have a time that places it among the recent tasks, so the
                    // recent list is always reloaded.
                    recentList.callRefresh();
                    EventTracker.trackWithParams(this, "筹婚任务-新建任务", "页面", mViewpager.getCurrentItem() == TAB_ALL ? "所有任务页" : "最近任务页");
                    break;
                case 1:
                    task = (MiniToolTodoTask) data.getSerializableExtra("task");
                    // On the all tab, a task whose group no longer matches the selected one sends
                    // the indicator to its new group with a reload. Otherwise, and on other tabs,
                    // refreshStarState swaps the returned task object into each list that holds
                    // it.
                    switch (mViewpager.getCurrentItem()) {
                        case TAB_ALL:
                            if (task.getTaskGroup().equals(groups.get(groupIndicator.getSelect()))) {
                                refreshStarState(task);
                            } else {
                                int position = groups.indexOf(task.getTaskGroup());
                                groupIndicator.setSelect(position);
                                allList.callRefresh();
                            }
                            break;
                        default:
                            refreshStarState(task);
                            break;
                    }
                    break;
                case 2:
                    // The selected group is saved before groups is replaced, then looked up in the
                    // new list with equals. If it is gone, for example deleted, selection falls
                    // back to index 0 and the all list is reloaded; otherwise the old selection is
                    // set again without a reload.
                    MiniToolTodoGroup selectedGroup = groups.get(groupIndicator.getSelect());
                    List<MiniToolTodoGroup> list = (List<MiniToolTodoGroup>) data.getSerializableExtra("groups");
                    groups.clear();
                    groups.addAll(list);
                    refreshGroupIndicator();
                    int position = list.indexOf(selectedGroup);
                    if (position != -1) {
                        groupIndicator.setSelect(position);
                    } else {
                        groupIndicator.setSelect(0);
                        allList.callRefresh();
                    }
                    break;
            }
        }
    }
}
