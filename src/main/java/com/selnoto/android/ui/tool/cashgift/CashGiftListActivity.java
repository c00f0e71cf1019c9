/*
 * Shows the cash gift entries of one customer group as a list, with a header total, a strip of tag
 * chips that filters the list, a sort popup, and an initial-letter slider for scrolling when
 * sorting by name. Every screen state is drawn from the shared entries list, which loadData,
 * selectTag and fetchEntries replace in place before refreshList sorts it, rebuilds the letter
 * index and notifies the adapter. On resume and on an EmptyEvent, the list is rebuilt from
 * CashGiftStore. A swipe refresh, including the one requested in initViews, fetches entries and
 * then tags from the server, saves them to the store and redraws. The selected chip and sort key
 * survive reloads because the rebuilt chips reapply them.
 */
package com.selnoto.android.ui.tool.cashgift;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.api.result.EmptyEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.CashGiftEntryComparator;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.CashGiftStore;
import com.selnoto.android.util.PinyinUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.SwipeRefreshRecyclerView;
import com.selnoto.android.widget.dialog.CashGiftMorePopup;

import okhttp3.Call;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Desc: 列表
 */

public class CashGiftListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initViews reads this extra with a default of 0, so a launch without it shows group 0.
     */
    public static final String EXTRA_GROUP_ID = "group_id";
    @BindView(R.id.layout_root)
    ViewGroup mLayoutRoot;
    @BindView(R.id.layout_cash_gift_head)
    AppBarLayout mLayoutHead;
    @BindView(R.id.layout_collapse_bar)
    CollapsingToolbarLayout mLayoutCollapse;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.view_amount_scroll_expand)
    View mTxtAmountScrollExpand;
    @BindView(R.id.txt_cash_gift_amount)
    TextView mTxtCashGiftAmount;
    @BindView(R.id.txt_cash_gift_detail)
    TextView mTxtCashGiftDetail;
    @BindView(R.id.txt_cash_gift_title)
    TextView mTxtCashGiftTitle;
    @BindView(R.id.layout_cash_gift_head_bottom)
    ViewGroup mLayoutHeadBottom;
    @BindView(R.id.txt_cash_gift_sort)
    TextView mTextViewSort;
    @BindView(R.id.icon_show_select_sort)
    ImageView mImgSortSelect;
    @BindView(R.id.scroll_view_tag)
    HorizontalScrollView mScrollViewTag;
    @BindView(R.id.layout_scroll_tag)
    LinearLayout mLayoutScrollTag;
    @BindView(R.id.slider_cash_gift)
    IndexSlider mSliderCashGift;
    @BindView(R.id.tv_index)
    TextView mTextViewIndex;
    @BindView(R.id.rc_cash_gift)
    SwipeRefreshRecyclerView mRvCashGift;
    @BindView(R.id.img_no_data_state)
    ImageView mImgNoDataState;
    @BindView(R.id.img_add_cash_gift)
    ImageView mImgAddCashGift;
    @BindView(R.id.txt_add_tip)
    TextView mAddTip;
    /**
     * Assigned only inside the runnable that setupSortPopup posts, so these stay null until that
     * runnable has run; clearSortIcons and the sort branches of onClick use them.
     */
    ImageView sortTimeIcon, sortNameIcon, sortMoneyIcon;
    ViewGroup sortTimeLayout, sortNameLayout, sortMoneyLayout;
    @BindView(R.id.txt_cash_gift_sum)
    TextView mTvSumForTag;
    /**
     * Loaded from the "mCashGiftShared" preferences and written back after every successful fetch,
     * so the add tip appears at most once: the first time a fetch returns no entries.
     */
    private boolean isFirstEnterList;
    /**
     * Last vertical offset reported by the AppBarLayout: 0 when fully expanded and negative while
     * collapsed; only the sort popup height uses it.
     */
    private int appBarOffset;
    private LayoutInflater inflater;
    private SharedPreferences preferences;
    private TextView allTagView;


    /**
     * 索引的数据
     */
    private String[] sliderTexts;

    /**
     * 分组id
     */
    private int groupId;
    private final int ALL_TAG_ID = 0;
    private final int UNTAGGED_TAG_ID = -1;
    /**
     * Chip id that persists across reloads: ALL_TAG_ID for all entries, UNTAGGED_TAG_ID for
     * entries without a tag, otherwise a tag id; setupTagFlow resets it to ALL_TAG_ID when its
     * chip disappears.
     */
    private int selectedTagId = ALL_TAG_ID;
    // 是否首次加载
    private boolean isFirstLoad = true;

    /**
     * The one list that the adapter, the index, the counts and the totals read; it is only cleared
     * and refilled, never reassigned, so the adapter keeps seeing it, and it holds just the
     * entries of the selected chip.
     */
    ArrayList<ToolCashGiftEntry> entries = new ArrayList<>();
    /**
     * Holds every tag of the group as last loaded or fetched; chips are built from a filtered
     * copy, not from this list directly.
     */
    ArrayList<ToolCashGiftTag> tags = new ArrayList<>();

    //按时间排序
    public static final String SORT_TIME = "sort_time";
    //按名称排序
    public static final String SORT_NAME = "sort_name";
    //按金额排序
    public static final String SORT_MONEY = "sort_money";

    /**
     * Passed to a new CashGiftEntryComparator on every re-sort, so a changed key takes effect at
     * the next refreshList or sort selection.
     */
    private String sortKey = SORT_TIME;

    /**
     * Maps an uppercase pinyin initial to the list position where that initial starts; rebuilt by
     * buildIndex after every sort and read by the slider.
     */
    private Map<String, Integer> indexMap = new HashMap<>();
    /**
     * Uses the default locale's grouping; initViews sets zero fraction digits, so amounts show as
     * whole numbers such as 12,345.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private LinearLayoutManager layoutManager;

    private CashGiftAdapter adapter;

    private PopupWindow sortPopup;

    /**
     * 启动
     *
     * @param activity
     * @param groupId
     */
    public static void start(Activity activity, int groupId) {
        Intent intent = new Intent(activity, CashGiftListActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_gift_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so EmptyEvent posts reload the list for
        // as long as the activity exists.
        EventBus.getDefault().register(this);
        mTxtCashGiftTitle.setText("礼金总额");
        initViews();
    }

    @Subscribe
    public void onMessageReceiveState(EmptyEvent event) {
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the local store on every resume, so entries added or changed on other screens
        // appear on return without a network call.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        // Starts from all entries of the group; setupTagFlow below may narrow the list again if a
        // specific chip is still selected.
        entries.clear();
        entries.addAll(CashGiftStore.getEntriesByGroup(groupId));
        tags.clear();
        tags.addAll(CashGiftStore.getTagsByGroup(groupId));
        // Sorting and notifying happen before the chips are rebuilt; selecting a remembered chip
        // then refills and re-sorts the list once more.
        refreshList();
        setupTagFlow(tags);
        // Runs after setupTagFlow, so the count and the header total below describe the entries of
        // the selected chip, not always the whole group.
        mTvSumForTag.setText(String.format(Locale.CHINA, "共%1$s笔", entries.size()));
        updateAmountText(entries);
        // Posted so it runs after the new amount text has been measured; only then is the width of
        // mTxtCashGiftAmount correct.
        mTxtCashGiftAmount.post(new Runnable() {
            @Override
            public void run() {
                // Centers the amount over the expand view, e.g. anchor at x 100 with width 400 and
                // text width 160 gives 100 + 200 - 80 = 220.
                float x = mTxtAmountScrollExpand.getX() + mTxtAmountScrollExpand.getWidth() / 2 - mTxtCashGiftAmount.getWidth() / 2;
                mTxtCashGiftAmount.setX(x);
                mTxtCashGiftAmount.requestLayout();
            }
        });
    }

    /**
     * 筛选出有账目的标签
     *
     * @param tags
     */
    private void setupTagFlow(List<ToolCashGiftTag> tags) {
        // Keeps only tags that have at least one stored entry in this group, so empty tags get no
        // chip.
        List<ToolCashGiftTag> data = new ArrayList<>();
        for (ToolCashGiftTag tag : tags) {
            if (CashGiftStore.getEntriesByTagAndGroup(tag.getId(), groupId).size() > 0)
                data.add(tag);
        }
        if (data.size() == 0) {
            // With no usable tags the whole strip is hidden and the old chips and selectedTagId
            // are left as they were.
            mScrollViewTag.setVisibility(View.GONE);
            return;
        }
        mScrollViewTag.setVisibility(View.VISIBLE);
        mLayoutScrollTag.removeAllViews();
        boolean contains = selectedTagId == UNTAGGED_TAG_ID;
        for (ToolCashGiftTag tag : data) {
            if (tag.getId() == selectedTagId) {
                contains = true;
            }
        }
        // A remembered tag that lost all its entries falls back to the all-entries chip.
        if (!contains) {
            selectedTagId = ALL_TAG_ID;
        }
        allTagView = createTagView("全部", ALL_TAG_ID, data);
        if (selectedTagId == ALL_TAG_ID) {
            allTagView.setSelected(true);
        }
        mLayoutScrollTag.addView(allTagView);
        // Chip order is fixed: all at child 0, untagged at child 1, then data in order from child
        // 2; the click handler relies on this order.
        TextView untaggedView = createTagView("未加标签", UNTAGGED_TAG_ID, data);
        mLayoutScrollTag.addView(untaggedView);
        for (ToolCashGiftTag tag : data) {
            TextView tagView = createTagView(tag.getName(), tag.getId(), data);
            mLayoutScrollTag.addView(tagView);
        }
    }

    /**
     * The tags argument is the filtered chip list from setupTagFlow, so child index i >= 2 maps to
     * tags.get(i - 2).
     */
    private TextView createTagView(String tag, final int tagId, final List<ToolCashGiftTag> tags) {
        final TextView tagView = (TextView) inflater.inflate(R.layout.item_cash_gift_tag_scroll, mLayoutScrollTag, false);
        tagView.setText(tag);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects every chip and restores its plain name, undoing the sum text that
                // showTotal may have written into a previously selected chip.
                int count = mLayoutScrollTag.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (mLayoutScrollTag.getChildAt(i) instanceof TextView) {
                        TextView chip = (TextView) mLayoutScrollTag.getChildAt(i);
                        chip.setSelected(false);
                        if (i == 0) {
                            chip.setText("全部");
                        } else if (i == 1) {
                            chip.setText("未加标签");
                        } else if (i >= 2) {
                            chip.setText(tags.get(i - 2).getName());
                        }
                    }
                }
                // Stored before selecting so the next reload rebuilds the strip with this chip
                // selected.
                selectedTagId = tagId;
                selectTag(tagId, tagView);
                // entries now holds only this chip's entries, so the count is per chip, e.g. "共3笔"
                // for a tag with three entries.
                mTvSumForTag.setText(String.format(Locale.CHINA, "共%1$s笔", entries.size()));
            }
        });
        // Reapplies a remembered selection while the strip is rebuilt, which also refilters
        // entries through selectTag.
        if (selectedTagId == tagId) {
            selectTag(tagId, tagView);
        }
        return tagView;
    }

    private void selectTag(int tagId, TextView view) {
        view.setSelected(true);
        // The all case refills all entries and keeps the chip's name; the untagged and tag cases
        // use their own store queries and replace the chip's label with the chip's total.
        switch (tagId) {
            case ALL_TAG_ID:
                entries.clear();
                entries.addAll(CashGiftStore.getEntriesByGroup(groupId));
                refreshList();
                break;
            case UNTAGGED_TAG_ID:
                entries.clear();
                entries.addAll(CashGiftStore.getDefaultEntries(groupId));
                showTotal(view, entries);
                refreshList();
                break;
            default:
                entries.clear();
                entries.addAll(CashGiftStore.getEntriesByTagAndGroup(tagId, groupId));
                showTotal(view, entries);
                refreshList();
                break;
        }
    }

    /**
     * 展示金额总数
     *
     * @param view
     * @param entries
     */
    private void showTotal(TextView view, ArrayList<ToolCashGiftEntry> entries) {
        // Sums into an int, e.g. amounts 200, 500 and 1000 give 1700, shown on the chip as
        // "¥1,700".
        int sum = 0;
        for (ToolCashGiftEntry entry : entries) {
            sum += entry.getAmount();
        }
        view.setText(formatAmount(sum, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_gift_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_more:
                // The popup is anchored to the app bar and gets the group id.
                new CashGiftMorePopup(this, mLayoutHead, groupId).showAtAnchor();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Must run before any store read, since loadData and every CashGiftStore query in this
        // class use groupId.
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.arrow_back_white_small));
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mTextViewSort.setText("按最新");
        mSliderCashGift.setVisibility(View.GONE);

        inflater = LayoutInflater.from(this);
        preferences = getSharedPreferences("mCashGiftShared", Context.MODE_PRIVATE);
        isFirstEnterList = preferences.getBoolean("isFirstEnterList", true);
        // Set before any amount is formatted; the first formatting happens in loadData from
        // onResume, which runs after onCreate.
        numberFormat.setMaximumFractionDigits(0);
        setupSortPopup();
        // Slider positions index this array, so its order must match the letters the IndexSlider
        // draws.
        sliderTexts = getResources().getStringArray(R.array.guest_slider_texts);
        mLayoutHead.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
            }
        });
        mSliderCashGift.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                // Shows the touched letter even when no entry starts with it; in that case the
                // list does not scroll.
                String key = sliderTexts[position];
                mTextViewIndex.setVisibility(View.VISIBLE);
                mTextViewIndex.setText(key);
                Integer index = indexMap.get(key);
                if (index == null) {
                    return;
                }
                // Jumps without animation to the first row recorded for that initial by
                // buildIndex.
                layoutManager.scrollToPosition(index);
            }
        });
        mSliderCashGift.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTextViewIndex.setVisibility(View.GONE);
                }
                // Returning false leaves the event to the slider itself; this listener only hides
                // the letter popup when the finger lifts.
                return false;
            }
        });
        mTxtCashGiftAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header total scrolls the list back to the top.
                mRvCashGift.smoothScrollTo(0);
            }
        });
        setupRecyclerView();
        // Asks the list to refresh; the handler set in setupRecyclerView answers refresh requests
        // with fetchEntries.
        mRvCashGift.refresh();
    }

    /**
     * 获取账目数据
     */
    private void fetchEntries() {
        // The blocking progress indicator is shown only for the first fetch; later refreshes rely
        // on the swipe indicator.
        if (isFirstLoad) {
            showProgress();
            isFirstLoad = false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("customerGroupId", String.valueOf(groupId));
        HttpClient.getInstance().request(ApiUrls.cashGiftEntryUrl, params, new ListCallback<ToolCashGiftEntry>(ToolCashGiftEntry.class) {

            @Override
            public void onFailure(Call call, Exception e) {
                // On failure the list keeps whatever entries it already had.
                hideProgress();
                mRvCashGift.finishRefresh(false);
                showNetworkError();
            }

            @Override
            public void onSuccess(List<ToolCashGiftEntry> toolCashGiftEntries) {
                mRvCashGift.finishRefresh(true);
                // Null or empty results leave entries and the store untouched and only switch the
                // screen to its empty state.
                if (toolCashGiftEntries != null && toolCashGiftEntries.size() > 0) {
                    mImgNoDataState.setVisibility(View.GONE);
                    entries.clear();
                    entries.addAll(toolCashGiftEntries);
                    // Saves the full fetched list before any tag filter is applied, so later
                    // loadData and selectTag calls read fresh data.
                    CashGiftStore.saveEntries(entries);
                    mTvSumForTag.setText(String.format(Locale.CHINA, "共%1$s笔", entries.size()));
                    refreshList();
                    // Tags are fetched only after entries succeed, because setupTagFlow counts
                    // each tag's entries in the store.
                    fetchTags();
                    // Uses the full server list, so right after a fetch the header shows the total
                    // of all entries in the group.
                    updateAmountText(toolCashGiftEntries);
                } else {
                    mImgNoDataState.setVisibility(View.VISIBLE);
                    mSliderCashGift.setVisibility(View.GONE);
                    if (isFirstEnterList) {
                        mAddTip.setVisibility(View.VISIBLE);
                        isFirstEnterList = false;
                    }
                }
                hideProgress();
                // The flag is written on every successful response, including the non-empty case
                // where it is unchanged.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstEnterList", isFirstEnterList);
                editor.apply();
            }
        });
    }

    /**
     * 更新金额
     *
     * @param toolCashGiftEntries
     */
    private void updateAmountText(List<ToolCashGiftEntry> toolCashGiftEntries) {
        // Sums whole amounts into an int, e.g. 300 + 888 = 1188, formatted as "¥1,188".
        int totalAmount = 0;
        for (ToolCashGiftEntry entry : toolCashGiftEntries) {
            totalAmount += entry.getAmount();
        }
        String amountString = formatAmount(totalAmount, false);
        SpannableStringBuilder builder = new SpannableStringBuilder(amountString);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.spToPxGlobal(20.0F));
        // Span range 0 to 1 covers only the leading currency sign, drawing it at 20sp while the
        // digits keep the view's text size.
        builder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTxtCashGiftAmount.setText(builder);
    }

    private String formatAmount(int amount, boolean space) {
        String money = numberFormat.format(amount);
        if (space) {
            // space adds a gap after the sign, e.g. "¥ 500" for list rows versus "¥500" for totals
            // and chips.
            return String.format(Locale.CHINA, "%1$s %2$s", String.valueOf('\u00a5'), money);
        }
        return String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('\u00a5'), money);
    }

    /**
     * 获取标签
     */
    private void fetchTags() {
        Map<String, String> params = new HashMap<>();
        params.put("customerGroupId", String.valueOf(groupId));
        HttpClient.getInstance().request(ApiUrls.cashGiftTagUrl, params, new ListCallback<ToolCashGiftTag>(ToolCashGiftTag.class) {

            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkError();
            }

            @Override
            public void onSuccess(List<ToolCashGiftTag> toolCashGiftTags) {
                tags.clear();
                // Replaces the cache in place and saves the tags, so bindItemViewHolder can
                // resolve tag names from the store.
                tags.addAll(toolCashGiftTags);
                CashGiftStore.saveTags(toolCashGiftTags);
                // Rebuilds the chips from the fetched tags; setupTagFlow still drops tags without
                // stored entries. A remembered chip narrows entries, so the count and the header
                // total follow it, as in loadData.
                setupTagFlow(toolCashGiftTags);
                mTvSumForTag.setText(String.format(Locale.CHINA, "共%1$s笔", entries.size()));
                updateAmountText(entries);
            }
        });
    }

    private void showNetworkError() {
        showToast("网络异常，请重新获取数据");
    }

    private void setupSortPopup() {
        // Built in a posted runnable so the popup and its views are created after the window's
        // decor view has been posted to.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                sortPopup = new PopupWindow(CashGiftListActivity.this);
                sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                View contentView = LayoutInflater.from(CashGiftListActivity.this).inflate(R.layout.window_cash_gift_select_sort, null);
                // Binds the popup's inflated view tree with ButterKnife, separate from the
                // activity's own binding in onCreate.
                ButterKnife.bind(contentView);
                sortPopup.setContentView(contentView);

                sortPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                sortPopup.setOutsideTouchable(false);
                // Focusable lets the popup take input while shown; taps on the mask area below the
                // options dismiss it.
                sortPopup.setFocusable(true);
                sortPopup.setAnimationStyle(R.style.cash_pop_anim_style);

                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Every dismissal, by mask tap or by picking a sort, flips the arrow back
                        // to pointing down.
                        mImgSortSelect.setImageResource(R.drawable.arrow_down_pink);
                    }
                });
                sortTimeIcon = (ImageView) contentView.findViewById(R.id.img_cash_gift_sort_time);
                sortNameIcon = (ImageView) contentView.findViewById(R.id.img_cash_gift_sort_name);
                sortMoneyIcon = (ImageView) contentView.findViewById(R.id.img_cash_gift_sort_money);
                ((FrameLayout) contentView.findViewById(R.id.layout_mask_space)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortPopup.dismiss();
                    }
                });
                sortTimeLayout = (ViewGroup) contentView.findViewById(R.id.cash_gift_sort_time);
                sortNameLayout = (ViewGroup) contentView.findViewById(R.id.cash_gift_sort_name);
                sortMoneyLayout = (ViewGroup) contentView.findViewById(R.id.cash_gift_sort_money);
                // Time is the initial sort, matching the default sortKey and the "按最新" label set
                // in initViews.
                sortTimeIcon.setBackground(getResources().getDrawable(R.drawable.check_pink));
                sortTimeLayout.setOnClickListener(CashGiftListActivity.this);
                sortNameLayout.setOnClickListener(CashGiftListActivity.this);
                sortMoneyLayout.setOnClickListener(CashGiftListActivity.this);
            }
        });
    }

    /**
     * 设置账目列表
     */
    private void setupRecyclerView() {
        Collections.sort(entries, new CashGiftEntryComparator(sortKey));
        buildIndex();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        ItemDividerDecoration dividerDecoration = new ItemDividerDecoration(this, 1, 0, 0, Color.parseColor("#e6e6e6"), 20, 0);
        mRvCashGift.addItemDecoration(dividerDecoration);
        mRvCashGift.setLayoutManager(layoutManager);
        adapter = new CashGiftAdapter();
        mRvCashGift.setAdapter(adapter);
        mRvCashGift.setEndView(new View(this));
        mRvCashGift.enableFixedSize();
        mRvCashGift.setRefreshHandler(new SwipeRefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefreshRequested() {
                fetchEntries();
            }

            @Override
            public void onLoadMore(int page) {
                mRvCashGift.markLoadEnd();
            }
        });
    }

    private void refreshList() {
        Collections.sort(entries, new CashGiftEntryComparator(sortKey));
        if (entries.size() > 0) {
            mImgNoDataState.setVisibility(View.GONE);
        } else {
            mImgNoDataState.setVisibility(View.VISIBLE);
            mSliderCashGift.setVisibility(View.GONE);
        }
        buildIndex();
        if (mRvCashGift.getAdapter() != null) {
            mRvCashGift.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 建立索引：记录每个首字母在列表中第一次出现的位置
     */
    private void buildIndex() {
        indexMap.clear();
        String lastIndex = "";
        for (ToolCashGiftEntry entry : entries) {
            if (!StringUtils.isEmpty(entry.getGiverName())) {
                String name = entry.getGiverName();
                String index = "";
                String namePinyin = PinyinUtil.getPinyin(name).toUpperCase();
                if (namePinyin.length() > 0) {
                    index = namePinyin.substring(0, 1);
                }
                if (!lastIndex.equals(index)) {
                    indexMap.put(index, entries.indexOf(entry));
                    lastIndex = index;
                }
            }
        }
    }

    @Override
    @OnClick({R.id.txt_cash_gift_sort, R.id.icon_show_select_sort, R.id.img_add_cash_gift, R.id.txt_add_tip})
    public void onClick(View view) {
        // The three sort rows fall through to the re-sort block after the switch; the other
        // handled ids return early.
        switch (view.getId()) {
            case R.id.cash_gift_sort_time:
                clearSortIcons();
                sortTimeIcon.setBackground(getResources().getDrawable(R.drawable.check_pink));
                sortKey = SORT_TIME;
                mTextViewSort.setText("按最新");
                // The letter slider is shown only for name sorting, since only then do entries
                // with the same initial sit together.
                mSliderCashGift.setVisibility(View.GONE);
                break;
            case R.id.cash_gift_sort_name:
                clearSortIcons();
                sortNameIcon.setBackground(getResources().getDrawable(R.drawable.check_pink));
                sortKey = SORT_NAME;
                mTextViewSort.setText("按名称");
                mSliderCashGift.setVisibility(View.VISIBLE);
                break;
            case R.id.cash_gift_sort_money:
                clearSortIcons();
                sortMoneyIcon.setBackground(getResources().getDrawable(R.drawable.check_pink));
                sortKey = SORT_MONEY;
                mTextViewSort.setText("按金额");
                mSliderCashGift.setVisibility(View.GONE);
                break;
            case R.id.txt_cash_gift_sort:
            case R.id.icon_show_select_sort:
                // Fills the screen below the header: with display 1920, status bar 60, header 600,
                // tag strip 100 and offset -200, the height is 1920 - 60 - 600 + 100 + 200 = 1560.
                int extraTagHeight = mScrollViewTag.getVisibility() == View.VISIBLE ? mScrollViewTag.getHeight() : 0;
                sortPopup.setHeight(getWindowManager().getDefaultDisplay().getHeight() - ViewUtils.getStatusBarHeight(this) -
                        mLayoutHead.getHeight() + extraTagHeight - appBarOffset);
                sortPopup.showAsDropDown(mLayoutHeadBottom);
                mImgSortSelect.setImageResource(R.drawable.arrow_up_pink);
                return;
            case R.id.img_add_cash_gift:
                CashGiftPostActivity.start(this, groupId);
                // The tip is hidden once the user opens the add screen.
                mAddTip.setVisibility(View.GONE);
                overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
                return;
            case R.id.txt_add_tip:
                // Fades the tip over 200 ms while the add screen opens; the alpha change stays on
                // the view afterwards.
                ObjectAnimator.ofFloat(mAddTip, "alpha", 1f, 0f).setDuration(200).start();
                CashGiftPostActivity.start(this, groupId);
                overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
                return;
            default:
                break;
        }
        // Runs only for the sort rows; sorts the current entries, which may be chip-filtered,
        // rebuilds the index and redraws the list.
        if (adapter != null) {
            sortPopup.dismiss();
            Collections.sort(entries, new CashGiftEntryComparator(sortKey));
            buildIndex();
            mRvCashGift.getAdapter().notifyDataSetChanged();
        }

    }

    private void clearSortIcons() {
        // Clears all three check marks; each sort branch then sets the selected one.
        sortNameIcon.setBackground(null);
        sortMoneyIcon.setBackground(null);
        sortTimeIcon.setBackground(null);
    }

    private class CashGiftAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is an ItemViewHolder because createItemViewHolder is the only place
            // holders are made.
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_cash_gift, parent, false), viewType);
        }

        public void bindItemViewHolder(ItemViewHolder holder, final int position) {
            LinearLayout layout = holder.getView(R.id.layout_item_cash_gift);
            TextView nameText = holder.getView(R.id.txt_cash_gift_name);
            // Each row reads the shared entries list by position, so entries must not change
            // without a following notifyDataSetChanged.
            nameText.setText(entries.get(position).getGiverName());
            TextView desText = holder.getView(R.id.txt_cash_gift_description);
            desText.setVisibility(StringUtils.isEmpty(entries.get(position).getRemark()) ? View.GONE : View.VISIBLE);
            desText.setText(entries.get(position).getRemark());
            TextView tagText = holder.getView(R.id.txt_cash_gift_tag);
            // Tag id 0 marks an untagged entry and hides the label; an id with no matching stored
            // tag hides it too.
            tagText.setVisibility(entries.get(position).getTagId() == 0 ? View.GONE : View.VISIBLE);
            ToolCashGiftTag tag = CashGiftStore.getTagByIdAndGroup(entries.get(position).getTagId(), groupId);
            if (tag != null) {
                tagText.setText(tag.getName());
            } else {
                tagText.setVisibility(View.GONE);
            }
            TextView moneyText = holder.getView(R.id.txt_cash_gift_amount);
            moneyText.setText(formatAmount(entries.get(position).getAmount(), true));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the entry at click time by the position captured when the row was
                    // bound.
                    CashGiftDetailActivity.start(CashGiftListActivity.this, entries.get(position).getId(), groupId);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Sized by the current entries, which may be one chip's subset.
            return entries.size();
        }

    }
}
