/*
 * Shows the wiki home page: a header with a banner carousel and a collapsible grid of categories,
 * followed by a list of featured entries and a footer. `loadData` fires three independent
 * requests. Each success stores its list and is counted; once all three have arrived, in any order,
 * `bindContent` runs if every list is non-empty, otherwise the error view is shown. `MainAdapter` reports zero
 * items until then. Any failure shows the error view, and the reload button runs all three
 * requests again.
 */
package com.selnoto.android.activity.wiki;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.LoopViewPager;
import com.selnoto.android.ui.WikiEntryTabView;
import com.selnoto.common.mini.domain.MiniWikiEntry;
import com.selnoto.common.mini.domain.MiniWikiHomeSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WikiMainActivity extends BaseActivity3 {

    private RecyclerView recyclerView;
    private MainAdapter adapter;
    private CircleProgressBar progressBar;
    private FrameLayout networkErrorView;

    /**
     * Header views are inflated once here and reused as the RecyclerView's single header holder.
     */
    private View headerView;
    private LoopViewPager bannerPager;
    private PagerDotView dotView;
    private TableLayout entriesTable;
    private TextView expandButton;

    /**
     * Filled by the three requests: categories for the grid, banner pages, and featured entries
     * for the list.
     */
    private List<MiniWikiEntry> entries;
    private List<MiniWikiHomeSetting> banners;
    private List<MiniWikiEntry> indexEntries;

    /**
     * Number of requests of the current attempt that have succeeded.
     */
    private int loadedCount;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WikiMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_main);
        initViews();
        loadData();
    }

    private void initViews() {
        entries = new ArrayList<>();
        banners = new ArrayList<>();
        indexEntries = new ArrayList<>();

        recyclerView = $(R.id.rv_wiki_main);
        progressBar = $(R.id.progress_bar);
        networkErrorView = $(R.id.view_network_error);

        // Inflated without a parent; the RecyclerView attaches it when the header holder is
        // created.
        headerView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.header_wiki_main, null);
        bannerPager = (LoopViewPager) headerView.findViewById(R.id.pager);
        dotView = (PagerDotView) headerView.findViewById(R.id.dot_view);
        entriesTable = (TableLayout) headerView.findViewById(R.id.tl_entries);
        expandButton = (TextView) headerView.findViewById(R.id.tv_expand);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LoadMoreListener(this));
        adapter = new MainAdapter();
        recyclerView.setAdapter(adapter);
    }

    // The content is bound once all three requests have delivered data
    private void loadData() {
        // The three callbacks share one pattern: each replaces its own list, then reports its
        // arrival so the content is bound once per attempt.
        loadedCount = 0;
        ApiClient.get("/wiki/entries", (Map) null, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
            @Override
            public void onError() {
                showError();
            }

            @Override
            public void onSuccess(List<MiniWikiEntry> list) {
                entries.clear();
                entries.addAll(list);
                // An empty response from any request shows the error view instead of the content.
                onListLoaded();
            }
        });

        ApiClient.get("/wiki/banner", (Map) null, new ListCallback<MiniWikiHomeSetting>(MiniWikiHomeSetting.class) {
            @Override
            public void onError() {
                showError();
            }

            @Override
            public void onSuccess(List<MiniWikiHomeSetting> list) {
                banners.clear();
                banners.addAll(list);
                onListLoaded();
            }
        });

        ApiClient.get("/wiki/index", (Map) null, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
            @Override
            public void onError() {
                showError();
            }

            @Override
            public void onSuccess(List<MiniWikiEntry> list) {
                indexEntries.clear();
                indexEntries.addAll(list);
                onListLoaded();
            }
        });

    }

    private void onListLoaded() {
        if (++loadedCount != 3) {
            return;
        }
        if (banners.size() > 0 && entries.size() > 0 && indexEntries.size() > 0) {
            bindContent();
        } else {
            showError();
        }
    }

    /**
     * Runs after all three lists are non-empty. It hides the progress bar, sets up the banners,
     * builds the category grid and inserts the header and featured rows into the list.
     */
    private void bindContent() {
        progressBar.setVisibility(View.GONE);
        bannerPager.setAdapter(new BannerPagerAdapter());
        dotView.setupWithViewpager(bannerPager);

        // Builds rows of three cells; e.g. 7 categories give rows starting at 0, 3 and 6, and the
        // last row holds one cell.
        for (int i = 0; i < entries.size(); i += 3) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < 3; j++) {
                if (i + j < entries.size()) {
                    final MiniWikiEntry entry = entries.get(i + j);
                    View view = getLayoutInflater().inflate(R.layout.item_wiki_main_entry, entriesTable, false);
                    WikiEntryTabView tabView = (WikiEntryTabView) view.findViewById(R.id.entry_tab);
                    tabView.setText(entry.getName());

                    // Each cell is 40dp high with 5dp top and bottom margins, i.e. 50dp per row,
                    // which the expand animation relies on.
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(1, DensityUtil.dp2px(40));
                    layoutParams.leftMargin = DensityUtil.dp2px(6.5f);
                    layoutParams.topMargin = DensityUtil.dp2px(5);
                    layoutParams.rightMargin = DensityUtil.dp2px(6.5f);
                    layoutParams.bottomMargin = DensityUtil.dp2px(5);
                    // Copied into a final local so the click listener gets this cell's index
                    // rather than the loop variables.
                    final int index = i + j;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast holds because `entries` is the ArrayList created in
                            // `initViews`; the map screen opens with this cell's category
                            // selected.
                            EntryMapActivity.start(WikiMainActivity.this, (ArrayList<MiniWikiEntry>) entries, index);
                            EventTracker.onEvent(WikiMainActivity.this, "百科首页-类目导航", "类目名称", entries.get(index).getName());
                        }
                    });

                    row.addView(view, layoutParams);
                }
            }
            entriesTable.addView(row, new TableLayout.LayoutParams());
        }

        // Matches `MainAdapter.getItemCount`, which now counts the header at 0 and the featured
        // entries at 1..size.
        adapter.notifyItemInserted(0);
        adapter.notifyItemRangeInserted(1, indexEntries.size());
    }

    /**
     * Builds one page per banner; pages are added to the container on creation, removed on
     * destruction, and matched to their views by identity.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MiniWikiHomeSetting setting = banners.get(position);
            View view = getLayoutInflater().inflate(R.layout.page_wiki_home_setting, container, false);
            NetworkDraweeView iv_banner = (NetworkDraweeView) view.findViewById(R.id.iv_banner);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_description = (TextView) view.findViewById(R.id.tv_description);

            iv_banner.setImage(setting.getImage());
            // Missing titles and descriptions are shown as empty text.
            tv_title.setText(setting.getTitle() == null ? "" : setting.getTitle());
            tv_description.setText(setting.getDescription() == null ? "" : setting.getDescription());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openWeb(WikiMainActivity.this, setting.getUrl());
                    // The tracked position is 1-based, so the first banner is reported as "1".
                    EventTracker.onEvent(WikiMainActivity.this, "百科首页-banner", "位置", "" + (position + 1));
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
    }

    /**
     * Rows are the header at 0, featured entries at 1..n and a footer at n+1, where n is
     * `indexEntries.size()`.
     */
    private class MainAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        private final int TYPE_HEADER = 1;
        private final int TYPE_ITEM = 2;
        private final int TYPE_FOOTER = 3;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // e.g. with 4 featured entries the footer is position 5.
            if (position == indexEntries.size() + 1) {
                return TYPE_FOOTER;
            }

            return TYPE_ITEM;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    // Always wraps the same pre-inflated `headerView`.
                    holder = AdapterViewHolder.create(headerView, viewType);
                    break;
                case TYPE_ITEM:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_wiki_main_selection, parent, false), viewType);
                    break;
                case TYPE_FOOTER:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.footer_list_load_finish, parent, false), viewType);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, int position) {
            if (holder.viewType == TYPE_ITEM) {
                // Offset by one for the header row.
                final MiniWikiEntry entry = indexEntries.get(position - 1);
                holder.findDraweeView(R.id.iv_item_image).setImage(entry.getHomeImage());
                holder.findTextView(R.id.tv_item_name).setText(entry.getName());
                holder.findTextView(R.id.tv_item_desc).setText(entry.getDescription());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentNavigator.openWebEntry(WikiMainActivity.this, entry.getId());
                        EventTracker.onEvent(WikiMainActivity.this, "百科首页-编辑精选");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Stays empty until all three lists have data; then e.g. 4 featured entries give 6
            // rows: header, 4 items and footer.
            if (banners.size() > 0 && entries.size() > 0 && indexEntries.size() > 0) {
                return indexEntries.size() + 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Called by any failing request; hides the spinner and shows the error view with its reload
     * button.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles clicks on the reload button and the grid's expand button, chosen by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // Restores the loading state, then repeats all three requests.
                networkErrorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData();
                break;

            case R.id.tv_expand:
                // The button's selected state chooses the branch: selected collapses the grid,
                // otherwise it expands.
                if (expandButton.isSelected()) {
                    // Animates from the current height down to 110dp, the same value the expand
                    // formula gives for two rows (2 × 50 + 10).
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(entriesTable.getHeight(), DensityUtil.dp2px(110));
                    valueAnimator.setDuration(350);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedHeight = (Integer) animation.getAnimatedValue();
                            // Writes the animated value into the layout params and requests layout
                            // on every frame so the table resizes smoothly.
                            entriesTable.getLayoutParams().height = animatedHeight;
                            entriesTable.requestLayout();
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After collapsing, scrolls the list back to the header.
                            recyclerView.smoothScrollToPosition(0);
                        }
                    });
                    valueAnimator.start();

                    ViewUtils.unhighlight(expandButton);
                    expandButton.setText("展开所有类目");
                } else {
                    // Rounds the row count up; e.g. 7 categories give 3 rows.
                    int row = entries.size() % 3 == 0 ? entries.size() / 3 : entries.size() / 3 + 1;
                    // Target height is 50dp per row plus 10dp; e.g. 3 rows expand to 160dp.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(entriesTable.getHeight(), DensityUtil.dp2px(row * 50 + 10));
                    valueAnimator.setDuration(350);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedHeight = (Integer) animation.getAnimatedValue();
                            entriesTable.getLayoutParams().height = animatedHeight;
                            entriesTable.requestLayout();
                        }
                    });
                    valueAnimator.start();

                    ViewUtils.highlight(expandButton);
                    expandButton.setText("收起所有类目");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search item handled in `onOptionsItemSelected`.
        getMenuInflater().inflate(R.menu.wiki_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Opens search and records the event; other items fall through to the default
                // handling.
                WikiSearchActivity.start(this);
                EventTracker.onEvent(this, "百科首页-搜索");
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
