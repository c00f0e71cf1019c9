/*
 * Shows the wiki home screen. loadData fires three independent requests whose results arrive over
 * EventBus at the three @Subscribe handlers on the main thread, each filling one of the lists
 * entries, banners or entryList. Only when all three lists are non-empty does showContent run: it
 * fills the shared header view with the banner pager and a three-column grid of entry tabs, then
 * tells MainAdapter about the header and one row per entryList item. Any failed, null or empty result
 * shows the network-error panel instead, whose reload button restarts all three requests. The
 * expand button animates the entry table between a fixed collapsed height and a height computed
 * from the row count.
 */
package com.selnoto.android.ui.wiki;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.AspectRatioImageView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LoopViewPager;
import com.selnoto.android.ui.WikiEntryTabView;
import com.selnoto.common.mini.domain.MiniWikiEntry;
import com.selnoto.common.mini.domain.MiniWikiHomeSetting;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WikiMainActivity extends ToolbarActivity {

    /**
     * Filled by onWikiEntriesEvent; each item becomes one tab in the entry grid. It is always the
     * ArrayList created in initViews, so the cast when passing it to EntryMapActivity holds.
     */
    private List<MiniWikiEntry> entries;
    /**
     * Banner settings from onWikBannerEvent; BannerPagerAdapter makes one page per item.
     */
    private List<MiniWikiHomeSetting> banners;
    /**
     * Rows shown below the header; MainAdapter maps list position p to entryList.get(p - 1).
     */
    private List<MiniWikiEntry> entryList;
    private MainAdapter adapter;

    @BindView(R.id.view_network_error)
    FrameLayout mFlNetworkError;
    @BindView(R.id.rv_wiki_main)
    RecyclerView mRvWikiMain;
    @BindView(R.id.progress_bar)
    CircleProgressBar mProgressBar;

    /**
     * Inflated once and reused as the RecyclerView's header item, so the pager, dots, table and
     * expand button found in it are the views that appear at position 0.
     */
    private View headerView;

    LoopViewPager viewPager;
    PagerDotView dotView;
    TableLayout entryTable;
    TextView expandButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WikiMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_main);

        // Registering before loadData gives the posted results a subscriber; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Must precede initViews, which uses mRvWikiMain.
        ButterKnife.bind(this);

        initViews();
        loadData();
    }

    private void initViews() {
        // The lists must exist before any event handler or adapter method reads them; while any is
        // empty getItemCount returns 0, so the list starts blank.
        entries = new ArrayList<>();
        banners = new ArrayList<>();
        entryList = new ArrayList<>();

        // Inflated with no parent; the header gets layout params only when the RecyclerView
        // attaches it.
        headerView = LayoutInflater.from(mRvWikiMain.getContext()).inflate(R.layout.header_wiki_main, null);
        viewPager = (LoopViewPager) headerView.findViewById(R.id.pager);
        dotView = (PagerDotView) headerView.findViewById(R.id.dot_view);
        entryTable = (TableLayout) headerView.findViewById(R.id.tl_entries);
        expandButton = (TextView) headerView.findViewById(R.id.tv_expand);

        mRvWikiMain.setLayoutManager(new LinearLayoutManager(this));
        mRvWikiMain.addItemDecoration(new RowDividerDecoration(this));

        adapter = new MainAdapter();
        mRvWikiMain.setAdapter(adapter);
    }

    private void loadData() {
        // The requests may answer in any order; each handler checks the other two lists, so
        // showContent runs only once the last needed result has arrived. Lists of an earlier
        // attempt are dropped first, so a reload shows the content once.
        entries.clear();
        banners.clear();
        entryList.clear();
        ApiRequests.loadWikiEntries();
        ApiRequests.loadWikiHomeSettings();
        ApiRequests.loadWikiFeaturedEntries();
    }

    /**
     * Builds the entry grid in rows of three: for 7 entries i takes 0, 3 and 6, giving rows of 3,
     * 3 and 1 tabs, the last row simply having fewer cells.
     */
    private void showContent() {
        mProgressBar.setVisibility(View.GONE);
        viewPager.setAdapter(new BannerPagerAdapter());
        dotView.setupWithViewpager(viewPager);
        entryTable.removeAllViews();

        for (int i = 0; i < entries.size(); i += 3) {
            TableRow row = new TableRow(WikiMainActivity.this);
            for (int j = 0; j < 3; j++) {
                final int wantIndex = i + j;
                if (wantIndex < entries.size()) {
                    MiniWikiEntry entry = entries.get(wantIndex);
                    View view = getLayoutInflater().inflate(R.layout.item_wiki_main_entry, entryTable, false);
                    WikiEntryTabView tabView = (WikiEntryTabView) view.findViewById(R.id.entry_tab);
                    tabView.setText(entry.getName());
                    // Each tab is 40 dp tall, and with the 5 dp top and bottom margins a row takes
                    // 50 dp, the figure the expand animation uses per row.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(1, DensityUtil.dpToPxGlobal(40));
                    params.leftMargin = DensityUtil.dpToPxGlobal(6.5f);
                    params.topMargin = DensityUtil.dpToPxGlobal(5);
                    params.rightMargin = DensityUtil.dpToPxGlobal(6.5f);
                    params.bottomMargin = DensityUtil.dpToPxGlobal(5);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // wantIndex is a fresh final per tab, so each listener opens the map
                            // at its own entry.
                            EntryMapActivity.start(WikiMainActivity.this, (ArrayList<MiniWikiEntry>) entries, wantIndex);
                        }
                    });
                    row.addView(view, params);
                }
            }
            entryTable.addView(row, new TableLayout.LayoutParams());
        }
        // Refreshes the header at position 0, the entryList rows starting at position 1 and the
        // footer after them, matching getItemViewType's layout.
        adapter.notifyDataSetChanged();
    }

    private void showNetworkError() {
        mProgressBar.setVisibility(View.GONE);
        mFlNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on view id for the reload and expand buttons.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                // Hides the error panel and shows the progress bar again before re-sending all
                // three requests.
                mFlNetworkError.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadData();
                break;
            case R.id.tv_expand: {
                // The button's selected state records that the table is expanded, so this branch
                // collapses it.
                if (expandButton.isSelected()) {
                    // Animates over 350 ms from the current height down to a fixed 110 dp, writing
                    // each frame's value into the table's layout params and requesting layout so
                    // the change shows.
                    ValueAnimator animator = ValueAnimator.ofInt(entryTable.getHeight(), DensityUtil.dpToPxGlobal(110))
                            .setDuration(350);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int height = (int) animation.getAnimatedValue();
                            entryTable.getLayoutParams().height = height;
                            entryTable.requestLayout();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Once collapsed, scrolls the list back to the header.
                            mRvWikiMain.smoothScrollToPosition(0);
                        }
                    });
                    animator.start();
                    ViewUtils.deselectRecursively(expandButton);
                    expandButton.setText("展开所有类目");
                } else {
                    // Ceiling of entries / 3: 7 entries give 2 + 1 = 3 rows, 6 give exactly 2.
                    int rows = entries.size() % 3 == 0 ? entries.size() / 3 : entries.size() / 3 + 1;
                    // Target is 50 dp per row plus 10 dp, so 3 rows give 160 dp.
                    ValueAnimator animator = ValueAnimator.ofInt(entryTable.getHeight(), DensityUtil.dpToPxGlobal(rows * 50 + 10))
                            .setDuration(350);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int height = (int) animation.getAnimatedValue();
                            entryTable.getLayoutParams().height = height;
                            entryTable.requestLayout();
                        }
                    });
                    animator.start();
                    // Marks the expanded state that the next click checks.
                    ViewUtils.selectRecursively(expandButton);
                    expandButton.setText("收起所有类目");
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wiki_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens search, but still passes the item to the superclass and returns its result.
        if (item.getItemId() == R.id.search) {
            WikiSearchActivity.start(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWikiEntriesEvent(ResultTypes.WikiEntryPageResult result) {
        if (result.isSuccess() && result.entries != null && !result.entries.isEmpty()) {
            entries.clear();
            entries.addAll(result.entries);
            if (banners.size() > 0 && entryList.size() > 0) {
                showContent();
            }
        } else {
            showNetworkError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWikBannerEvent(ResultTypes.WikiHomeSettingListResult result) {
        if (result.isSuccess() && result.settings != null && !result.settings.isEmpty()) {
            banners.clear();
            banners.addAll(result.settings);
            if (entries.size() > 0 && entryList.size() > 0) {
                showContent();
            }
        } else {
            showNetworkError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWikEntryListEvent(ResultTypes.WikiEntryListResult result) {
        if (result.isSuccess() && result.entries != null && !result.entries.isEmpty()) {
            entryList.clear();
            entryList.addAll(result.entries);
            if (banners.size() > 0 && entries.size() > 0) {
                showContent();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, EventBus no longer delivers results to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lays out the shared header, then one row per entryList item, then a footer: positions 0, 1
     * to n, and n + 1.
     */
    private class MainAdapter extends RecyclerView.Adapter {

        private final int headerType = 1;
        private final int itemType = 2;
        private final int footerType = 3;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Uses the same three-list condition that triggers showContent; 5 entryList items give
            // 7 positions, counting header and footer.
            if (banners.size() > 0 && entries.size() > 0 && entryList.size() > 0) {
                return entryList.size() + 2;
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headerType;
            } else if (position == entryList.size() + 1) {
                return footerType;
            }
            return itemType;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headerType:
                    // Reuses the single headerView instead of inflating a new header.
                    return ItemViewHolder.from(headerView, viewType);
                case itemType:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_wiki_main_selection, parent, false), viewType);
                case footerType:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.footer_list_load_finish, parent, false), viewType);
            }
            // Reached only for an unknown view type.
            return null;
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Only item rows are bound here; the header is filled in showContent and the footer
            // layout is used as inflated.
            switch (holder.position) {
                case itemType:
                    // Minus one skips the header at position 0.
                    final MiniWikiEntry entry = entryList.get(position - 1);
                    // Loads the entry's home image cropped to 160 by 160 with a cross-fade into
                    // the row's image view.
                    GlideApp.with(WikiMainActivity.this).load(ImageUtil.cropToSize(entry.getHomeImage(), 160, 160)).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.image_hold).into(holder.getImageView(R.id.iv_item_image));
                    holder.getTextView(R.id.tv_item_name).setText(entry.getName());
                    holder.getTextView(R.id.tv_item_desc).setText(entry.getDescription());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentNavigator.openWebEntry((Context) WikiMainActivity.this, entry.getId());
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Pages one view per banner; getCount follows the banners list.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MiniWikiHomeSetting setting = banners.get(position);
            View view = getLayoutInflater().inflate(R.layout.page_wiki_home_setting, container, false);
            AspectRatioImageView bannerImage = (AspectRatioImageView) view.findViewById(R.id.iv_banner);
            GlideApp.with(WikiMainActivity.this).load(setting.getImage()).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.image_hold).into(bannerImage);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            TextView descriptionView = (TextView) view.findViewById(R.id.tv_description);
            // A null title or description is shown as empty text.
            titleView.setText(setting.getTitle() == null ? "" : setting.getTitle());
            descriptionView.setText(setting.getDescription() == null ? "" : setting.getDescription());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openWeb(WikiMainActivity.this, setting.getUrl());
                }
            });
            // A PagerAdapter must add the page to the container itself; the returned view is the
            // key isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
