/*
 * Shows the cash gift entries of one customer group as a sortable list, with a header total, a
 * horizontal bar for filtering by tag, and a letter slider for jumping through the list. The
 * shared entries list is the single source the adapter reads, and every step (cache reload,
 * network load, tag selection, re-sort) replaces or reorders it in place and then notifies the
 * adapter. On resume and on a refresh event, data is rebuilt from CashGiftCache. A pull-to-refresh
 * loads entries from the server, saves them to the cache, and then loads the tags. Sort choices
 * come from a popup whose items route back into this activity's onClick.
 */
package com.selnoto.android.activity.tool.cashgift;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.recycler.DividerDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.CashGiftCache;
import com.selnoto.android.util.PinyinUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.CashGiftEntryComparator;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.cashgift.ToolCashGiftEntry;
import com.selnoto.android.model.cashgift.ToolCashGiftTag;
import com.selnoto.android.model.event.RefreshCashGiftListEvent;
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.ui.SwipeRefreshRecyclerView;
import com.selnoto.android.ui.dialog.CashGiftSortDialog;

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
 * Acts as its own click listener so that the sort popup items and the ButterKnife-bound header
 * views share one onClick switch.
 */
public class CashGiftListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The group id is passed in this intent extra; initViews reads it with a default of 0 when it
     * is absent.
     */
    public static final String EXTRA_GROUP_ID = "group_id";
    /**
     * The three sort keys are handed to CashGiftEntryComparator, and sortKey always holds one of them.
     */
    public static final String SORT_NAME = "sort_name";
    public static final String SORT_TIME = "sort_time";
    public static final String SORT_MONEY = "sort_money";
    @BindView(R.id.layout_root)
    ViewGroup mLayoutRoot;
    @BindView(R.id.layout_scroll_tag)
    LinearLayout mLayoutScrollTag;
    @BindView(R.id.img_add_cash_gift)
    ImageView mImgAddCashGift;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.layout_collapse_bar)
    CollapsingToolbarLayout mLayoutCollapse;
    @BindView(R.id.layout_cash_gift_head_bottom)
    ViewGroup mLayoutHeadBottom;
    @BindView(R.id.txt_cash_gift_amount)
    TextView mTxtCashGiftAmount;
    @BindView(R.id.view_amount_scroll_expand)
    View mTxtAmountScrollExpand;
    @BindView(R.id.txt_cash_gift_title)
    TextView mTxtCashGiftTitle;
    @BindView(R.id.scroll_view_tag)
    HorizontalScrollView mScrollViewTag;
    @BindView(R.id.txt_cash_gift_detail)
    TextView mTxtCashGiftDetail;
    @BindView(R.id.img_no_data_state)
    ImageView mImgNoDataState;
    @BindView(R.id.rc_cash_gift)
    SwipeRefreshRecyclerView mRvCashGift;
    @BindView(R.id.slider_cash_gift)
    IndexSlider mSliderCashGift;
    @BindView(R.id.tv_index)
    TextView mTextViewIndex;
    @BindView(R.id.txt_cash_gift_sort)
    TextView mTextViewSort;
    @BindView(R.id.txt_cash_gift_sum)
    TextView mTvSumForTag;
    @BindView(R.id.layout_cash_gift_head)
    AppBarLayout mLayoutHead;
    @BindView(R.id.txt_add_tip)
    TextView mAddTip;
    @BindView(R.id.icon_show_select_sort)
    ImageView mImgSortSelect;

    /**
     * sortPopup and the sort icon and item fields below stay null until the runnable posted in
     * initSortPopup has run.
     */
    private PopupWindow sortPopup;
    /**
     * Holds the latest vertical offset reported by the app bar (0 when fully expanded). The sort
     * popup uses it to size itself.
     */
    private int appBarOffset;
    private EntryAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * These two ids are reserved for the "all" and "untagged" views in the tag bar, so real tag
     * ids are compared against them in selectTag.
     */
    private final int ALL_TAG_ID = 0;
    private final int UNTAGGED_TAG_ID = -1;
    /**
     * Starts at ALL_TAG_ID, so the first tag bar build selects the "all" view.
     */
    private int selectedTagId = 0;
    private boolean isFirstLoad = true;
    /**
     * The adapter reads this list directly. It is always cleared and refilled rather than
     * replaced, so the adapter keeps seeing the current contents.
     */
    ArrayList<ToolCashGiftEntry> entries = new ArrayList<>();
    ArrayList<ToolCashGiftTag> tags = new ArrayList<>();
    private String sortKey = SORT_TIME;
    /**
     * Maps an upper-case first pinyin letter to the adapter position where that letter's run
     * starts. The slider uses it to scroll.
     */
    private Map<String,Integer> sectionIndexPositions = new HashMap<>();

    ImageView sortTimeIcon;
    ImageView sortNameIcon;
    ImageView sortMoneyIcon;

    ViewGroup sortTimeItem;
    ViewGroup sortNameItem;
    ViewGroup sortMoneyItem;

    private int groupId;
    private String[] sliderTexts;
    private NumberFormat amountFormat = NumberFormat.getNumberInstance();
    private LayoutInflater inflater;
    /**
     * Persisted in prefs, so the add tip appears only on the first empty load ever for this app's
     * data, not on every visit.
     */
    private boolean isFirstEnterList;
    private SharedPreferences prefs;
    private TextView allTagView;

    /**
     * Opens the list for one customer group. The id travels as EXTRA_GROUP_ID.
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
        // Registration here is paired with the unregister in onDestroy, so
        // RefreshCashGiftListEvent reaches this screen for the whole lifetime of the activity.
        EventBus.getDefault().register(this);
        mTxtCashGiftTitle.setText("礼金总额");
        initViews();
    }

    /**
     * Posted events rebuild the screen from the cache, without a network call.
     */
    @Subscribe
    public void onMessageReceiveState(RefreshCashGiftListEvent event) {
        refreshData();
    }

    /**
     * Reloads from the cache each time the screen returns, so edits made in the post or detail
     * screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The steps run in this order: refreshList sorts all entries first. fillTagBar may then
     * replace entries with the selected tag's subset by calling selectTag through createTagView.
     * The count text and the total therefore reflect that subset whenever the tag bar is shown.
     */
    private void refreshData() {
        entries.clear();
        entries.addAll(CashGiftCache.getEntries(groupId));
        tags.clear();
        tags.addAll(CashGiftCache.getTags(groupId));
        refreshList();
        fillTagBar(tags);
        mTvSumForTag.setText(String.format(Locale.CHINA, "共%1$s笔", entries.size()));
        showTotalAmount(entries);
        // center the amount text over the expand indicator once laid out
        mTxtCashGiftAmount.post(new Runnable() {
            @Override
            public void run() {
                float x = mTxtAmountScrollExpand.getX()
                        + mTxtAmountScrollExpand.getWidth() / 2
                        - mTxtCashGiftAmount.getWidth() / 2;
                mTxtCashGiftAmount.setX(x);
                mTxtCashGiftAmount.requestLayout();
            }
        });
    }

    /**
     * Only tags that have at least one entry in the cache get a view. When none qualify, the whole
     * bar is hidden and entries stay unfiltered.
     */
    private void fillTagBar(List<ToolCashGiftTag> tags) {

        ArrayList<ToolCashGiftTag> tagsMayShow = new ArrayList<>();
        for (ToolCashGiftTag tag : tags) {
            List<ToolCashGiftEntry> taggedEntries =
                    CashGiftCache.getEntriesByTag(tag.getId(), groupId);
            if (taggedEntries.size() > 0) {
                tagsMayShow.add(tag);
            }
        }

        if (tagsMayShow.size() == 0) {
            mScrollViewTag.setVisibility(View.GONE);
        } else {
            mScrollViewTag.setVisibility(View.VISIBLE);
            // Views from the previous build are dropped first, so repeated refreshes do not stack
            // duplicate tag views.
            mLayoutScrollTag.removeAllViews();

            // The selection survives only if it is still among the shown tags, or is the untagged
            // chip, which is always shown.
            boolean tagExist = selectedTagId == UNTAGGED_TAG_ID;
            for (ToolCashGiftTag tag : tagsMayShow) {
                tagExist = tag.getId() == selectedTagId ? true : tagExist;
            }

            if (tagExist == false) {
                selectedTagId = 0;
            }

            // Child order is fixed: "all" at index 0, "untagged" at index 1, then tagsMayShow in
            // order. The click handler in createTagView maps indexes back to names using this
            // order.
            allTagView = createTagView("全部", ALL_TAG_ID,tagsMayShow);
            if (selectedTagId == ALL_TAG_ID) {
                allTagView.setSelected(true);
            }
            mLayoutScrollTag.addView(allTagView);
            TextView untaggedTagView = createTagView("未加标签", UNTAGGED_TAG_ID,tagsMayShow);
            mLayoutScrollTag.addView(untaggedTagView);
            for (ToolCashGiftTag tag : tagsMayShow) {
                TextView tagView = createTagView(tag.getName(), tag.getId(),tagsMayShow);
                mLayoutScrollTag.addView(tagView);
            }
        }
    }

    /**
     * Inflates one tag chip. Its click handler resets every chip's text, so only the newly
     * selected chip shows an amount. When tagId equals selectedTagId, the chip is also selected
     * immediately during creation, which reloads entries for that tag.
     */
    private TextView createTagView(String text, final int tagId, final List<ToolCashGiftTag> tagsMayShow) {
        final TextView tagView = (TextView)
                inflater.inflate(R.layout.item_cash_gift_tag_scroll, mLayoutScrollTag, false);
        tagView.setText(text);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新设置所有标签view的背景
                int len = mLayoutScrollTag.getChildCount();
                // Selected chips display their summed amount in place of the name, so every chip's
                // label is restored here before the new selection is applied.
                for(int i = 0; i < len;i++) {
                    if(!(mLayoutScrollTag.getChildAt(i) instanceof TextView)) {
                        continue;
                    }
                    TextView temp = (TextView)mLayoutScrollTag.getChildAt(i);
                    temp.setSelected(false);
                    if(i == 0) {
                        temp.setText("全部");
                    } else if(i == 1) {
                        temp.setText("未加标签");
                    } else if(i >= 2) {
                        // Index i maps to tagsMayShow.get(i - 2) because the first two children
                        // are the fixed "all" and "untagged" chips.
                        temp.setText(tagsMayShow.get(i-2).getName());
                    }
                }

                selectedTagId = tagId;

                // This runs before the count update below, so the count reflects the entries that
                // selectTag has just loaded.
                selectTag(tagId,tagView);

                mTvSumForTag.setText(String.format(Locale.CHINA,
                        "共%1$s笔", entries.size()));
            }
        });

        if (selectedTagId == tagId) {
            selectTag(tagId, tagView);
        }

        return tagView;
    }

    /**
     * Replaces entries with the chosen subset from the cache and re-sorts it through refreshList.
     * The "untagged" and real-tag cases also replace the chip text with the subset's total. The
     * "all" chip keeps its label.
     */
    private void selectTag(int tagId, TextView tagView) {
        tagView.setSelected(true);
        switch (tagId) {
            case ALL_TAG_ID:
                entries.clear();
                entries.addAll(CashGiftCache.getEntries(groupId));
                refreshList();
                break;
            case UNTAGGED_TAG_ID:
                entries.clear();
                entries.addAll(CashGiftCache.getUntaggedEntries(groupId));
                setAmountText(tagView, entries);
                refreshList();
                break;
            default:
                entries.clear();
                entries.addAll(CashGiftCache.getEntriesByTag(tagId, groupId));
                setAmountText(tagView, entries);
                refreshList();
                break;
        }
    }

    /**
     * Sums amounts into an int and shows the total without a space. For entries of 200 and 300,
     * the chip reads "¥500".
     */
    private void setAmountText(TextView tagView,
                               ArrayList<ToolCashGiftEntry> entries) {
        int tagSum = 0;
        for (ToolCashGiftEntry entry : entries) {
            tagSum += entry.getAmount();
        }
        tagView.setText(formatAmount(tagSum, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_gift_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen. The "more" item opens CashGiftSortDialog anchored on the app bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_more:
                new CashGiftSortDialog(this, mLayoutHead, groupId).show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the group id before anything uses it. The sort popup is built asynchronously. The
     * recycler, with its refresh handler, is wired before startRefresh is called.
     */
    private void initViews() {
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        mToolbar.setNavigationIcon(getResources().getDrawable(
                R.drawable.arrow_back_white_small));
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTextViewSort.setText("按最新");
        mSliderCashGift.setVisibility(View.GONE);
        inflater = LayoutInflater.from(this);
        prefs = getSharedPreferences("mCashGiftShared", MODE_PRIVATE);
        isFirstEnterList = prefs.getBoolean("isFirstEnterList", true);
        // With no fraction digits, amounts print as whole numbers, grouped according to the
        // default locale.
        amountFormat.setMaximumFractionDigits(0);
        initSortPopup();
        sliderTexts = getResources().getStringArray(R.array.guest_slider_texts);

        mLayoutHead.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                appBarOffset = offset;
            }
        });

        // The slider index selects a letter from sliderTexts. Only letters present in
        // sectionIndexPositions scroll the list. Other letters just show the bubble.
        mSliderCashGift.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                String key = sliderTexts[index];
                mTextViewIndex.setVisibility(View.VISIBLE);
                mTextViewIndex.setText(key);
                Integer position = sectionIndexPositions.get(key);
                if (position != null) {
                    layoutManager.scrollToPosition(position);
                }
            }
        });

        // Returning false leaves the touch to the slider's own handling. This listener only hides
        // the letter bubble when the finger lifts.
        mSliderCashGift.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTextViewIndex.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Tapping the header amount scrolls the list back to the top.
        mTxtCashGiftAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRvCashGift.smoothScrollTo(0);
            }
        });
        initRecyclerView();
        mRvCashGift.startRefresh();
    }

    /**
     * The progress indicator is shown only for the first load. Later pull-to-refreshes rely on the
     * refresh view's own spinner.
     */
    private void loadEntries() {
        if (isFirstLoad) {
            showLoadingPB();
            isFirstLoad = false;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("customerGroupId", groupId);
        ApiClient.request("/tool/cashGiftEntry", args,
                new ListCallback<ToolCashGiftEntry>(ToolCashGiftEntry.class) {
                    @Override
                    public void onFailure() {
                        hideLoadingPB();
                        mRvCashGift.finishRefresh(false);
                        showNetworkError();
                    }

                    @Override
                    public void onSuccess(List<ToolCashGiftEntry> cashGiftEntryList) {
                        mRvCashGift.finishRefresh(true);
                        // A non-empty result replaces entries and the cache, then chains loadTags.
                        // The tag bar is rebuilt only after tags arrive. An empty or null result
                        // leaves entries untouched and shows the empty state.
                        if (cashGiftEntryList != null && cashGiftEntryList.size() > 0) {
                            mImgNoDataState.setVisibility(View.GONE);
                            entries.clear();
                            entries.addAll(cashGiftEntryList);
                            CashGiftCache.saveEntries(entries);
                            mTvSumForTag.setText(String
                                    .format(Locale.CHINA, "共%1$s笔", entries.size()));
                            refreshList();
                            loadTags();
                            showTotalAmount(cashGiftEntryList);
                        } else {
                            mImgNoDataState.setVisibility(View.VISIBLE);
                            mSliderCashGift.setVisibility(View.GONE);
                            // The tip appears once. The flag is cleared here and then persisted
                            // below on every successful response.
                            if (isFirstEnterList){
                                mAddTip.setVisibility(View.VISIBLE);
                                isFirstEnterList = false;
                            }
                        }
                        hideLoadingPB();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isFirstEnterList",isFirstEnterList);
                        editor.apply();
                    }
                });
    }

    /**
     * Sums the amounts and enlarges only the first character of the formatted text (the currency
     * sign) to 20dp. For a total of 1500 in a locale that groups with commas, the text is
     * "¥1,500".
     */
    private void showTotalAmount(List<ToolCashGiftEntry> cashGiftEntries) {
        int total = 0;
        for (ToolCashGiftEntry entry : cashGiftEntries) {
            total += entry.getAmount();
        }
        String text = formatAmount(total, false);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        spanStr.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(20)), 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTxtCashGiftAmount.setText(spanStr);
    }

    /**
     * isSpace adds a space after the sign: 800 formats as "¥ 800" in list rows and as "¥800" in
     * headers and chips.
     */
    private String formatAmount(int amount, boolean isSpace) {
        String text = amountFormat.format(amount);
        return isSpace ? String.format(Locale.CHINA, "%1$s %2$s", String.valueOf('¥'), text)
                : String.format(Locale.CHINA, "%1$s%2$s", String.valueOf('¥'), text);

    }

    /**
     * On success, the new tags replace the in-memory list and the cache, then the bar is rebuilt.
     * fillTagBar reads entry counts from CashGiftCache, which loadEntries has already updated.
     */
    private void loadTags() {
        Map<String, Object> args = new HashMap<>();
        args.put("customerGroupId", groupId);
        ApiClient.request("/tool/cashGiftTag", args,
                new ListCallback<ToolCashGiftTag>(ToolCashGiftTag.class) {
                    @Override
                    public void onFailure() {
                        showNetworkError();
                    }

                    @Override
                    public void onSuccess(List<ToolCashGiftTag> tagList) {
                        tags.clear();
                        tags.addAll(tagList);
                        CashGiftCache.saveTags(tagList);
                        fillTagBar(tagList);
                        mTvSumForTag.setText(String
                                .format(Locale.CHINA, "共%1$s笔", entries.size()));
                        showTotalAmount(entries);
                    }
                });
    }

    private void showNetworkError() {
        showToast("网络异常，请重新获取数据");
    }

    /**
     * Posted to the decor view so it runs on the next main-thread pass rather than inside
     * onCreate. The sort fields it assigns are null until then.
     */
    private void initSortPopup() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                sortPopup = new PopupWindow(CashGiftListActivity.this);
                sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                View view = LayoutInflater.from(CashGiftListActivity.this)
                        .inflate(R.layout.window_cash_gift_select_sort,
                                null);
                ButterKnife.bind(view);

                sortPopup.setContentView(view);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Outside touches do not dismiss the popup. Instead, the transparent mask area
                // inside the layout dismisses it when clicked.
                sortPopup.setOutsideTouchable(false);
                sortPopup.setFocusable(true);
                sortPopup.setAnimationStyle(R.style.cash_pop_anim_style);
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The arrow flips back to "down" on every dismissal, including those
                        // triggered by choosing a sort.
                        mImgSortSelect.setImageResource(R.drawable.arrow_down_pink);
                    }
                });

                sortTimeIcon = (ImageView) view.findViewById(R.id.img_cash_gift_sort_time);
                sortNameIcon = (ImageView) view.findViewById(R.id.img_cash_gift_sort_name);
                sortMoneyIcon = (ImageView) view.findViewById(R.id.img_cash_gift_sort_money);

                FrameLayout spaceLayout = (FrameLayout) view.findViewById(R.id.layout_mask_space);
                spaceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortPopup.dismiss();
                    }
                });

                sortTimeItem = (ViewGroup) view.findViewById(R.id.cash_gift_sort_time);
                sortNameItem = (ViewGroup) view.findViewById(R.id.cash_gift_sort_name);
                sortMoneyItem = (ViewGroup) view.findViewById(R.id.cash_gift_sort_money);

                // Marks time sort as checked, which matches the initial sortKey of SORT_TIME.
                sortTimeIcon.setBackground(getResources().getDrawable(R.drawable.check_pink));

                sortTimeItem.setOnClickListener(CashGiftListActivity.this);
                sortNameItem.setOnClickListener(CashGiftListActivity.this);
                sortMoneyItem.setOnClickListener(CashGiftListActivity.this);
            }
        });
    }

    /**
     * Sets up the adapter once. The refresh handler sends pull-to-refresh to loadEntries and ends
     * load-more immediately, because everything arrives in one request.
     */
    private void initRecyclerView() {
        Collections.sort(entries, new CashGiftEntryComparator(sortKey));
        buildSectionIndex();
        layoutManager = new LinearLayoutManager(CashGiftListActivity.this, LinearLayoutManager.VERTICAL, false);
        DividerDecoration divider = new DividerDecoration(this, LinearLayoutManager.VERTICAL,
                0, 0, Color.parseColor("#e6e6e6"), 20, 0);
        mRvCashGift.addItemDecoration(divider);
        mRvCashGift.setLayoutManager(layoutManager);
        adapter = new EntryAdapter();
        mRvCashGift.setAdapter(adapter);
        mRvCashGift.setEndView(new View(this));
        mRvCashGift.setFixedSize();
        mRvCashGift.setRefreshHandler(new SwipeRefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefresh() {
                loadEntries();
            }

            @Override
            public void onLoadMore(int page) {
                mRvCashGift.setLoadEnd();
            }
        });
    }

    /**
     * Always re-sorts with the current sortKey before rebuilding the section index, so the
     * positions in the index match the adapter order.
     */
    private void refreshList() {
        Collections.sort(entries, new CashGiftEntryComparator(sortKey));
        if (entries.size() > 0) {
            mImgNoDataState.setVisibility(View.GONE);
        } else {
            mImgNoDataState.setVisibility(View.VISIBLE);
            // The slider is hidden when the list is empty, but a non-empty list does not re-show
            // it. Only choosing name sort makes it visible.
            mSliderCashGift.setVisibility(View.GONE);
        }
        buildSectionIndex();
        if (mRvCashGift.getAdapter() != null) {
            mRvCashGift.getAdapter().notifyDataSetChanged();
        }
    }

    // maps the first pinyin letter of each giver name to its first position in the list
    private void buildSectionIndex() {
        // A head is recorded only when it differs from the previous entry's head, so in name order
        // each letter maps to the start of its run. Names A-n, B-ai, B-o and C-hen give A:0, B:1,
        // C:3. If a letter reappears after another letter, put overwrites it with the later
        // position.
        sectionIndexPositions.clear();
        String lastHead = "";
        for (ToolCashGiftEntry entry : entries) {
            // Entries with an empty giver name are skipped and do not break a run.
            if (StringUtils.isEmpty(entry.getGiverName())) {
                continue;
            }
            String pinyin = PinyinUtil.getPinyin(entry.getGiverName()).toUpperCase();
            String head = "";
            if (pinyin.length() > 0) {
                head = pinyin.substring(0, 1);
            }
            if (!lastHead.equals(head)) {
                sectionIndexPositions.put(head, entries.indexOf(entry));
                lastHead = head;
            }
        }
    }

    /**
     * Header views are bound through ButterKnife. The popup's three sort items register this
     * method directly in initSortPopup. The first four cases return early, and the sort cases fall
     * through to the re-sort block at the end.
     */
    @OnClick({R.id.txt_cash_gift_sort, R.id.img_add_cash_gift,
            R.id.icon_show_select_sort, R.id.txt_add_tip})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_cash_gift:
                CashGiftPostActivity.start(this, groupId);
                mAddTip.setVisibility(View.GONE);
                overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
                return;
            case R.id.txt_add_tip:
                ObjectAnimator.ofFloat(mAddTip,"alpha",1f,0f)
                        .setDuration(200)
                        .start();
                CashGiftPostActivity.start(this,groupId);
                overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
                return;
            case R.id.txt_cash_gift_sort:
            case R.id.icon_show_select_sort:
                // The tag bar height is added only when the bar is visible.
                int pxHeight = 0;
                if (mScrollViewTag.getVisibility() == View.VISIBLE) {
                    pxHeight = mScrollViewTag.getHeight();
                }
                // popup fills the screen below the header
                sortPopup.setHeight(pxHeight +
                        (getWindowManager().getDefaultDisplay().getHeight() - ViewUtils.getStatusBarHeight(this)
                        - mLayoutHead.getHeight()) - appBarOffset);
                sortPopup.showAsDropDown(mLayoutHeadBottom);
                mImgSortSelect.setImageResource(R.drawable.arrow_up_pink);
                return;
            case R.id.cash_gift_sort_time:
                clearSortIcons();
                sortTimeIcon.setBackground(getResources().getDrawable(R.drawable.check_pink));
                sortKey = SORT_TIME;
                mTextViewSort.setText("按最新");
                // The slider is visible only under name sort, because only then does the section
                // index follow alphabetical order.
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
        }
        // The adapter is always set in initViews, so this block runs after any sort choice. It
        // closes the popup and re-sorts entries in place, leaving the current tag filter intact.
        if (adapter != null) {
            sortPopup.dismiss();
            Collections.sort(entries, new CashGiftEntryComparator(sortKey));
            buildSectionIndex();
            mRvCashGift.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Removes every check mark so that exactly one is set again by the caller.
     */
    private void clearSortIcons() {
        sortNameIcon.setBackground(null);
        sortMoneyIcon.setBackground(null);
        sortTimeIcon.setBackground(null);
    }

    /**
     * Renders entries directly by position, with one row layout. The row count always equals
     * entries.size().
     */
    private class EntryAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(
                    R.layout.item_cash_gift, parent, false), viewType);
        }

        /**
         * The click listener captures the position at bind time and reads entries when the click
         * happens, so it opens whichever entry sits at that index then.
         */
        public void bindHolder(AdapterViewHolder holder, final int position) {
            LinearLayout itemView =
                    (LinearLayout) holder.getView(R.id.layout_item_cash_gift);

            TextView nameView =
                    (TextView) holder.getView(R.id.txt_cash_gift_name);
            nameView.setText(entries.get(position).getGiverName());

            TextView txtDescription =
                    (TextView) holder.getView(R.id.txt_cash_gift_description);
            txtDescription.setVisibility(StringUtils.isEmpty(
                    entries.get(position).getRemark()) ? View.GONE : View.VISIBLE);
            txtDescription.setText(entries.get(position).getRemark());

            TextView txtTag = (TextView) holder.getView(R.id.txt_cash_gift_tag);
            // A tag id of 0 hides the tag label. A non-zero id whose tag is missing from the cache
            // is hidden as well, in the branch below.
            txtTag.setVisibility(entries.get(position).getTagId() == 0 ?
                    View.GONE : View.VISIBLE);
            ToolCashGiftTag tag = CashGiftCache.getTag(entries.get(position).getTagId(), groupId);
            if (tag != null) {
                txtTag.setText(tag.getName());
            } else {
                txtTag.setVisibility(View.GONE);
            }
            TextView amountView =
                    (TextView) holder.getView(R.id.txt_cash_gift_amount);
            amountView.setText(formatAmount(entries.get(position).getAmount(), true));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CashGiftDetailActivity.start(CashGiftListActivity.this,
                            entries.get(position).getId(), groupId);
                }
            });

        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
