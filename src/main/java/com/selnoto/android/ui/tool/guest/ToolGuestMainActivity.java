/*
 * Runs a two-page guest tool screen: a seating page lists tables in a grid or a list, and a guest
 * page lists members with letter indexes, filters and an add-member bar. loadAll sends four
 * independent HTTP requests. Their callbacks refill the shared lists (tables, groups, guests,
 * guestWrappers) in place and notify whichever adapter is showing. The group and status filters
 * feed loadGuests, and activity results and EventBus events clear cached state and reload it.
 * One-time guide tips are tracked as booleans in the "user_behavior" preferences, and the table
 * display mode is saved there in finish.
 */
package com.selnoto.android.ui.tool.guest;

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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.api.result.GuestGroupListEvent;
import com.selnoto.android.api.result.GuestMemberListEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.DragSwipeCallback;
import com.selnoto.android.component.GuestGroupDecoration;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.component.RecyclerItemClickListener;
import com.selnoto.android.model.GuestStatusModel;
import com.selnoto.android.model.GuestWrapper;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.GroupFilterPopup;
import com.selnoto.android.widget.GuestStatusPopup;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.MoreMenuPopup;
import com.selnoto.android.widget.ProgressCircle;
import com.selnoto.android.widget.ToolGuestAddMemberView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.popup.GuideTipPopup;
import com.selnoto.common.mini.domain.MiniToolGuestGroup;
import com.selnoto.common.mini.domain.MiniToolGuestMember;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 宾客工具主页：安排座位与宾客名单两个页面
 * <p>
 * 需要有引导
 * 桌位支持网格和列表两种显示
 */
public class ToolGuestMainActivity extends BaseActivity {
    /**
     * When the "from" extra equals this value, the screen opens on the guest page and
     * showGuideDialogs returns without showing any tips.
     */
    public static final String FROM_INVITATION = "from_invitation";
    private static final int INITIAL_TAB = 0;
    /**
     * Request codes checked in onActivityResult; each one, when it returns RESULT_OK, reloads
     * statuses, groups, guests and tables.
     */
    public static final int REQUEST_GUEST_EDIT = 1;
    public static final int REQUEST_TABLE_EDIT = 2;
    public static final int REQUEST_IMPORT_CONTACTS = 4;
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
    private LinearLayoutManager listLayoutManager;
    /**
     * Becomes true only after a successful status load. Until then, tapping the status filter
     * fetches the statuses and opens the popup afterwards instead of showing it directly.
     */
    private boolean statusLoaded;
    private GridLayoutManager gridLayoutManager;
    /**
     * Flattened guest rows built by GuestIndexUtil from guests: a wrapper whose guest is null is a
     * letter index row, and the rest are guest rows. The same list instance is given to
     * GuestGroupDecoration, so it is only cleared and refilled, never reassigned.
     */
    private List<GuestWrapper> guestWrappers;
    RecyclerView guestList;
    private LinearLayoutManager guestLayoutManager;
    /**
     * Members from the last guest load. countAttendance and the guide thresholds in
     * showGuideDialogs read from it.
     */
    private List<MiniToolGuestMember> guests;
    /**
     * Cached guest groups. Several paths clear it before reloading, and while it is empty a tap on
     * the group filter fetches groups before opening the popup.
     */
    private List<MiniToolGuestGroup> groups;
    /**
     * Maps a slider letter to that letter's index row in guestWrappers. Adapter positions are one
     * higher because the header occupies position 0.
     */
    private Map<String, Integer> indexByLetter;
    /**
     * Null means every group: loadGuests then sends guestGroupId 0 and the label reads "全部".
     */
    private MiniToolGuestGroup selectedGroup;
    RecyclerView tableList;
    private String[] guestSliderTexts;
    private GuestStatusPopup statusFilterPopup;
    private GroupFilterPopup groupFilterPopup;
    private LoadingDialog loadingDialog;
    private ListTableAdapter listAdapter;
    private GridTableAdapter gridAdapter;
    /**
     * Shared by both table adapters. Table index i sits at adapter position i + 1, between the
     * header at 0 and the add cell at tables.size() + 1.
     */
    private List<MiniToolGuestTable> tables;
    private SharedPreferences prefs;
    View guestErrorView;
    View tableErrorView;
    TextView statusText;
    /**
     * Static and filled from the "groupId" extra (default 0) in initViews, so each new instance of
     * this screen replaces the value. It is sent as "groupId" with every request.
     */
    public static int currentGroupId;
    /**
     * The constants are stored under "tableMode" in prefs. MODE_GRID is the default when nothing
     * has been saved.
     */
    private final int MODE_LIST = 1;
    private final int MODE_GRID = 2;
    /**
     * An empty string counts as no status filter in showGuests' empty-state message. It is sent
     * as-is as the "status" request parameter.
     */
    private String statusFilter = "";
    /**
     * Replaced by the server model on each successful status load. It is cleared before full
     * reloads and updated with a new member's status in onMemberAdded.
     */
    private GuestStatusModel guestStatus;
    LinearLayout filterArea;
    View filterMask;
    TextView indexText;
    IndexSlider indexSlider;
    CircleProgressBar guestLoading;
    TextView emptyText;
    LinearLayout guestEmptyLayout;
    ToolGuestAddMemberView addMemberView;
    /**
     * Decides whether each guest row shows its group label. It is always true while a group is
     * selected.
     */
    private boolean multipleGroups;
    private String fromSource;
    TextView groupText;
    CircleProgressBar tableLoading;
    LinearLayout guideEmptyLayout;
    ImageView statusArrow;
    ImageView groupArrow;
    private MoreMenuPopup moreMenuPopup;

    /**
     * Sets only the "groupId" extra, so fromSource stays null and the screen opens on the seating
     * page.
     */
    public static void startForGroup(Context context, int groupId) {
        Intent intent = new Intent(context, ToolGuestMainActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * The "from" value is read back into fromSource in initViews. FROM_INVITATION selects the
     * guest page and suppresses the guide tips.
     */
    public static void startFromSource(Context context, int groupId, String from) {
        Intent intent = new Intent(context, ToolGuestMainActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * ButterKnife.bind must follow setContentView so the annotated views exist. initViews must run
     * before loadAll because the load callbacks use the lists, views and adapters it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_main);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initViews();
        loadAll();
        ToolGuestGuideActivity.showIfFirstTime(this);
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, so no events reach the activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds both pages by hand, wires the listeners and picks the saved table mode. Every load
     * method depends on the fields assigned here.
     */
    private void initViews() {
        currentGroupId = getIntent().getIntExtra("groupId", 0);
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getStringExtra("from");
        }
        // Holds the guide flags, the "guestListEntered" flag and the saved table mode.
        prefs = getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        guests = new ArrayList<>();
        guestWrappers = new ArrayList<>();
        groups = new ArrayList<>();
        guestStatus = new GuestStatusModel();
        tables = new ArrayList<>();
        loadingDialog = new LoadingDialog(this);
        indexByLetter = new HashMap<>();
        // The slider reports positions into this array. The text at that position is both
        // displayed and used as the key into indexByLetter.
        guestSliderTexts = getResources().getStringArray(R.array.guest_slider_texts);

        // Both pages are inflated without a parent; PageViewAdapter receives them below as the
        // page views.
        View tableView = getLayoutInflater().inflate(R.layout.page_guest_main_table, null);
        View guestView = getLayoutInflater().inflate(R.layout.page_guest_main_guest, null);
        tableList = (RecyclerView) tableView.findViewById(R.id.rv_table);
        tableLoading = (CircleProgressBar) tableView.findViewById(R.id.cp_table);
        tableErrorView = tableView.findViewById(R.id.ll_error);
        // Retry for the seating page: loadTables hides the error view and shows the spinner before
        // requesting again.
        tableView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTables();
            }
        });

        guestList = (RecyclerView) guestView.findViewById(R.id.rv_guest);
        guestLoading = (CircleProgressBar) guestView.findViewById(R.id.cp_guest);
        groupText = (TextView) guestView.findViewById(R.id.tv_guest_group);
        groupArrow = (ImageView) guestView.findViewById(R.id.iv_group_arrow);
        statusText = (TextView) guestView.findViewById(R.id.tv_guest_status);
        statusArrow = (ImageView) guestView.findViewById(R.id.iv_status_arrow);
        filterArea = (LinearLayout) guestView.findViewById(R.id.ll_filter_area);
        filterMask = guestView.findViewById(R.id.filter_mask);

        guestErrorView = guestView.findViewById(R.id.ll_error);

        emptyText = (TextView) guestView.findViewById(R.id.tv_guest_empty);
        guestEmptyLayout = (LinearLayout) guestView.findViewById(R.id.ll_guest_empty);
        guideEmptyLayout = (LinearLayout) guestView.findViewById(R.id.guest_guide_empty);

        addMemberView = (ToolGuestAddMemberView) guestView.findViewById(R.id.view_add_member);
        indexSlider = (IndexSlider) guestView.findViewById(R.id.slider_guest);
        indexText = (TextView) guestView.findViewById(R.id.tv_index);
        // Shows the touched letter, then jumps to its index row if the current guests have one.
        // For example, if "B" maps to wrapper 5, the list scrolls to adapter position 6, since
        // position 0 is the header. Letters with no guests leave the list where it is.
        indexSlider.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                String text = guestSliderTexts[position];
                indexText.setVisibility(View.VISIBLE);
                indexText.setText(text);
                Integer index = indexByLetter.get(text);
                if (index == null) {
                    return;
                }
                guestLayoutManager.scrollToPositionWithOffset(index + 1, 0);
            }
        });
        // Hides the floating letter when the finger lifts. Returning false leaves the slider's own
        // touch handling intact.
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
            public void onClick(View v) {
                loadGuests();
            }
        });


        // Page 0 is seating and page 1 is the guest list. onPageSelected, showGuideDialogs and the
        // invitation start all rely on index 1 meaning the guest page.
        mViewpager.setAdapter(new PageViewAdapter(this, new ArrayList<View>() {
            {
                add(tableView);
                add(guestView);
            }
        }, new String[]{"安排座位", "宾客名单"}));
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // The guides run before "guestListEntered" is written because the add-member tip
                // requires that flag to be false. This order lets the tip appear on the first
                // visit to the guest page only.
                if (position == 1)
                {
                    showGuideDialogs();
                    prefs.edit().putBoolean("guestListEntered", true).commit();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        mTabView.setupWithViewPager(mViewpager);
        // Opens straight on the guest list for invitation entries.
        if (FROM_INVITATION.equals(fromSource)) {
            mViewpager.setCurrentItem(1);
        }

        // Three columns, with the header at position 0 spanning all three so the table cells start
        // on the row below it.
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                }
                return 1;
            }
        });
        gridAdapter = new GridTableAdapter();
        listLayoutManager = new LinearLayoutManager(this);
        listAdapter = new ListTableAdapter();
        // Each DragSwipeCallback reports moves to its own adapter. Drags are started manually in
        // onItemLongPress below, which picks the helper that matches the adapter currently shown.
        final ItemTouchHelper listDragHelper = new ItemTouchHelper(new DragSwipeCallback(listAdapter));
        final ItemTouchHelper gridDragHelper = new ItemTouchHelper(new DragSwipeCallback(gridAdapter));
        listDragHelper.attachToRecyclerView(tableList);
        gridDragHelper.attachToRecyclerView(tableList);
        tableList.addOnItemTouchListener(new RecyclerItemClickListener(tableList) {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder holder) {
                int position = holder.getLayoutPosition();
                // The header at 0 and the add cell at tables.size() + 1 cannot be dragged.
                if (position == tables.size() + 1 || position == 0) {
                    return;
                }
                if (tableList.getAdapter() instanceof ListTableAdapter) {
                    listDragHelper.startDrag(holder);
                } else {
                    gridDragHelper.startDrag(holder);
                }
            }
        });
        // Restores the mode saved in finish. Grid uses 30 dp side padding and list uses 16 dp, the
        // same values the header mode buttons apply when switching.
        if (prefs.getInt("tableMode", MODE_GRID) == MODE_GRID) {
            tableList.setPadding(DensityUtil.dpToPxGlobal(30), 0, DensityUtil.dpToPxGlobal(30), 0);
            tableList.setLayoutManager(gridLayoutManager);
            tableList.setAdapter(gridAdapter);
        } else {
            tableList.setPadding(DensityUtil.dpToPxGlobal(16), 0, DensityUtil.dpToPxGlobal(16), 0);
            tableList.setLayoutManager(listLayoutManager);
            tableList.setAdapter(listAdapter);
        }

        // Keeps a 50 dp bottom padding while letting rows draw through it, so the last guest can
        // scroll above that strip.
        guestList.setPadding(0, 0, 0, DensityUtil.dpToPxGlobal(50));
        guestList.setClipToPadding(false);
        guestLayoutManager = new LinearLayoutManager(this);
        guestList.setLayoutManager(guestLayoutManager);
        // The decoration reads the same guestWrappers list that showGuests rebuilds in place.
        guestList.addItemDecoration(new GuestGroupDecoration(guestWrappers, 1));
        guestList.setAdapter(new GuestListAdapter());

        addMemberView.setGroupId(currentGroupId);
        addMemberView.setListener(new ToolGuestAddMemberView.MemberAddedListener() {
            @Override
            public void onMemberAdded(MiniToolGuestMember member) {
                // Once groups are known, a new member switches both filters to that member's group
                // and status. The guests are then reloaded with those filters and the list scrolls
                // to the new member. With no cached groups, groups and guests are simply reloaded
                // with the current filters.
                guestStatus.set(member.getStatus());
                if (!groups.isEmpty()) {
                    for (MiniToolGuestGroup group : groups) {
                        if (group.equals(member.getGuestGroup())) {
                            selectedGroup = group;
                            // Bumps the cached member count locally so the group popup shows the
                            // new total without a refetch.
                            selectedGroup.setMemberCount(selectedGroup.getMemberCount() + 1);
                            groupText.setText(String.format("分类：%s", selectedGroup.getName()));
                            break;
                        }
                    }
                    statusFilter = member.getStatus();
                    statusText.setText(String.format("状态：%s", GuestIndexUtil.statusText(statusFilter)));
                    guestEmptyLayout.setVisibility(View.GONE);
                    guestErrorView.setVisibility(View.GONE);
                    guestLoading.setVisibility(View.VISIBLE);
                    Map<String, String> params = new HashMap<>();
                    params.put("groupId", String.valueOf(currentGroupId));
                    // If no cached group equals the member's group, selectedGroup keeps its
                    // previous value, or 0 is sent when it is null.
                    params.put("guestGroupId", String.valueOf(selectedGroup != null ? selectedGroup.getId() : 0));
                    params.put("guestTableId", "0");
                    params.put("status", statusFilter);
                    HttpClient.getInstance().get(ApiUrls.toolGuestMemberUrl, params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
                        @Override
                        public void onSuccess(List<MiniToolGuestMember> content) {
                            showGuests(content);
                            // Posting defers the scroll until after the adapter change has been
                            // laid out. Without it, the target row may not exist yet.
                            guestList.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < guestWrappers.size(); i++) {
                                        GuestWrapper wrapper = guestWrappers.get(i);
                                        if (wrapper.guest != null && wrapper.guest.equals(member)) {
                                            guestLayoutManager.scrollToPositionWithOffset(i + 1, 0);
                                            break;
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            showGuestError();
                        }
                    });
                    return;
                }
                loadGroups(false);
                loadGuests();
            }
        });

        addMemberView.setOnViewChangeListener(new ToolGuestAddMemberView.ViewChangeListener() {
            @Override
            public void onFocusGained() {
            }

            @Override
            public void onFocusLost() {
            }
        });

        // Collapses the add-member form when the keyboard hides during editing, so the half-filled
        // form does not stay expanded.
        ViewUtils.setKeyboardListener(this, new ViewUtils.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (addMemberView.isEditing() && !visible) {
                    addMemberView.releaseFocus();
                }
            }
        });

        // Once the guest guide has been acknowledged, the guide empty-state layout stays hidden
        // from the start.
        if (isGuestGuideShown()) {
            guideEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The error view replaces the list, spinner and empty layout. The reload button on it calls
     * loadGuests.
     */
    private void showGuestError() {
        guestList.setVisibility(View.GONE);
        guestLoading.setVisibility(View.GONE);
        guestEmptyLayout.setVisibility(View.GONE);
        guestErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the guests, rebuilds the wrappers and letter index in place, picks the empty or
     * list state, recomputes multipleGroups, then redraws the whole list because every row may
     * have shifted.
     */
    private void showGuests(List<MiniToolGuestMember> content) {
        guestLoading.setVisibility(View.GONE);
        guestErrorView.setVisibility(View.GONE);

        guests.clear();
        guests.addAll(content);
        guestWrappers.clear();
        GuestIndexUtil.buildGuestIndex(guests, guestWrappers);
        GuestIndexUtil.buildIndexMap(guestWrappers, indexByLetter);
        if (guests.isEmpty()) {
            // With no filters active the empty text invites adding guests; otherwise it says that
            // no guest matches the filter.
            if (selectedGroup == null && TextUtils.isEmpty(statusFilter)) {
                emptyText.setText("你还没有添加宾客哦");
            } else {
                emptyText.setText("没有宾客符合此筛选条件");
            }
            guestList.setVisibility(View.GONE);
            guestEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            guestEmptyLayout.setVisibility(View.GONE);
            guestList.setVisibility(View.VISIBLE);
        }

        // Without a group filter, group labels appear only when the results span more than one
        // group. For example, three guests all in group A give false, and one guest in B makes it
        // true.
        if (selectedGroup == null) {
            multipleGroups = false;
            MiniToolGuestGroup firstGroup = null;
            for (MiniToolGuestMember guest : guests) {
                if (firstGroup == null) {
                    firstGroup = guest.getGuestGroup();
                } else {
                    if (!firstGroup.equals(guest.getGuestGroup())) {
                        multipleGroups = true;
                        break;
                    }
                }
            }
        } else {
            multipleGroups = true;
        }
        guestList.getAdapter().notifyDataSetChanged();
    }

    /**
     * 显示管理、添加宾客、通讯录导入三个引导
     */
    private void showGuideDialogs() {
        // Acts only while the guest page is current and never for invitation entries. The three
        // tips are checked independently and can appear together.
        if (mViewpager.getCurrentItem() != 1) {
            return;
        }

        if (FROM_INVITATION.equals(fromSource)) {
            return;
        }
        // 管理，入口
        if (guests.size() > 10 && !prefs.getBoolean("guestManageOpened", false) && !prefs.getBoolean("guestManageGuideShowed", false)) {
            // Needs more than 10 guests, and neither the manage entry opened nor this tip shown.
            // Closing the tip writes the shown flag, so it appears at most once.
            final PopupWindow manageGuide = new GuideTipPopup(ToolGuestMainActivity.this, R.drawable.guest_guide_manage);
            manageGuide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("guestManageGuideShowed", true).commit();
                }
            });
            // Anchored at the top right of the root, just below the toolbar, near the more button
            // it points at.
            manageGuide.showAtLocation(mRlRoot, Gravity.TOP | Gravity.RIGHT,
                    DensityUtil.dpToPxGlobal(8), mToolbar.getHeight() + DensityUtil.dpToPxGlobal(14));
        }

        // 添加来宾，入口
        if (!prefs.getBoolean("guestListEntered", false) && !prefs.getBoolean("addGuestGuideShowed", false)) {
            // Shown only while "guestListEntered" is false. Because onPageSelected writes that
            // flag right after this call, the tip belongs to the first visit.
            final PopupWindow addGuide = new GuideTipPopup(ToolGuestMainActivity.this, R.drawable.guest_guide_add_member);
            addGuide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("addGuestGuideShowed", true).commit();
                }
            });
            // Placed at the bottom of the pager, just above the add-member bar, whose measured
            // height sets the offset.
            addGuide.showAtLocation(mViewpager, Gravity.BOTTOM, 0, addMemberView.getHeight() + DensityUtil.dpToPxGlobal(4));
        }

        if (!guests.isEmpty() && !prefs.getBoolean("guestImportFromContactEntered", false)
                && prefs.getBoolean("guestMemberAdded", false)
                && !prefs.getBoolean("guestImportFromContactGuideShowed", false)) {
            // Requires at least one guest, a recorded "guestMemberAdded" flag, an import screen
            // never entered, and this tip never shown.
            final PopupWindow importGuide = new GuideTipPopup(ToolGuestMainActivity.this, R.drawable.guest_guide_import_from_contact);
            importGuide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("guestImportFromContactGuideShowed", true).apply();
                }
            });
            importGuide.showAtLocation(mRlRoot, Gravity.BOTTOM | Gravity.RIGHT, DensityUtil.dpToPxGlobal(6), addMemberView.getHeight());
        }
    }

    /**
     * The four requests are independent and their callbacks may finish in any order. loadGuests
     * uses whatever filters are set at call time: none on first start.
     */
    private void loadAll() {
        loadTables();
        loadGroups(false);
        loadStatuses(false);
        loadGuests();
    }

    /**
     * On success, replaces the tables in place and refreshes the current adapter, whether grid or
     * list. The guide check is posted so it runs after layout, when item views can be found by
     * position.
     */
    private void loadTables() {
        tableErrorView.setVisibility(View.GONE);
        tableLoading.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(currentGroupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestTableUrl, params, new ListCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                tableList.setVisibility(View.GONE);
                tableLoading.setVisibility(View.GONE);
                tableErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MiniToolGuestTable> content) {
                tableLoading.setVisibility(View.GONE);
                tableErrorView.setVisibility(View.GONE);
                tableList.setVisibility(View.VISIBLE);
                tables.clear();
                tables.addAll(content);
                tableList.getAdapter().notifyDataSetChanged();
                // showTableGuides looks up laid-out views through gridLayoutManager, so it has to
                // wait until the refreshed items are on screen.
                tableList.post(new Runnable() {
                    @Override
                    public void run() {
                        showTableGuides();
                    }
                });
            }
        });
    }

    /**
     * Two one-time tips. The mode-switch tip needs more than 4 tables and a mode never switched.
     * The drag tip needs more than 6 tables, grid mode and an order never changed. Each tip is
     * anchored to a laid-out grid item.
     */
    private void showTableGuides() {
        if (!prefs.getBoolean("tableModeChanged", false)) {
            if (tables.size() > 4 && !prefs.getBoolean("tableModeGuideShowed", false)) {
            PopupWindow guide = new GuideTipPopup(this, R.drawable.guest_guide_switch_table_mode);
            guide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("tableModeGuideShowed", true).apply();
                }
            });
            // Position 0 is the grid header, which holds the mode toggle. The tip is shown only
            // when that toggle is found inside it.
            View view = gridLayoutManager.findViewByPosition(0);
            View modeView = view == null ? null : view.findViewById(R.id.tv_mode);
            if (modeView != null) {
                guide.showAtLocation(tableList, Gravity.TOP | Gravity.RIGHT,
                        modeView.getWidth() / 2, view.getHeight() + mToolbar.getHeight() +
                                ViewUtils.getStatusBarHeight(this));
            }
            }
        }
        if (!prefs.getBoolean("tableSeqChanged", false)) {
            if (!prefs.getBoolean("tableSeqGuideShowed", false) && tables.size() > 6 && tableList.getAdapter() instanceof GridTableAdapter) {
            PopupWindow guide = new GuideTipPopup(this, R.drawable.guest_guide_drag_table);
            guide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    prefs.edit().putBoolean("tableSeqGuideShowed", true).apply();
                }
            });
            // Position 1 is the first table cell. The tip is skipped when the grid manager has no
            // view there.
            View view = gridLayoutManager.findViewByPosition(1);
            if (view != null) {
                guide.showAsDropDown(view, view.getWidth() / 2 - DensityUtil.dpToPxGlobal(20), 0);
            }
            }
        }
    }

    /**
     * With popup true, as from the group filter tap, a loading dialog covers the request and the
     * filter popup opens on success. With false, the groups are refreshed silently.
     */
    private void loadGroups(final boolean popup) {
        if (popup) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(currentGroupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestGroupUrl, params, new ListCallback<MiniToolGuestGroup>(MiniToolGuestGroup.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(List<MiniToolGuestGroup> content) {
                loadingDialog.dismiss();
                groups.clear();
                groups.addAll(content);
                // The filter popup is built once with the groups list and a selection listener,
                // then reused on later loads until a group edit drops it.
                if (groupFilterPopup == null) {
                    groupFilterPopup = new GroupFilterPopup(ToolGuestMainActivity.this, groups, filterMask, filterArea, groupArrow, true, new GroupFilterPopup.GroupFilterListener() {
                        @Override
                        public void onGroupSelected(MiniToolGuestGroup group) {
                            // A null group means "all": the label shows "全部" and guests are
                            // reloaded without a group filter.
                            selectedGroup = group;
                            groupText.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
                            loadGuests();
                        }
                    });
                }
                if (popup) {
                    loadingDialog.dismiss();
                    groupFilterPopup.show();
                }
            }
        });
    }

    /**
     * Same pattern as loadGroups, for the status counts. Success also sets statusLoaded so later
     * taps open the popup directly.
     */
    private void loadStatuses(final boolean popup) {
        if (popup) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(currentGroupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberStatusUrl, params, new JsonCallback<GuestStatusModel>(GuestStatusModel.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(GuestStatusModel content) {
                statusLoaded = true;
                guestStatus = content;
                // The popup is rebuilt so it reads the newly loaded status object.
                statusFilterPopup = null;
                if (statusFilterPopup == null) {
                    statusFilterPopup = new GuestStatusPopup(ToolGuestMainActivity.this, guestStatus, filterMask, filterArea, statusArrow, new GuestStatusPopup.GuestStatusListener() {
                        @Override
                        public void onFilterSelected(String status) {
                            // Stores the chosen status, updates the label through
                            // GuestIndexUtil.statusText, then reloads guests with the new filter.
                            statusFilter = status;
                            statusText.setText(String.format("状态：%s", GuestIndexUtil.statusText(statusFilter)));
                            loadGuests();
                        }
                    });
                }
                if (popup) {
                    loadingDialog.dismiss();
                    statusFilterPopup.show();
                }
            }
        });
    }

    /**
     * Builds the member query from the filters. For example, group 12 with no status filter sends
     * guestGroupId=12, guestTableId=0 and status="". The result goes to showGuests, and a failure
     * goes to showGuestError.
     */
    private void loadGuests() {
        guestEmptyLayout.setVisibility(View.GONE);
        guestErrorView.setVisibility(View.GONE);
        guestLoading.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(currentGroupId));
        params.put("guestGroupId", String.valueOf(selectedGroup != null ? selectedGroup.getId() : 0));
        params.put("guestTableId", "0");
        params.put("status", statusFilter);
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberUrl, params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onSuccess(List<MiniToolGuestMember> content) {
                showGuests(content);
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                showGuestError();
            }
        });
    }

    /**
     * Creates a table of capacity "10" on the server. On success the table is appended at adapter
     * position tables.size(): with 4 tables, the new index 4 is position 5. After 750 ms the list
     * scrolls to the add cell, and below 8 tables the guides are checked again, since the 4 and 6
     * thresholds may just have been crossed.
     */
    private void addTable() {
        Map body = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", String.valueOf(currentGroupId));
        body.put("capacity", "10");
        HttpClient.getInstance().post(ApiUrls.toolGuestTableUrl, body, params, new JsonCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
            @Override
            public void onSuccess(MiniToolGuestTable content) {
                tables.add(content);
                tableList.getAdapter().notifyItemInserted(tables.size());
                tableList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tableList.smoothScrollToPosition(tables.size() + 1);
                        if (tables.size() < 8) {
                            showTableGuides();
                        }
                    }
                }, 750);
            }
        });
    }

    /**
     * Takes table indices after the local reorder is done. It sends the moved table's id and the
     * id of the table now before it, or 0 when it is first. On success the sequence numbers are
     * rewritten 1-based over the affected range. For from=4, to=1: index 1 gets 2 and indexes 2..4
     * get 3, 4 and 5.
     */
    private void moveTable(final int from, final int to) {
        if (from == to) {
            return;
        }
        loadingDialog.show();
        Map<String, Object> body = new HashMap<>();
        body.put("groupId", currentGroupId);
        body.put("id", tables.get(to).getId());
        body.put("prevId", to == 0 ? 0 : tables.get(to - 1).getId());
        HttpClient.getInstance().put(ApiUrls.toolGuestTableExchangeUrl, null, body, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                // A network failure undoes the local move; restoreTable also dismisses the loading
                // dialog.
                restoreTable(from, to);
            }

            @Override
            public void onSuccess(Boolean content) {
                loadingDialog.dismiss();
                if (content) {
                    // Moving up (from > to) renumbers to through from. Moving down renumbers from
                    // through to-1, and index to was already set above. For from=1, to=4: indexes
                    // 1..3 get 2, 3 and 4, and index 4 gets 5.
                    tables.get(to).setSequence(to + 1);
                    if (from > to) {
                        for (int i = to + 1; i < from + 1; i++) {
                            tables.get(i).setSequence(i + 1);
                        }
                        tableList.getAdapter().notifyDataSetChanged();
                    } else {
                        for (int i = from; i < to; i++) {
                            tables.get(i).setSequence(i + 1);
                        }
                        tableList.getAdapter().notifyDataSetChanged();
                    }
                    // Marks the order as changed so the drag tip in showTableGuides is no longer
                    // shown.
                    prefs.edit().putBoolean("tableSeqChanged", true).commit();
                    // Guest rows display their table's sequence number, so the guests are reloaded
                    // to show the new numbers.
                    loadGuests();
                } else {
                    // A false reply from the server undoes the local move just like an error does.
                    restoreTable(from, to);
                }
            }
        });
    }

    /**
     * Moves the entry at to back to from, with each notification offset by one for the header. For
     * from=4, to=1: index 1 is removed (position 2) and reinserted at index 4 (position 5).
     */
    private void restoreTable(int from, int to) {
        loadingDialog.dismiss();
        MiniToolGuestTable pos = tables.get(to);
        tables.remove(to);
        tableList.getAdapter().notifyItemRemoved(to + 1);
        tables.add(from, pos);
        tableList.getAdapter().notifyItemInserted(from + 1);
    }

    /**
     * Back finishes the screen, which also saves the table mode. More lazily creates its popup and
     * anchors it under the toolbar. OK hides the guide layout only if the flag was stored. The
     * status and group cases fetch their data first when nothing is cached.
     */
    @OnClick({R.id.iv_back, R.id.iv_more, R.id.tv_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                if (moreMenuPopup == null) {
                    moreMenuPopup = new MoreMenuPopup(this);
                }
                moreMenuPopup.showAtLocation(mRlRoot, Gravity.TOP | Gravity.RIGHT,
                        DensityUtil.dpToPxGlobal(6), mToolbar.getBottom());
                break;
            case R.id.tv_ok:
                if (markGuestGuideShown()) {
                    guideEmptyLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_search:
                ToolGuestSearchActivity.start(this);
                break;
            case R.id.ll_status:
                if (!statusLoaded) {
                    loadStatuses(true);
                } else {
                    statusFilterPopup.show();
                }
                break;
            case R.id.fl_group:
                // Groups filled by a group edit alone, before any load succeeded, have no popup yet.
                if (groups.isEmpty() || groupFilterPopup == null) {
                    loadGroups(true);
                } else {
                    groupFilterPopup.show();
                }
                break;
            case R.id.iv_add_from_book:
                ToolGuestAddMemberFromContactsActivity.startForGroup(this, currentGroupId, 0);
                break;
        }
    }

    /**
     * Sums each guest's attendance for the header text. For example, guests bringing 2, 3 and 1
     * people give "共有6位宾客".
     */
    private int countAttendance() {
        int i = 0;
        for (MiniToolGuestMember guest : guests) {
            i += guest.getAttendance();
        }
        return i;
    }

    /**
     * commit returns whether the write succeeded. Callers hide a guide only on true, so a failed
     * write leaves the guide visible.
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
     * Saves the current table mode, judged by the adapter type, before finishing, so the next
     * start restores it in initViews.
     */
    @Override
    public void finish() {
        prefs.edit().putInt("tableMode", tableList.getAdapter() instanceof GridTableAdapter ? MODE_GRID : MODE_LIST).apply();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three request codes react the same way on RESULT_OK; other result codes are ignored.
        switch (requestCode) {
            case REQUEST_GUEST_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    reloadAll();
                    loadTables();
                }
                break;
            case REQUEST_TABLE_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    reloadAll();
                    loadTables();
                }
                break;
            case REQUEST_IMPORT_CONTACTS:
                if (resultCode == Activity.RESULT_OK) {
                    reloadAll();
                    loadTables();
                }
                break;
        }
    }

    /**
     * Clears the cached statuses and groups first. Until the new groups arrive, a group filter tap
     * fetches them again instead of showing stale entries.
     */
    private void reloadAll() {
        guestStatus.clear();
        groups.clear();
        loadStatuses(false);
        loadGroups(false);
        loadGuests();
    }

    @Subscribe
    public void onGroupsUpdate(GuestGroupListEvent event) {
        // A shorter list that no longer contains the selected group means that group was removed.
        // The selection falls back to the first remaining group in the event, or stays null when
        // no group was selected, and everything reloads. For example, with [A,B,C], event [A,C]
        // and B selected, A becomes selected.
        if (event.guestGroups.size() < groups.size() && !event.guestGroups.contains(selectedGroup)) {
            if (selectedGroup == null || event.guestGroups.isEmpty()) {
                selectedGroup = null;
            } else {
                selectedGroup = event.guestGroups.get(0);
            }
            groups.clear();
            guestStatus.clear();
            loadGroups(false);
            loadStatuses(false);
            loadGuests();
        } else if (event.guestGroups.size() == groups.size()){
            // With the same count, the selection is pointed at the equal instance in the event, so
            // later reads see that object.
            for (MiniToolGuestGroup group : event.guestGroups) {
                if (group.equals(selectedGroup)) {
                    selectedGroup = group;
                    break;
                }
            }
        }
        // The cache is filled from the event right away; any loadGroups started above later
        // replaces it with server data.
        groupText.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
        groups.clear();
        groups.addAll(event.guestGroups);
        // The filter popup holds rows of the old groups, so the next load or tap builds it anew.
        groupFilterPopup = null;
        // 更多分组交互底部需要更新view
        addMemberView.reloadGroups();
    }

    @Subscribe
    public void importFromContact(GuestMemberListEvent event) {
        // Expects at least one imported member: the first member's group decides the selection,
        // and an empty list throws from get(0).
        MiniToolGuestGroup group = event.guestMembers.get(0).getGuestGroup();
        if (groups.contains(group)) {
            // A known group reuses the cached instance, an unknown group is added and selected,
            // and an empty cache triggers a fetch while the selection is left unchanged.
            selectedGroup = groups.get(groups.indexOf(group));
        } else if (groups.isEmpty()){
            loadGroups(false);
        } else {
            groups.add(group);
            selectedGroup = group;
        }
        // The status filter is cleared so every imported member shows, whatever their status.
        statusFilter = "";
        statusText.setText(String.format("状态：%s", GuestIndexUtil.statusText(statusFilter)));
        groupText.setText(String.format("分类：%s", selectedGroup == null ? "全部" : selectedGroup.getName()));
        // The cached data is cleared and reloaded so the counts and lists include the imported
        // members.
        guestStatus.clear();
        groups.clear();
        loadGroups(false);
        loadStatuses(false);
        loadGuests();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded add-member form; only a second press leaves the screen.
        if (addMemberView.isEditing()) {
            addMemberView.releaseFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the expanded add-member form collapses it and is consumed, so it does
        // not also reach the view underneath.
        if (addMemberView.isEditing() && !ViewUtils.isTouchInView(event, addMemberView)) {
            addMemberView.releaseFocus();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Position 0 is the header and position p shows guestWrappers[p - 1]. An empty wrapper list
     * gives a count of 0, so the header disappears along with the rows. For example, [A-index,
     * Alice, Bob] gives 4 items.
     */
    private class GuestListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final int TYPE_HEADER = 1;
        private final int TYPE_GUEST = 2;
        private final int TYPE_INDEX = 3;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            GuestWrapper guestWrapper = guestWrappers.get(position - 1);
            return guestWrapper.guest == null ? TYPE_INDEX : TYPE_GUEST;
        }

        @Override
        public int getItemCount() {
            return guestWrappers == null || guestWrappers.isEmpty() ? 0 : guestWrappers.size() + 1;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_header, parent, false), viewType);
                case TYPE_GUEST:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest, parent, false), viewType);
                case TYPE_INDEX:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_guest_index, parent, false), viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            // Compared against the view-type constants, the same values given to
            // ItemViewHolder.create in onCreateViewHolder.
            switch (holder.position) {
                case TYPE_HEADER:
                    holder.getTextView(R.id.tv_count).setText(String.format("共有%d位宾客", countAttendance()));
                    if (isGuestGuideShown()) {
                        holder.getView(R.id.view_guide).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.view_guide).setVisibility(View.VISIBLE);
                        // Hides the guide in the header and the guide empty layout only after the
                        // flag was committed.
                        holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (markGuestGuideShown()) {
                                    guideEmptyLayout.setVisibility(View.GONE);
                                    holder.getView(R.id.view_guide).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                case TYPE_GUEST:
                    final MiniToolGuestMember guest = guestWrappers.get(position - 1).guest;
                    holder.getTextView(R.id.tv_name).setText(guest.getName());
                    holder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(guest.getStatus()));
                    holder.getTextView(R.id.tv_count).setText(String.format("%s人", guest.getAttendance()));
                    // The group label shows only when multipleGroups is set by showGuests; the
                    // text is always bound.
                    holder.getTextView(R.id.tv_group).setVisibility(multipleGroups ? View.VISIBLE : View.GONE);
                    holder.getTextView(R.id.tv_group).setText(guest.getGuestGroup() == null ? "未分类" : guest.getGuestGroup().getName());
                    holder.getView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(guest.getRemark()) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(guest.getMobile()) ? View.GONE : View.VISIBLE);
                    if (guest.getGuestTable() == null) {
                        holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
                    } else {
                        holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                        // With an empty remark, the format has no %s and the extra argument is
                        // ignored. For example, sequence 3 with no remark reads "3号桌".
                        holder.getTextView(R.id.tv_table).setText(String.format(TextUtils.isEmpty(guest.getGuestTable().getRemark()) ? "%d号桌" : "%d号桌 %s",
                                guest.getGuestTable().getSequence(), guest.getGuestTable().getRemark()));
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToolGuestMemberDetailActivity.start(ToolGuestMainActivity.this, currentGroupId, guest.getId(), 4);
                        }
                    });
                    break;
                case TYPE_INDEX:
                    GuestWrapper letterWrapper = guestWrappers.get(position - 1);
                    holder.getTextView(R.id.tv_index).setText(letterWrapper.index);
                    break;
            }
        }
    }

    /**
     * Position 0 is the header, then the tables, then the add cell at tables.size() + 1. The count
     * is always size + 2, so with no tables only the header and the add cell show.
     */
    private class GridTableAdapter extends RecyclerView.Adapter<ItemViewHolder> implements DragSwipeCallback.ItemActionListener {

        private final int TYPE_HEADER = 1;
        private final int TYPE_TABLE = 2;
        private final int TYPE_ADD = 3;
        /**
         * Adapter positions of the drag start and of the latest target, kept at -1 between drags.
         */
        private int dragFrom = -1;
        private int dragTo = -1;

        @Override
        public int getItemCount() {
            return tables.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == tables.size() + 1) {
                return TYPE_ADD;
            }
            return TYPE_TABLE;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_grid_header, parent, false), viewType);
                case TYPE_TABLE:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_grid_mode, parent, false), viewType);
                case TYPE_ADD:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_grid_mode_add, parent, false), viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            switch (holder.position) {
                case TYPE_HEADER:
                    // Switches to the list layout and adapter in place. The mode is written to
                    // prefs only in finish, while markTableModeChanged stops the mode-switch tip.
                    holder.getTextView(R.id.tv_mode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tableList.setPadding(DensityUtil.dpToPxGlobal(16), 0, DensityUtil.dpToPxGlobal(16), 0);
                            tableList.setLayoutManager(listLayoutManager);
                            tableList.setAdapter(listAdapter);
                            markTableModeChanged();
                        }
                    });
                    if (isTableGuideShown()) {
                        holder.getView(R.id.view_guide).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.view_guide).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (markTableGuideShown()) {
                                    holder.getView(R.id.view_guide).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                case TYPE_TABLE:
                    final MiniToolGuestTable table = tables.get(position - 1);
                    ProgressCircle progressCircle = (ProgressCircle) holder.getView(R.id.pc_progress);
                    // The fill ratio is the member count divided by capacity, in floating point.
                    // For example, 7 of 10 gives 0.7. It is 0 when the member list is null.
                    progressCircle.setProgress(table.getGuestMembers() == null ? 0f : (float) table.getGuestMemberCount() / table.getCapacity());
                    holder.getTextView(R.id.tv_progress).setText(String.format("%d/%d", table.getGuestMemberCount(), table.getCapacity()));
                    holder.getTextView(R.id.tv_table_number).setText(String.format("%d号桌", table.getSequence()));
                    holder.getTextView(R.id.tv_table_remark).setText(TextUtils.isEmpty(table.getRemark()) ? "" : table.getRemark());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToolGuestTableDetailActivity.start(ToolGuestMainActivity.this, table.getId(), currentGroupId, REQUEST_TABLE_EDIT);
                        }
                    });
                    break;
                case TYPE_ADD:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addTable();
                        }
                    });
                    break;
            }
        }

        /**
         * Called when a drag or a release ends. It converts adapter positions to table indices by
         * subtracting 1. For example, a press with no move leaves both at -1, so moveTable gets -2
         * and -2 and returns at once.
         */
        @Override
        public void onClearView() {
            moveTable(dragFrom - 1, dragTo - 1);
            dragFrom = -1;
            dragTo = -1;
        }

        @Override
        public void onItemSwiped(int position) {
            // No impl
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Targets on the header or the add cell are refused, so a table cannot be dropped
            // outside the table range.
            if (to == 0 || to == tables.size() + 1) {
                return;
            }
            if (dragFrom == -1) {
                dragFrom = from;
            }
            dragTo = to;
            // Removing then inserting shifts the tables in between. For example, [T1,T2,T3,T4]
            // moved from position 4 to 1 becomes [T4,T1,T2,T3].
            tables.add(to - 1, tables.remove(from - 1));
            notifyItemMoved(from, to);
        }
    }

    /**
     * Same position layout and drag protocol as GridTableAdapter, but each row lists the names of
     * that table's guests.
     */
    private class ListTableAdapter extends RecyclerView.Adapter<ItemViewHolder> implements DragSwipeCallback.ItemActionListener {
        private final int TYPE_HEADER = 1;
        private final int TYPE_TABLE = 2;
        private final int TYPE_ADD = 3;
        private int dragFrom = -1;
        private int dragTo = -1;

        @Override
        public int getItemCount() {
            return tables.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == tables.size() + 1) {
                return TYPE_ADD;
            }
            return TYPE_TABLE;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_list_header, parent, false), viewType);
                case TYPE_TABLE:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_list_mode, parent, false), viewType);
                case TYPE_ADD:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_guest_main_table_list_mode_add, parent, false), viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            switch (holder.position) {
                case TYPE_HEADER:
                    holder.getTextView(R.id.tv_mode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tableList.setPadding(DensityUtil.dpToPxGlobal(30), 0, DensityUtil.dpToPxGlobal(30), 0);
                            tableList.setLayoutManager(gridLayoutManager);
                            tableList.setAdapter(gridAdapter);
                            markTableModeChanged();
                        }
                    });
                    if (isTableGuideShown()) {
                        holder.getView(R.id.view_guide).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.view_guide).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (markTableGuideShown()) {
                                    holder.getView(R.id.view_guide).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
                case TYPE_TABLE:
                    final MiniToolGuestTable table = tables.get(position - 1);
                    holder.getTextView(R.id.tv_table_number).setText(String.format("%s号桌", table.getSequence()));
                    // An empty remark shows "未命名" here, while the grid cell shows nothing.
                    holder.getTextView(R.id.tv_table_remark).setText(TextUtils.isEmpty(table.getRemark()) ? "未命名" : table.getRemark());
                    holder.getTextView(R.id.tv_table_capacity).setText(String.format("%d/%d", table.getGuestMemberCount(), table.getCapacity()));
                    List<MiniToolGuestMember> guestList = table.getGuestMembers();
                    LinearLayout guestLayout = (LinearLayout) holder.getView(R.id.ll_guest);
                    guestLayout.removeAllViews();
                    // Names are laid out three per row, each with weight 1 of a weight sum of 3,
                    // so a short last row keeps the column widths. For example, 7 guests give rows
                    // of 3, 3 and 1.
                    if (guestList != null && guestList.size() > 0) {
                        for (int i = 0; i < table.getGuestMembers().size(); i+=3) {
                            LinearLayout rowLayout = new LinearLayout(ToolGuestMainActivity.this);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rowLayout.setWeightSum(3f);
                            for (int j = 0; j < 3; j++) {
                                if (i + j < guestList.size()) {
                                    MiniToolGuestMember guest = guestList.get(i + j);
                                    TextView guestText = new TextView(ToolGuestMainActivity.this);
                                    guestText.setPadding(0, 0, DensityUtil.dpToPxGlobal(18), 0);
                                    guestText.setMaxLines(1);
                                    guestText.setEllipsize(TextUtils.TruncateAt.END);
                                    guestText.setText(guest.getName());
                                    guestText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    guestText.setTextColor(getResources().getColor(R.color.text_black_dark));
                                    rowLayout.addView(guestText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                                }
                            }
                            LinearLayout.LayoutParams guestLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            guestLayoutParams.topMargin = DensityUtil.dpToPxGlobal(4.5f);
                            guestLayoutParams.bottomMargin = DensityUtil.dpToPxGlobal(4.5f);
                            guestLayout.addView(rowLayout, guestLayoutParams);
                        }
                    } else {
                        // A table with no guests, or a null member list, shows a single hint
                        // instead of name rows.
                        TextView guestText = new TextView(ToolGuestMainActivity.this);
                        guestText.setText("点击可安排宾客");
                        guestText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        guestText.setTextColor(getResources().getColor(R.color.text_black_light));
                        LinearLayout.LayoutParams guestLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        guestLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        guestLayout.addView(guestText, guestLayoutParams);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToolGuestTableDetailActivity.start(ToolGuestMainActivity.this, table.getId(), currentGroupId, REQUEST_TABLE_EDIT);
                        }
                    });
                    break;
                case TYPE_ADD:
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
        public void onClearView() {
            moveTable(dragFrom - 1, dragTo - 1);
            dragFrom = -1;
            dragTo = -1;
        }

        @Override
        public void onItemSwiped(int position) {
            // No impl
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Same guard as the grid: the header and the add cell cannot be drop targets.
            if (to == 0 || to == tables.size() + 1) {
                return;
            }
            if (dragFrom == -1) {
                dragFrom = from;
            }
            dragTo = to;
            // Swaps the two entries instead of shifting them. For example, from 2 to 3 trades
            // table indexes 1 and 2.
            Collections.swap(tables, from - 1, to - 1);
            notifyItemMoved(from, to);
        }
    }

}
