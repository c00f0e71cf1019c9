/*
 * Drives a two-page guest screen for one event group. The first page lists seating tables as a
 * grid or a card list, and the second lists guests with group and status filters and an
 * alphabetical index slider. Every server read goes through ApiClient with the group id held in
 * the static groupId. Each callback refills one shared list (tables, groups, statusCounts, members
 * or guestWrappers) and then notifies the matching adapter. onCreate must run initViews, which
 * binds views and builds guestLoader, before reloadAll starts the four loads. Drag reordering
 * changes tables locally first, then sends one exchange request and rolls back on failure;
 * one-time guide popups are gated by boolean flags in the "user_behavior" preferences.
 */
package com.selnoto.android.activity.tool.guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.DragSwipeCallback;
import com.selnoto.android.component.GuestGroupDecoration;
import com.selnoto.android.component.GuestPagerAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.LongPressTouchListener;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.model.event.EventEditGuestGroup;
import com.selnoto.android.model.event.EventImportGuestFromContact;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.GroupFilterPopup;
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.widget.MoreMenuPopup;
import com.selnoto.android.ui.ProgressCircle;
import com.selnoto.android.ui.StatusFilterPopup;
import com.selnoto.android.ui.ToolGuestAddMemberView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.widget.popup.GuideTipPopup;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolGuestMainActivity extends BaseActivity {

    @BindView(R.id.iv_more)
    ImageView mIvMore;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(R.id.tab_view)
    PagerTabView mTabView;
    @BindView(R.id.toolbar)
    RelativeLayout mToolbar;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    /**
     * Static, so it is shared by every instance and readable from other classes. initViews
     * overwrites it from the "groupId" extra and falls back to noneValue (0) when the extra is
     * absent.
     */
    public static int groupId;
    private List<MiniToolGuestMember> members;
    private RecyclerView guestRecycler;
    private LinearLayoutManager guestLayoutManager;
    /**
     * Flattened view of members built by GuestIndexUtil.buildGuestIndex: an entry whose guest is null
     * renders as an index row, any other as a guest row. GuestListAdapter and
     * GuestGroupDecoration both read this same list instance, so it is cleared and refilled in
     * place, never reassigned.
     */
    private List<GuestWrapper> guestWrappers;
    private CircleProgressBar guestProgress;
    private TextView groupText;
    private ImageView groupArrow;
    private TextView statusText;
    private ImageView statusArrow;
    private LinearLayout filterArea;
    private View filterMask;
    private View guestError;
    private TextView guestEmptyText;
    private LinearLayout guestEmptyLayout;
    private LinearLayout guestGuideEmpty;
    private TextView indexText;
    private IndexSlider indexSlider;
    private ToolGuestAddMemberView addMemberView;
    private StatusFilterPopup statusFilterPopup;
    private List<MiniToolGuestGroup> groups;
    /**
     * Maps a status key to its guest count from /tool/guest/member/status. An empty map is treated
     * by the status filter click as not loaded yet, and the click then fetches with a loading
     * dialog.
     */
    private Map<String, Integer> statusCounts;
    private GroupFilterPopup groupFilterPopup;
    private MoreMenuPopup moreMenu;
    private LoadingDialog loadingDialog;
    private String[] sliderTexts;
    /**
     * Maps a slider letter to the position of its index row and is refilled after each guest load.
     * A letter with no guests has no entry, so sliding to it leaves the list where it is.
     */
    private Map<String, Integer> indexPositions;
    /**
     * Whether guest rows show their group label; recomputed on every guest load before the adapter
     * is notified.
     */
    private boolean showGroupName;
    /**
     * Null means no group filter, which loadGuests sends as guestGroupId 0.
     */
    private MiniToolGuestGroup selectedGroup;
    private SharedPreferences prefs;
    private RecyclerView tableRecycler;
    private CircleProgressBar tableProgress;
    private View tableError;

    /**
     * Server order of tables, shared by both table adapters. Adapter position p maps to tables[p -
     * 1], because position 0 is the header and position size + 1 is the add tile.
     */
    private List<MiniToolGuestTable> tables;
    private GridLayoutManager gridLayoutManager;
    private TableGridAdapter gridAdapter;
    /**
     * Used only for the stored "tableMode" preference. initViews and finish pair them with
     * adapters so that a stored modeList restores the grid adapter and modeGrid restores the card
     * list.
     */
    private final int modeGrid = 1;
    private final int modeList = 2;
    private LinearLayoutManager listLayoutManager;
    private TableListAdapter listAdapter;
    /**
     * Default handler for guest list responses, built in initViews. loadGuests falls back to it
     * when given a null callback, and the custom callback for newly added guests delegates to it.
     */
    private ListCallback<MiniToolGuestMember> guestLoader;

    /**
     * Stays null unless the intent carries a "from" extra.
     */
    private String fromSource;

    /**
     * Default group id, and the prevId sent when a table is moved to the front.
     */
    private static final int noneValue = 0;
    public static final String fromInvitation = "from_invitation";
    /**
     * Empty string means no status filter is chosen; it is sent as the status parameter unchanged.
     */
    private String selectedStatus = "";
    /**
     * Request codes checked in onActivityResult; each of them gets the same full reload on
     * RESULT_OK.
     */
    public static final int requestCodeGroup = 1;
    public static final int requestCodeMember = 2;
    public static final int requestCodeTable = 4;

    /**
     * Registers for bus events, binds views, wires both pages, then starts all loads. initViews
     * has to come first because the load callbacks touch the views and the guestLoader it creates.
     * The guide check runs last, once content is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_main);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initViews();
        reloadAll();
        ToolGuestGuideActivity.showIfFirstRun(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus stops delivering group and import
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the screen for a group with no source, so the table page is shown first.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, ToolGuestMainActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * Passing fromInvitation as from opens straight on the guest page and suppresses the
     * guest-page guide popups in showGuides.
     */
    public static void startWithSource(Context context, int groupId, String from) {
        Intent intent = new Intent(context, ToolGuestMainActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Builds both ViewPager pages from inflated layouts, wires their listeners, restores the last
     * table layout and creates guestLoader. Requests are issued here only from listeners, on later
     * user actions.
     */
    private void initViews() {
        groupId = getIntent().getIntExtra("groupId", noneValue);
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getStringExtra("from");
        }
        // Mode 0 is MODE_PRIVATE. This file holds the table mode and every guide and behaviour
        // flag read in this class.
        prefs = getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        EventTracker.onEvent(this, "工具首页-进入宾客管理");
        members = new ArrayList<>();
        guestWrappers = new ArrayList<>();
        groups = new ArrayList<>();
        statusCounts = new HashMap<>();
        tables = new ArrayList<>();
        loadingDialog = new LoadingDialog(this);
        indexPositions = new HashMap<>();
        // Letters for the index slider. onSlide indexes this array with the slider's reported
        // index, so the two must have the same number of entries.
        sliderTexts = getResources().getStringArray(R.array.guest_slider_texts);
        final View tableView = getLayoutInflater().inflate(R.layout.page_guest_main_table, null);
        final View guestView = getLayoutInflater().inflate(R.layout.page_guest_main_guest, null);

        tableRecycler = (RecyclerView) tableView.findViewById(R.id.rv_table);
        tableProgress = (CircleProgressBar) tableView.findViewById(R.id.cp_table);
        tableError = tableView.findViewById(R.id.ll_error);
        // The retry button on the table page's error view refetches only the tables.
        tableView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTables();
            }
        });

        guestRecycler = (RecyclerView) guestView.findViewById(R.id.rv_guest);
        guestProgress = (CircleProgressBar) guestView.findViewById(R.id.cp_guest);
        groupText = (TextView) guestView.findViewById(R.id.tv_guest_group);
        groupArrow = (ImageView) guestView.findViewById(R.id.iv_group_arrow);
        statusText = (TextView) guestView.findViewById(R.id.tv_guest_status);
        statusArrow = (ImageView) guestView.findViewById(R.id.iv_status_arrow);
        filterArea = (LinearLayout) guestView.findViewById(R.id.ll_filter_area);
        filterMask = guestView.findViewById(R.id.filter_mask);
        guestError = guestView.findViewById(R.id.ll_error);
        guestEmptyText = (TextView) guestView.findViewById(R.id.tv_guest_empty);
        guestEmptyLayout = (LinearLayout) guestView.findViewById(R.id.ll_guest_empty);
        guestGuideEmpty = (LinearLayout) guestView.findViewById(R.id.guest_guide_empty);
        addMemberView = (ToolGuestAddMemberView) guestView.findViewById(R.id.view_add_member);
        indexSlider = (IndexSlider) guestView.findViewById(R.id.slider_guest);
        indexText = (TextView) guestView.findViewById(R.id.tv_index);
        // Shows the touched letter in indexText and jumps the list there. The +1 turns the stored
        // position into an adapter position, because row 0 is the header. Example: a "B" index row
        // stored at 5 scrolls to adapter row 6 with zero offset, putting it at the top.
        indexSlider.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                final String title = sliderTexts[index];
                indexText.setVisibility(View.VISIBLE);
                indexText.setText(title);
                Integer position = indexPositions.get(title);
                if (position != null) {
                    guestLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                }
            }
        });
        // Hides the floating letter when the finger lifts. Returning false lets the slider itself
        // still receive the touch and keep reporting slides.
        indexSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    indexText.setVisibility(View.GONE);
                }
                return false;
            }
        });
        guestView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadGuests();
            }
        });

        // Page 0 is the table view and page 1 the guest view; the rest of the class relies on
        // index 1 meaning the guest list.
        mViewpager.setAdapter(new GuestPagerAdapter(this, new ArrayList<View>() {
            {
                add(tableView);
                add(guestView);
            }
        }, new String[]{"安排座位", "宾客名单"}));
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // showGuides runs before the flag is written because its add-guest guide is gated
                // on guestListEntered still being false. Reversing the two lines would stop that
                // guide from ever appearing. commit writes synchronously.
                if (position == 1) {
                    showGuides();
                    // 标记进入过宾客名单页
                    prefs.edit().putBoolean("guestListEntered", true).commit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabView.setupWithViewPager(mViewpager);
        if (fromInvitation.equals(fromSource)) {
            // 定位到宾客名单
            mViewpager.setCurrentItem(1);
        }

        // 平面模式列表初始化
        gridLayoutManager = new GridLayoutManager(this, 3);
        // Three columns in grid mode, with the header at position 0 spanning all three. Table
        // cards and the trailing add tile take one column each, so 7 tables fill rows of 3 and 3,
        // and the seventh shares the last row with the add tile.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                return index == 0 ? 3 : 1;
            }
        });
        gridAdapter = new TableGridAdapter();
        // 卡片模式列表初始化
        listLayoutManager = new LinearLayoutManager(this);
        listAdapter = new TableListAdapter();

        // 初始化拖动排序
        final ItemTouchHelper listDrag = new ItemTouchHelper(new DragSwipeCallback(listAdapter));
        // Both helpers are attached to the same RecyclerView, but each drives a different
        // adapter's DragSwipeCallback. The long-press listener below starts a drag only on the helper
        // matching the adapter in use.
        final ItemTouchHelper gridDrag = new ItemTouchHelper(new DragSwipeCallback(gridAdapter));
        listDrag.attachToRecyclerView(tableRecycler);
        gridDrag.attachToRecyclerView(tableRecycler);
        // A long press starts a drag only on table cards. Position 0 (header) and tables.size() +
        // 1 (add tile) are excluded, so neither can be moved.
        tableRecycler.addOnItemTouchListener(new LongPressTouchListener(tableRecycler) {
            @Override
            public void onLongPress(RecyclerView.ViewHolder vh) {
                final int pos = vh.getLayoutPosition();
                if (pos != tables.size() + 1 && pos != 0) {
                    EventTracker.onEvent(ToolGuestMainActivity.this, "宾客管理-桌子列表-触发排序");
                    if (tableRecycler.getAdapter() instanceof TableListAdapter) {
                        listDrag.startDrag(vh);
                    } else {
                        gridDrag.startDrag(vh);
                    }
                }
            }
        });

        // Restores the layout used last time and defaults to modeList when nothing was saved. As
        // coded, modeList selects the 3-column grid with 30dp side padding, and any other value
        // selects the card list with 16dp padding, matching what finish writes.
        int mode = prefs.getInt("tableMode", modeList);
        if (mode == modeList) {
            // 上次用的是平面模式
            tableRecycler.setPadding(DensityUtil.dp2px(30), 0, DensityUtil.dp2px(30), 0);
            tableRecycler.setLayoutManager(gridLayoutManager);
            tableRecycler.setAdapter(gridAdapter);
        } else {
            // 上次用的是卡片模式
            tableRecycler.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
            tableRecycler.setLayoutManager(listLayoutManager);
            tableRecycler.setAdapter(listAdapter);
        }

        // Bottom padding with clipToPadding off leaves 50dp of scrollable space below the last
        // guest row.
        guestRecycler.setPadding(0, 0, 0, DensityUtil.dp2px(50));
        guestRecycler.setClipToPadding(false);
        guestLayoutManager = new LinearLayoutManager(this);
        guestRecycler.setLayoutManager(guestLayoutManager);
        // The decoration gets the same guestWrappers list, so it sees every refill without being
        // recreated.
        guestRecycler.addItemDecoration(new GuestGroupDecoration(guestWrappers, 1));
        guestRecycler.setAdapter(new GuestListAdapter());

        addMemberView.setGroupId(groupId);
        // After an inline add, the local status count is bumped when the loaded counts hold the
        // guest's status. If groups are loaded, the filters switch to the new guest's group and
        // status so the reload is sure to include the guest.
        addMemberView.setListener(new ToolGuestAddMemberView.OnGuestAddedListener() {
            @Override
            public void onGuestAdded(final MiniToolGuestMember guest) {
                // 刷新状态统计
                if (statusCounts.containsKey(guest.getStatus())) {
                    statusCounts.put(guest.getStatus(), statusCounts.get(guest.getStatus()) + 1);
                }
                // An empty groups list means groups were never loaded or were cleared for a
                // refresh, so there is no group object to select; the else branch refetches
                // instead.
                if (!groups.isEmpty()) {
                    // 刷新分组信息
                    for (MiniToolGuestGroup group : groups) {
                        // Matching uses equals against the guest's group. The loaded object from
                        // groups becomes selectedGroup, so the member count increment lands on the
                        // instance stored in groups.
                        if (group.equals(guest.getGuestGroup())) {
                            selectedGroup = group;
                            selectedGroup.setMemberCount(selectedGroup.getMemberCount() + 1);
                            groupText.setText(String.format("分类：%s", selectedGroup.getName()));
                            break;
                        }
                    }
                    selectedStatus = guest.getStatus();
                    statusText.setText(String.format("状态：%s", GuestIndexUtil.statusText(selectedStatus)));
                    // Uses a wrapping callback instead of guestLoader so the normal list refresh
                    // runs first and the scroll to the new guest can be added after it.
                    loadGuests(new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
                        @Override
                        public void onFailure() {
                            guestLoader.onFailure();
                        }

                        @Override
                        public void onSuccess(List<MiniToolGuestMember> items) {
                            guestLoader.onSuccess(items);
                            // 滚动列表到新加的宾客附近
                            guestRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted so the search runs after the adapter has laid out the
                                    // new rows. The first match decides the scroll target, one
                                    // row down for the header.
                                    for (int i = 0; i < guestWrappers.size(); i++) {
                                        GuestWrapper wrapper = guestWrappers.get(i);
                                        if (wrapper.guest != null
                                                && wrapper.guest.equals(guest)) {
                                            guestLayoutManager.scrollToPositionWithOffset(i + 1, 0);
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // 如果不存在的话，重新加载分类和名单，相当于初始化的内容
                    loadGroups(false);
                    // loadGroups without a dialog refills groups for the filter; reloadGuests
                    // keeps the current filters.
                    reloadGuests();
                }
                EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-添加宾客-成功添加", "页面", "宾客列表");
            }
        });
        addMemberView.setOnViewChangeListener(new ToolGuestAddMemberView.OnViewChangeListener() {
            @Override
            public void onShow() {
                EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-添加宾客-点击", "页面", "宾客列表");
            }

            @Override
            public void onHide() {
            }
        });
        // Losing the keyboard while the add view is being edited collapses the view, so dismissing
        // the keyboard also closes the inline form.
        ViewUtils.observeSoftKeyboard(this, new ViewUtils.SoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChanged(boolean keyboardShown) {
                if (addMemberView.isEditing() && !keyboardShown) {
                    addMemberView.collapse();
                }
            }
        });
        // Shared list handler. On failure, only the error view stays visible. On success it
        // rebuilds members, guestWrappers and indexPositions in that order, because wrapping and
        // index mapping each read the previous step's output.
        guestLoader = new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onFailure() {
                guestRecycler.setVisibility(View.GONE);
                guestProgress.setVisibility(View.GONE);
                guestEmptyLayout.setVisibility(View.GONE);
                guestError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniToolGuestMember> items) {
                guestProgress.setVisibility(View.GONE);
                guestError.setVisibility(View.GONE);
                members.clear();
                members.addAll(items);
                guestWrappers.clear();
                GuestIndexUtil.buildGuestIndex(members, guestWrappers);
                GuestIndexUtil.buildIndexMap(guestWrappers, indexPositions);
                // The empty text tells apart no guests at all (no group and no status filter) from
                // filters that matched nothing.
                if (members.isEmpty()) {
                    if (selectedGroup == null && TextUtils.isEmpty(selectedStatus)) {
                        guestEmptyText.setText("你还没有添加宾客哦");
                    } else {
                        guestEmptyText.setText("没有宾客符合此筛选条件");
                    }
                    guestRecycler.setVisibility(View.GONE);
                    guestEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    guestEmptyLayout.setVisibility(View.GONE);
                    guestRecycler.setVisibility(View.VISIBLE);
                }
                // 如果不是按分类筛选，需要判断所有宾客是不是属于同一分类，如果不同分类列表显示分类标签
                if (selectedGroup == null) {
                    MiniToolGuestGroup group = null;
                    showGroupName = false;
                    for (MiniToolGuestMember member : members) {
                        if (group == null) {
                            group = member.getGuestGroup();
                        } else if (!group.equals(member.getGuestGroup())) {
                            showGroupName = true;
                            break;
                        }
                    }
                } else {
                    showGroupName = true;
                }
                guestRecycler.getAdapter().notifyDataSetChanged();
            }
        };

        // Hides the empty-list guide once the guest guide has been acknowledged.
        if (isGuestGuideShown()) {
            guestGuideEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only while the guest page is current and the screen was not opened from an invitation.
     * The three popups are independent, and each sets its own "Showed" flag on dismiss, so each
     * keeps appearing only until it is first dismissed.
     */
    private void showGuides() {
        if (mViewpager.getCurrentItem() == 1 && !fromInvitation.equals(fromSource)) {
            // 新手指导
            if (members.size() > 10 && !prefs.getBoolean("guestManageOpened", false) && !prefs.getBoolean("guestManageGuideShowed", false)) {
                // The manage guide needs more than 10 loaded members and neither flag set. It
                // anchors to the root's top-right, 14dp beyond the toolbar's height.
                PopupWindow window = new GuideTipPopup(this, R.drawable.guest_guide_manage);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        prefs.edit().putBoolean("guestManageGuideShowed", true).commit();
                    }
                });
                window.showAtLocation(mRlRoot, Gravity.TOP | Gravity.RIGHT, DensityUtil.dp2px(8), mToolbar.getHeight() + DensityUtil.dp2px(14));
            }
            // Offered only before the guest list is first entered. onPageSelected writes
            // guestListEntered right after this call, so the guide can show on the first visit at
            // most.
            if (!prefs.getBoolean("guestListEntered", false) && !prefs.getBoolean("addGuestGuideShowed", false)) {
                PopupWindow window = new GuideTipPopup(ToolGuestMainActivity.this, R.drawable.guest_guide_add_member);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        prefs.edit().putBoolean("addGuestGuideShowed", true).commit();
                    }
                });
                window.showAtLocation(mViewpager, Gravity.BOTTOM, 0, addMemberView.getHeight() + DensityUtil.dp2px(4));
            }
            // The import guide needs a non-empty list, a prior manual add recorded in
            // guestMemberAdded, and no earlier visit to contact import.
            if (!members.isEmpty() && !prefs.getBoolean("guestImportFromContactEntered", false)
                    && prefs.getBoolean("guestMemberAdded", false) && !prefs.getBoolean("guestImportFromContactGuideShowed", false)) {
                PopupWindow window = new GuideTipPopup(ToolGuestMainActivity.this, R.drawable.guest_guide_import_from_contact);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        prefs.edit().putBoolean("guestImportFromContactGuideShowed", true).apply();
                    }
                });
                window.showAtLocation(mRlRoot, Gravity.BOTTOM | Gravity.RIGHT, DensityUtil.dp2px(6), addMemberView.getHeight());
            }
        }
    }

    /**
     * Fires four independent requests whose callbacks may finish in any order; each callback
     * touches only its own list and views.
     */
    private void reloadAll() {
        loadTables();
        loadGroups(false);
        loadStatusCounts(false);
        reloadGuests();
    }

    /**
     * Shows the spinner and refetches all tables for groupId. On success it refills tables and
     * notifies whichever table adapter is attached. The guide check is posted so item views exist
     * before showTableGuides measures them.
     */
    private void loadTables() {
        tableError.setVisibility(View.GONE);
        tableProgress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/table", params, new ListCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
            @Override
            public void onFailure() {
                tableRecycler.setVisibility(View.GONE);
                tableProgress.setVisibility(View.GONE);
                tableError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniToolGuestTable> items) {
                tableProgress.setVisibility(View.GONE);
                tableError.setVisibility(View.GONE);
                tableRecycler.setVisibility(View.VISIBLE);
                tables.clear();
                tables.addAll(items);
                tableRecycler.getAdapter().notifyDataSetChanged();

                tableRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTableGuides();
                    }
                });
            }
        });
    }

    /**
     * Shows at most two guides. The mode-switch guide needs more than 4 tables and a mode that was
     * never changed. The drag guide needs more than 6 tables in grid mode and no successful
     * reorder yet. Each guide sets its own flag on dismiss.
     */
    private void showTableGuides() {
        if (!prefs.getBoolean("tableModeChanged", false) && tables.size() > 4
                && !prefs.getBoolean("tableModeGuideShowed", false)) {
            // 展示桌子模式切换指南
            PopupWindow window = new GuideTipPopup(this, R.drawable.guest_guide_switch_table_mode);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("tableModeGuideShowed", true).apply();
                }
            });

            // The popup is placed below the header using the header's height plus the toolbar and
            // status bar heights, offset from the right by half the mode button's width.
            View item = gridLayoutManager.findViewByPosition(0);// 0是第一项
            View mode = item == null ? null : item.findViewById(R.id.tv_mode);
            if (mode != null) {
                int offsetX = mode.getWidth() / 2;
                window.showAtLocation(tableRecycler, Gravity.TOP | Gravity.RIGHT,
                        offsetX, item.getHeight() + mToolbar.getHeight() + ViewUtils.getStatusBarHeight(this));
            }
        }
        if (!prefs.getBoolean("tableSeqChanged", false)
                && !prefs.getBoolean("tableSeqGuideShowed", false) && tables.size() > 6
                && tableRecycler.getAdapter() instanceof TableGridAdapter) {
            // 展示桌子排序指南
            PopupWindow window = new GuideTipPopup(this, R.drawable.guest_guide_drag_table);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("tableSeqGuideShowed", true).apply();
                }
            });
            // Position 1 is the first table card, the first item that accepts a long-press drag.
            // The popup drops below it, shifted to its centre minus 20dp, and is skipped when that
            // view is not laid out.
            View item = gridLayoutManager.findViewByPosition(1);// 1是第二项，才能长按拖动
            if (item != null) {
                int offsetX = item.getWidth() / 2 - DensityUtil.dp2px(20);
                window.showAsDropDown(item, offsetX, 0);
            }
        }
    }

    /**
     * Refills groups from the server. With showLoading true (a group-filter tap with nothing
     * loaded), a dialog covers the request and the filter popup opens once data arrives. Failure
     * only dismisses the dialog and leaves groups empty, so the next tap retries.
     */
    private void loadGroups(final boolean showLoading) {
        if (showLoading) {
            loadingDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/group", params,
                new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(List<MiniToolGuestGroup> items) {
                        loadingDialog.dismiss();
                        groups.clear();
                        groups.addAll(items);
                        // The popup is built once, on the first successful load, and is handed
                        // groups; later loads reuse it until a group edit drops it. A null
                        // selection is labelled as 全部 and clears the group filter before guests
                        // reload.
                        if (groupFilterPopup == null) {
                            groupFilterPopup = new GroupFilterPopup(ToolGuestMainActivity.this, groups, filterMask, filterArea, groupArrow, true, new GroupFilterPopup.GroupFilterListener() {
                                @Override
                                public void onGroupSelected(MiniToolGuestGroup group) {
                                    selectedGroup = group;
                                    groupText.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
                                    reloadGuests();
                                }
                            });
                        }
                        if (showLoading) {
                            loadingDialog.dismiss();
                            groupFilterPopup.show();
                        }
                    }
                });
    }

    /**
     * Follows the same pattern as loadGroups for status counts. The raw Map result is cast
     * unchecked, and statusCounts is refilled in place.
     */
    private void loadStatusCounts(final boolean showLoading) {
        if (showLoading) {
            loadingDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/member/status", params, new ApiCallback(Map.class) {
            @Override
            public void onSuccess(Object result) {
                onStatusCountsLoaded((Map) result);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            public void onStatusCountsLoaded(Map<String, Integer> map) {
                statusCounts.clear();
                statusCounts.putAll(map);
                // Created once and handed statusCounts. A status choice updates the label and
                // reloads guests with the new filter.
                if (statusFilterPopup == null) {
                    statusFilterPopup = new StatusFilterPopup(ToolGuestMainActivity.this, statusCounts, filterMask, filterArea, statusArrow, new StatusFilterPopup.OnStatusSelectListener() {
                        @Override
                        public void onStatusSelected(String status) {
                            selectedStatus = status;
                            statusText.setText(String.format("状态：%s", GuestIndexUtil.statusText(selectedStatus)));
                            reloadGuests();
                        }
                    });
                }
                if (showLoading) {
                    loadingDialog.dismiss();
                    statusFilterPopup.show();
                }
            }
        });
    }

    /**
     * Reloads with the current filters through the default guestLoader.
     */
    private void reloadGuests() {
        loadGuests(guestLoader);
    }

    /**
     * Resets the page to its loading state, then requests members for groupId. It filters by the
     * selected group (0 for none) and by status, and sends guestTableId 0. A null callback falls
     * back to guestLoader.
     */
    private void loadGuests(com.loopj.android.http.AsyncHttpResponseHandler callback) {
        guestEmptyLayout.setVisibility(View.GONE);
        guestError.setVisibility(View.GONE);
        guestProgress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("guestGroupId", selectedGroup == null ? 0 : selectedGroup.getId());
        params.put("guestTableId", 0);
        params.put("status", selectedStatus);
        ApiClient.get("/tool/guest/member", params, callback == null ? guestLoader : callback);
    }

    /**
     * Dispatches taps by view id. The filter cases fetch their data first when the backing
     * collection is empty, and show the popup only after that load completes.
     */
    @OnClick({2131689685, 2131690228, 2131689684})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The more menu is created on the first tap and reused afterwards.
            case R.id.iv_more:
                if (moreMenu == null) {
                    moreMenu = new MoreMenuPopup(this);
                }
                moreMenu.showAtLocation(mRlRoot, Gravity.TOP | Gravity.RIGHT, DensityUtil.dp2px(6), mToolbar.getBottom());
                break;
            case R.id.tv_ok:
                if (markGuestGuideShown()) {
                    guestGuideEmpty.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_search:
                EventTracker.onEvent(this, "宾客管理-搜索-点击");
                ToolGuestSearchActivity.start(this);
                break;
            case R.id.ll_status:
                // Empty statusCounts means the counts are not loaded or were cleared by a reload,
                // so the popup may not exist yet; a fetch is made instead of showing it.
                if (statusCounts.isEmpty()) {
                    loadStatusCounts(true);
                } else {
                    EventTracker.onEvent(this, "宾客管理-宾客列表-状态筛选");
                    statusFilterPopup.show();
                }
                break;
            case R.id.fl_group:
                // Groups filled by a group edit alone, before any load succeeded, have no popup yet.
                if (groups.isEmpty() || groupFilterPopup == null) {
                    loadGroups(true);
                } else {
                    EventTracker.onEvent(this, "宾客管理-宾客列表-分类筛选");
                    groupFilterPopup.show();
                }
                break;
            case R.id.iv_add_from_book:
                EventTracker.onEventWithParam(this, "宾客管理-通讯录导入-进入", "页面", "宾客列表");
                ToolGuestAddMemberFromContactsActivity.start(this, groupId, 0);
                break;
        }
    }

    /**
     * Sums each member's attendance rather than counting rows; members with attendance 2 and 3
     * give 5, which the list header shows as the guest total.
     */
    private int countAttendance() {
        int count = 0;
        for (MiniToolGuestMember guest : members) {
            count += guest.getAttendance();
        }
        return count;
    }

    /**
     * Saves the current table layout for the next launch. The grid adapter is stored as modeList
     * and the card list as modeGrid, mirroring how initViews reads the value.
     */
    @Override
    public void finish() {
        // 记录下选用的是哪种模式
        prefs.edit()
                .putInt("tableMode", tableRecycler.getAdapter() instanceof TableGridAdapter ? modeList : modeGrid)
                .apply();
        super.finish();
    }

    /**
     * All three request codes trigger the same refresh: filter data and guests through
     * resetAndReload, then tables. Non-OK results and other codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeGroup:
                if (resultCode == Activity.RESULT_OK) {
                    resetAndReload();
                    loadTables();
                }
                break;
            case requestCodeMember:
                if (resultCode == Activity.RESULT_OK) {
                    resetAndReload();
                    loadTables();
                }
                break;
            case requestCodeTable:
                if (resultCode == Activity.RESULT_OK) {
                    resetAndReload();
                    loadTables();
                }
                break;
        }
    }

    /**
     * Clearing statusCounts and groups before refetching makes the filter clicks fetch again if a
     * tap arrives before the new data lands. Guests are reloaded with the current filters.
     */
    private void resetAndReload() {
        statusCounts.clear();
        groups.clear();
        loadStatusCounts(false);
        loadGroups(false);
        reloadGuests();
    }

    /**
     * Receives the edited group list. If the list shrank and no longer holds the selected group,
     * the selection falls back to the first remaining group of the event, or stays null when no
     * group was selected or none remain, and all guest data is refetched. When the size is
     * unchanged, the selection is re-pointed to the equal object in the event. Finally groups is replaced by the event's list and the add view
     * reloads its groups.
     */
    @Subscribe
    public void onGroupsUpdate(EventEditGuestGroup event) {
        if (event.groups.size() < groups.size() && !event.groups.contains(selectedGroup)) {
            // 说明以前选择的分组已经被删掉了，回退到第一个分组，如果已经没有分组了就回退到没有分组的状态
            if (selectedGroup == null || event.groups.isEmpty()) {
                selectedGroup = null;
            } else {
                selectedGroup = event.groups.get(0);
            }
            groups.clear();
            statusCounts.clear();
            loadGroups(false);
            loadStatusCounts(false);
            reloadGuests();
        } else if (event.groups.size() == groups.size()) {
            for (MiniToolGuestGroup group : event.groups) {
                if (group.equals(selectedGroup)) {
                    selectedGroup = group;
                    break;
                }
            }
        }
        groupText.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
        groups.clear();
        groups.addAll(event.groups);
        // The filter popup holds rows of the old groups, so the next load or tap builds it anew.
        groupFilterPopup = null;
        addMemberView.reloadGroups();
    }

    /**
     * After a contact import, switches the filter to the first imported guest's group, clears the
     * status filter, then refetches everything. event.guests must hold at least one guest, since
     * element 0 is read unconditionally.
     */
    @Subscribe
    public void importFromContact(EventImportGuestFromContact event) {
        MiniToolGuestGroup group = event.guests.get(0).getGuestGroup();
        // An equal group already loaded is selected through its stored object. An unknown group is
        // appended and selected. When nothing is loaded, the selection is left unchanged and a
        // load is started.
        if (groups.contains(group)) {
            selectedGroup = groups.get(groups.indexOf(group));
        } else {
            if (groups.isEmpty()) {
                loadGroups(false);
            } else {
                groups.add(group);
                selectedGroup = group;
            }
        }
        selectedStatus = "";
        statusText.setText(String.format("状态：%s", GuestIndexUtil.statusText(selectedStatus)));
        groupText.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
        statusCounts.clear();
        groups.clear();
        loadGroups(false);
        loadStatusCounts(false);
        reloadGuests();
    }

    /**
     * Back first collapses an expanded add-member view, so a second press is needed to leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (addMemberView.isExpanded()) {
            addMemberView.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A touch outside the expanded add view collapses it and is consumed, so that same tap does
     * not also reach the views beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (addMemberView.isExpanded() && !ViewUtils.isTouchInside(ev, addMemberView)) {
            addMemberView.collapse();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Row 0 is a header showing total attendance and the guide. Row p for p >= 1 renders
     * guestWrappers[p - 1] as either an index letter or a guest.
     */
    private class GuestListAdapter extends RecyclerView.Adapter {

        private final int viewTypeHeader = 1;
        private final int viewTypeGuest = 2;
        private final int viewTypeIndex = 3;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case viewTypeHeader:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_header, parent, false), viewType);
                    break;
                case viewTypeGuest:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest, parent, false), viewType);
                    break;
                case viewTypeIndex:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_index, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case viewTypeHeader:
                    holder.getTextView(R.id.tv_count).setText(String.format("共有%d位宾客", countAttendance()));
                    if (isGuestGuideShown()) {
                        // 已经看过新手指导
                        holder.getView(R.id.view_guide).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.view_guide).setVisibility(View.VISIBLE);
                        // Hides both this header guide and the empty-list guide only when the
                        // preference commit reports success.
                        holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (markGuestGuideShown()) {
                                    guestGuideEmpty.setVisibility(View.GONE);
                                    holder.getView(R.id.view_guide).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                case viewTypeGuest:
                    // Minus one because of the header row.
                    final MiniToolGuestMember member = guestWrappers.get(position - 1).guest;
                    holder.getTextView(R.id.tv_name).setText(member.getName());
                    holder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(member.getStatus()));
                    holder.getTextView(R.id.tv_count).setText(String.format("%s人", member.getAttendance()));
                    // showGroupName is computed before notifyDataSetChanged, so every rebind in
                    // one refresh uses the same setting.
                    holder.getTextView(R.id.tv_group).setVisibility(showGroupName ? View.VISIBLE : View.GONE);
                    holder.getTextView(R.id.tv_group).setText(member.getGuestGroup() == null ? "未分类" : member.getGuestGroup().getName());
                    holder.getView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(member.getRemark()) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(member.getMobile()) ? View.GONE : View.VISIBLE);
                    if (member.getGuestTable() == null) {
                        holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
                    } else {
                        holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                        // The label uses the table's sequence and adds its remark when present;
                        // for example, sequence 3 with remark R gives "3号桌 R".
                        holder.getTextView(R.id.tv_table).setText(TextUtils.isEmpty(member.getGuestTable().getRemark()) ? String.format("%d号桌", member.getGuestTable().getSequence()) : String.format("%d号桌 %s", member.getGuestTable().getSequence(), member.getGuestTable().getRemark()));
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.onEvent(ToolGuestMainActivity.this, "宾客管理-宾客列表-进入宾客详情");
                            // Passes 4, the same value as requestCodeTable; onActivityResult
                            // treats every handled code alike.
                            ToolGuestMemberDetailActivity.start(ToolGuestMainActivity.this, groupId, member.getId(), 4);
                        }
                    });
                    break;
                case viewTypeIndex:
                    GuestWrapper wrapper = guestWrappers.get(position - 1);
                    holder.getTextView(R.id.tv_index).setText(wrapper.index);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // There is no header when there are no wrappers, so an empty list renders nothing and
            // the empty layout takes over; otherwise the count is wrappers plus one header.
            return guestWrappers == null || guestWrappers.isEmpty() ? 0 : guestWrappers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header at 0; other rows are index rows when the wrapper holds no guest.
            return position == 0 ? viewTypeHeader : guestWrappers.get(position - 1).guest == null ? viewTypeIndex : viewTypeGuest;
        }
    }

    /**
     * The mark helpers use commit and return whether the write succeeded; callers hide guide views
     * only on true.
     */
    private boolean markTableGuideShown() {
        return prefs.edit().putBoolean("tableGuideShowed", true).commit();
    }

    private boolean markGuestGuideShown() {
        return prefs.edit().putBoolean("guestGuideShowed", true).commit();
    }

    private boolean isTableGuideShown() {
        return prefs.getBoolean("tableGuideShowed", false);
    }

    private boolean isGuestGuideShown() {
        return prefs.getBoolean("guestGuideShowed", false);
    }

    private boolean markTableModeChanged() {
        return prefs.edit().putBoolean("tableModeChanged", true).commit();
    }

    /**
     * Header with the mode switch and guide at 0, table cards at 1..size, add tile at size + 1. It
     * records the first origin and the last target of a drag so one exchange is sent when the drag
     * ends.
     */
    private class TableGridAdapter extends RecyclerView.Adapter implements DragSwipeCallback.ItemActionListener {

        private final int viewTypeHeader = 1;
        private final int viewTypeTable = 2;
        private final int viewTypeAdd = 3;
        private int dragFrom = -1;
        private int dragTo = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case viewTypeHeader:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(
                            R.layout.item_guest_main_table_grid_header, parent, false), viewType);
                    break;
                case viewTypeTable:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(
                            R.layout.item_guest_main_table_grid_mode, parent, false), viewType);
                    break;
                case viewTypeAdd:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(
                            R.layout.item_guest_main_table_grid_mode_add, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case viewTypeHeader:
                    holder.getTextView(R.id.tv_mode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching to the card list swaps padding, layout manager and adapter
                            // on the same RecyclerView. It records the change so the mode guide is
                            // no longer offered.
                            tableRecycler.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
                            tableRecycler.setLayoutManager(listLayoutManager);
                            tableRecycler.setAdapter(listAdapter);
                            markTableModeChanged();
                            EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-切换视图-点击", "按钮名称", "平面模式");
                        }
                    });
                    if (isTableGuideShown()) {
                        holder.getView(R.id.view_guide).setVisibility(View.GONE);
                    } else {
                        // 展示新手指南
                        holder.getView(R.id.view_guide).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (markTableGuideShown()) {
                                    holder.getView(R.id.view_guide).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                case viewTypeTable:
                    // The progress ratio is member count divided by capacity in float arithmetic,
                    // so 7 of 10 gives 0.7. A null member list shows 0 regardless of the count.
                    final MiniToolGuestTable table = tables.get(position - 1);
                    ((ProgressCircle) holder.getView(R.id.pc_progress)).setProgress(table.getGuestMembers() == null ? 0f : (float) table.getGuestMemberCount() / table.getCapacity());
                    holder.getTextView(R.id.tv_progress).setText(String.format("%d/%d", table.getGuestMemberCount(), table.getCapacity()));
                    holder.getTextView(R.id.tv_table_number).setText(String.format("%d号桌", table.getSequence()));
                    holder.getTextView(R.id.tv_table_remark).setText(TextUtils.isEmpty(table.getRemark()) ? "" : table.getRemark());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-桌子详情-进入", "页面", "平面模式");
                            ToolGuestTableDetailActivity.start(ToolGuestMainActivity.this, table.getId(), groupId, 2);
                        }
                    });
                    break;
                case viewTypeAdd:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The grid and list add tiles both call the same addTable.
                            addTable();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Two extra rows, the header and the add tile, so an empty table list still shows
            // both.
            return tables.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With no tables, the add tile sits at position 1.
            return position == 0 ? viewTypeHeader : position == tables.size() + 1 ? viewTypeAdd : viewTypeTable;
        }

        /**
         * Ignores moves onto the header or the add tile. The grid moves a table by remove and
         * insert, shifting the ones between; dragging position 2 to 5 takes tables[1] out and puts
         * it at tables[4]. dragFrom keeps the first origin across the series of moves, while
         * dragTo follows the latest target.
         */
        @Override
        public void onItemMoved(final int fromPosition, final int toPosition) {
            if (toPosition != 0 && toPosition != tables.size() + 1) {
                if (dragFrom == -1) {
                    dragFrom = fromPosition;
                }
                dragTo = toPosition;
                tables.add(toPosition - 1, tables.remove(fromPosition - 1));
                notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onItemSwiped(int position) {
        }

        /**
         * Converts adapter positions to list indices and sends the exchange. If no move was
         * accepted, both fields are -1, so both indices are -2, they are equal and no request is
         * made. The fields are then reset for the next drag.
         */
        @Override
        public void onClearView() {
            exchangeTables(dragFrom - 1, dragTo - 1);
            dragFrom = -1;
            dragTo = -1;
        }
    }

    /**
     * Same row layout as the grid adapter, but each card also lists the table's guests by name.
     */
    private class TableListAdapter extends RecyclerView.Adapter implements DragSwipeCallback.ItemActionListener {

        private final int viewTypeHeader = 1;
        private final int viewTypeTable = 2;
        private final int viewTypeAdd = 3;
        private int dragFrom = -1;
        private int dragTo = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case viewTypeHeader:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_list_header, parent, false), viewType);
                    break;
                case viewTypeTable:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_list_mode, parent, false), viewType);
                    break;
                case viewTypeAdd:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_list_mode_add, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case viewTypeHeader:
                    holder.getTextView(R.id.tv_mode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tableRecycler.setPadding(DensityUtil.dp2px(30), 0, DensityUtil.dp2px(30), 0);
                            tableRecycler.setLayoutManager(gridLayoutManager);
                            tableRecycler.setAdapter(gridAdapter);
                            markTableModeChanged();
                            EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-切换视图-点击", "按钮名称", "列表模式");
                        }
                    });
                    if (isTableGuideShown()) {
                        holder.getView(R.id.view_guide).setVisibility(View.GONE);
                    } else {
                        // 展示新手指南
                        holder.getView(R.id.view_guide).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (markTableGuideShown()) {
                                    holder.getView(R.id.view_guide).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                case viewTypeTable:
                    final MiniToolGuestTable table = tables.get(position - 1);
                    holder.getTextView(R.id.tv_table_number).setText(String.format("%s号桌", table.getSequence()));
                    holder.getTextView(R.id.tv_table_remark).setText(TextUtils.isEmpty(table.getRemark()) ? "未命名" : table.getRemark());
                    holder.getTextView(R.id.tv_table_capacity).setText(String.format("%d/%d", table.getGuestMemberCount(), table.getCapacity()));
                    // Shadows the activity's members field; this list holds only this table's
                    // guests.
                    final List<MiniToolGuestMember> members = table.getGuestMembers();
                    final LinearLayout guestLayout = (LinearLayout) holder.getView(R.id.ll_guest);
                    // Rows are rebuilt from scratch on every bind, since recycled holders keep
                    // their previous child views.
                    guestLayout.removeAllViews();
                    if (members == null || members.size() <= 0) {
                        TextView text = new TextView(ToolGuestMainActivity.this);
                        text.setText("点击可安排宾客");
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        text.setTextColor(getResources().getColor(R.color.text_black_light));
                        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        hintParams.gravity = Gravity.CENTER_VERTICAL;
                        guestLayout.addView(text, hintParams);
                    } else {
                        // 每排的宾客人数
                        int perRowCount = 3;
                        // Names are laid out three per row with equal weight. For example, 7
                        // guests make rows starting at 0, 3 and 6, and the last row holds one name
                        // that takes a third of the width.
                        for (int index = 0; index < table.getGuestMembers().size(); index += perRowCount) {
                            LinearLayout rowLayout = new LinearLayout(ToolGuestMainActivity.this);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rowLayout.setWeightSum(perRowCount);
                            for (int i = 0; i < perRowCount; i++) {
                                if (index + i < members.size()) {
                                    MiniToolGuestMember guest = members.get(index + i);
                                    TextView text = new TextView(ToolGuestMainActivity.this);
                                    text.setPadding(0, 0, DensityUtil.dp2px(18), 0);
                                    text.setMaxLines(1);
                                    text.setEllipsize(TextUtils.TruncateAt.END);
                                    text.setText(guest.getName());
                                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                                    text.setTextColor(getResources().getColor(R.color.text_black_dark));
                                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                    rowLayout.addView(text, nameParams);
                                }
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.topMargin = DensityUtil.dp2px(4.5f);
                            params.bottomMargin = DensityUtil.dp2px(4.5f);
                            guestLayout.addView(rowLayout, params);
                        }
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-桌子详情-进入", "页面", "列表模式");
                            ToolGuestTableDetailActivity.start(ToolGuestMainActivity.this, table.getId(), groupId, 2);
                        }
                    });
                    break;
                case viewTypeAdd:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addTable();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return tables.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? viewTypeHeader : position == tables.size() + 1 ? viewTypeAdd : viewTypeTable;
        }

        /**
         * Same position guards and drag bookkeeping as the grid adapter, but each step swaps the
         * entries at the two positions instead of shifting the ones between.
         */
        @Override
        public void onItemMoved(final int fromPosition, final int toPosition) {
            if (toPosition != 0 && toPosition != tables.size() + 1) {
                if (dragFrom == -1) {
                    dragFrom = fromPosition;
                }
                dragTo = toPosition;
                Collections.swap(tables, fromPosition - 1, toPosition - 1);
                notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onItemSwiped(int position) {
        }

        @Override
        public void onClearView() {
            exchangeTables(dragFrom - 1, dragTo - 1);
            dragFrom = -1;
            dragTo = -1;
        }
    }

    /**
     * Posts a new table with capacity 10 for groupId and appends the object the server returns.
     * Failure does nothing.
     */
    private void addTable() {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        params.put("groupId", groupId);
        data.put("capacity", 10);
        ApiClient.post("/tool/guest/table", data, params, new ApiCallback(MiniToolGuestTable.class) {
            @Override
            public void onSuccess(Object result) {
                onTableAdded((MiniToolGuestTable) result);
            }

            @Override
            public void onFailure() {
            }

            public void onTableAdded(MiniToolGuestTable table) {
                tables.add(table);
                // The new table sits at tables[size - 1], which is adapter position size because
                // of the header.
                tableRecycler.getAdapter().notifyItemInserted(tables.size());
                // The delayed scroll targets size + 1, the add tile after the new table. Guides
                // are rechecked only while there are fewer than 8 tables, the range where the 4-
                // and 6-table thresholds in showTableGuides are first crossed.
                tableRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tableRecycler.smoothScrollToPosition(tables.size() + 1);
                        // 展示新手引导，最多展示到第七张桌子
                        if (tables.size() < 8) {
                            showTableGuides();
                        }
                    }
                }, 750);
                EventTracker.onEventWithParam(ToolGuestMainActivity.this, "宾客管理-新增桌子", "页面", tableRecycler.getAdapter() instanceof TableGridAdapter ? "平面模式" : "列表模式");
            }
        });
    }

    // sequence从1开始，position从0开始
    private void exchangeTables(final int targetIndex, final int sourceIndex) {
        // Called as (original index, final index) after the list was already reordered locally, so
        // the moved table now sits at sourceIndex. The server receives its id and the id of the
        // table just before it, or noneValue when it is first. Equal indices mean nothing moved.
        if (targetIndex != sourceIndex) {
            loadingDialog.show();
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("id", tables.get(sourceIndex).getId());
            params.put("prevId", sourceIndex == 0 ? noneValue : tables.get(sourceIndex - 1).getId());
            ApiClient.put("/tool/guest/table/exchange", null, params, new ApiCallback(Boolean.class) {
                @Override
                public void onSuccess(Object result) {
                    onExchanged((Boolean) result);
                }

                @Override
                public void onFailure() {
                    loadingDialog.dismiss();
                    // Rollback moves the table from its new index back to targetIndex; each
                    // notification adds 1 for the header row.
                    MiniToolGuestTable table = tables.get(sourceIndex);
                    tables.remove(sourceIndex);
                    tableRecycler.getAdapter().notifyItemRemoved(sourceIndex + 1);
                    tables.add(targetIndex, table);
                    tableRecycler.getAdapter().notifyItemInserted(targetIndex + 1);
                }

                // On true, sequences are rewritten as index + 1 for the moved table and every
                // table between the two indices. Example: a drag from index 1 to 4 gives
                // targetIndex 1 and sourceIndex 4, so index 4 gets 5 and indices 1 to 3 get 2 to
                // 4. A drag from 5 to 2 gives index 2 sequence 3 and indices 3 to 5 sequences 4 to
                // 6. A false result runs the same rollback as a failure.
                public void onExchanged(Boolean aBoolean) {
                    loadingDialog.dismiss();
                    if (aBoolean) {
                        tables.get(sourceIndex).setSequence(sourceIndex + 1);
                        if (targetIndex > sourceIndex) {
                            for (int i = sourceIndex + 1; i < targetIndex + 1; i++) {
                                tables.get(i).setSequence(i + 1);
                            }
                            tableRecycler.getAdapter().notifyDataSetChanged();
                        } else {
                            for (int i = targetIndex; i < sourceIndex; i++) {
                                tables.get(i).setSequence(i + 1);
                            }
                            tableRecycler.getAdapter().notifyDataSetChanged();
                        }
                        // Records a successful reorder so showTableGuides stops offering the drag
                        // guide.
                        prefs.edit().putBoolean("tableSeqChanged", true).commit();
                        // Guests are reloaded because their table labels show sequences that have
                        // just changed.
                        reloadGuests();
                    } else {
                        onFailure();
                    }
                }
            });
        }
    }
}
