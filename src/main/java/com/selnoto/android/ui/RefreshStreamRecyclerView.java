/*
 * Wraps a RecyclerView in a pull-to-refresh layout and adds a paged "load more" footer under the
 * caller's adapter. The caller's adapter is wrapped by FooterAdapter, which adds one footer row
 * whenever there is data, and the footer's look follows loadState. A swipe or refresh() calls the
 * handler's onRefresh, and the handler answers with finishRefresh. Scrolling near the end calls
 * loadMore, which asks the handler for the next page, and the handler answers with finishLoadMore
 * or markLoadEnd. setLayoutManager and setAdapter must come before any scroll or finish call,
 * because layoutManager and footerAdapter are used without null checks.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.component.StreamLayoutManager;

public class RefreshStreamRecyclerView extends SwipeRefreshLayout implements NestedScrollingChild, NestedScrollingParent,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in init and placed inside container, not directly in the refresh layout.
     */
    public RecyclerView recyclerView;

    /**
     * Set only through setLayoutManager; the scroll listener and checkLoadMore dereference it
     * directly.
     */
    protected StreamLayoutManager layoutManager;

    /**
     * RelativeLayout that holds the RecyclerView plus the empty view, which is centered over it.
     */
    private ViewGroup container;

    /**
     * Rebuilt on every setAdapter call. All notify calls go through it, because its positions
     * include the footer.
     */
    private FooterAdapter footerAdapter;

    private RecyclerView.Adapter dataAdapter;

    /**
     * onRefresh and loadMore call this without a null check, so it must be set before the first
     * refresh or scroll.
     */
    private RefreshHandler refreshHandler;

    private View emptyView;

    /**
     * Last page loaded: finishRefresh(true) resets it to 1 and each successful load more adds one,
     * so loadMore asks for page + 1.
     */
    private int page = 1;

    /**
     * Adapter item count, footer included, after the last finished load; used to place the
     * inserted range.
     */
    private int loadedCount = 0;

    /**
     * Only wait lets checkLoadMore start a load. loading is set by onRefresh and loadMore, fail
     * and end by the finish calls, and the footer is drawn from this value.
     */
    private LoadState loadState = LoadState.wait;

    public RefreshStreamRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshStreamRecyclerView(Context context, AttributeSet attrs) {
        // init runs after super, so padding read from XML is already set and can be moved onto the
        // RecyclerView.
        super(context, attrs);

        init(context, attrs);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The given adapter is kept behind the wrapper; getAdapter returns the wrapper, whose
        // count is one higher while data exists.
        this.dataAdapter = adapter;
        footerAdapter = new FooterAdapter();
        recyclerView.setAdapter(footerAdapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return footerAdapter;
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public void setEmptyView(int resId) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(resId, container, false));
    }

    /**
     * A replaced empty view passes its visibility on to the new one, and a first empty view starts
     * GONE. A view that already has a parent is not added to container.
     */
    public void setEmptyView(View emptyView) {
        int visibility = View.GONE;

        if (this.emptyView != null) {
            visibility = this.emptyView.getVisibility();
            container.removeView(this.emptyView);
        }

        if (emptyView != null) {
            this.emptyView = emptyView;
            if (emptyView.getParent() == null) {
                RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                backParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                container.addView(this.emptyView, backParams);
            }
            this.emptyView.setVisibility(visibility);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void refresh() {
        // The spinner is posted so it shows after the current pass, but onRefresh runs at once, so
        // the handler may be called before the spinner is visible.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
        onRefresh();
    }

    public void finishRefresh(final boolean reload) {
        // Set back to wait even when reload is false, so load more can resume after a refresh
        // without new data.
        loadState = LoadState.wait;

        if (reload) {
            recyclerView.requestLayout();
            footerAdapter.notifyDataSetChanged();

            page = 1;
            // For example, 20 data rows give a count of 21; checkLoadMore then chains a page load
            // at once if the rows do not fill the screen.
            loadedCount = footerAdapter.getItemCount();

            checkLoadMore();
        }

        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                if (reload) {
                    // Posted together with hiding the spinner, so the jump to the top happens
                    // after the notify pass.
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        if (emptyView != null) {
            // The wrapper count is 0 only when the data adapter is empty, so this shows the empty
            // view exactly when there is no data.
            if (footerAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void finishLoadMore(boolean success) {
        if (success) {
            loadState = LoadState.wait;
            recyclerView.requestLayout();

            // Inserts the new rows at the old footer slot, then redraws the footer in its new
            // place.
            footerAdapter.notifyItemRangeInserted(loadedCount - 1, footerAdapter.getItemCount() - loadedCount);
            // Example: 10 rows plus footer gave loadedCount 11; after 5 new rows the count is 16,
            // so positions 10 to 14 are inserted and the footer at 15 is rebound.
            footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);

            page++;
            loadedCount = footerAdapter.getItemCount();

            checkLoadMore();
        } else {
            // fail stops checkLoadMore from loading again; only a tap on the footer retries, and
            // it asks for the same page because page was not incremented.
            loadState = LoadState.fail;
            recyclerView.requestLayout();

            footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
        }
    }

    public void markLoadEnd() {
        // end blocks automatic loads until finishRefresh sets the state back to wait.
        loadState = LoadState.end;
        recyclerView.requestLayout();

        footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
    }

    public void setLayoutManager(StreamLayoutManager layoutManager) {
        if (layoutManager != null) {
            // A null manager is ignored. The ratio provider gives the footer its own ratio and
            // asks the handler for data rows.
            layoutManager.setItemRatioProvider(new LayoutCallback());
            this.layoutManager = layoutManager;
            this.recyclerView.setLayoutManager(layoutManager);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void init(Context context, AttributeSet attrs) {
        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(getContext());
        addView(container, match);

        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        container.addView(recyclerView, match);

        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int start = getPaddingLeft();
        int end = getPaddingRight();
        // Padding moves from the refresh layout to the RecyclerView; with clipToPadding off, rows
        // scroll through the padded area.
        setPadding(0, 0, 0, 0);

        recyclerView.setPadding(start, top, end, bottom);

        setOnRefreshListener(this);

        TypedValue typedValue = new TypedValue();
        TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // The spinner takes the accent color, or 0 if the attribute gives none.
        int primaryColor = arr.getColor(0, 0);
        arr.recycle();
        setColorSchemeColors(primaryColor);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This listener both switches pull-to-refresh on and off and starts load more.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
    }

    @Override
    public void onRefresh() {
        // Marking loading keeps checkLoadMore from starting a page load while a refresh is
        // running.
        loadState = LoadState.loading;
        refreshHandler.onRefresh();
    }

    /**
     * Also supplies item ratios to the layout manager; onLoadMore receives the number of the page
     * to fetch.
     */
    public interface RefreshHandler<T> extends StreamLayoutManager.ItemRatioProvider {
        public void onRefresh();

        public void onLoadMore(int page);
    }

    private class LayoutCallback implements StreamLayoutManager.ItemRatioProvider {

        @Override
        public float getItemRatio(int position) {
            // 0 for every position while there is no handler, -1 for the footer (last wrapper
            // position), otherwise the handler's ratio.
            if (refreshHandler == null) {
                return 0;
            } else if (position == footerAdapter.getItemCount() - 1) {
                return -1;
            } else {
                return refreshHandler.getItemRatio(position);
            }
        }

    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View firstVisibleItemView = layoutManager.findViewByPosition(0);
            // Pull-to-refresh is turned off when there are items, row 0 is not laid out or not at
            // y 0, and the scroll offset is positive. Otherwise it is turned on.
            if (layoutManager.getItemCount() != 0 && (firstVisibleItemView == null || firstVisibleItemView.getY() != 0)
                    && layoutManager.getScrollOffset() > 0) {
                // 列表没有滚动到顶部
                setEnabled(false);
            } else {
                // 列表滚动到顶部
                setEnabled(true);
            }

            checkLoadMore();
        }
    }

    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Data adapter view types must differ from this value, or their rows would get footer
         * holders.
         */
        private final int footerViewType = 0x1001;

        @Override
        public int getItemViewType(int position) {
            // With no data the count is 0, so no position is treated as the footer.
            if (position == getItemCount() - 1) { // footer
                return footerViewType;
            } else {
                return dataAdapter.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case footerViewType:
                    holder = new FooterViewHolder(inflater.inflate(R.layout.refresh_foot, parent, false));
                    break;
                default:
                    holder = dataAdapter.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer is recognised by its holder class, not by its position.
            if (holder instanceof FooterViewHolder) {
                switch (loadState) {
                    case wait:
                        // INVISIBLE keeps the footer's space while it is idle.
                        holder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    case loading:
                        holder.itemView.setVisibility(View.VISIBLE);
                        ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        ((FooterViewHolder) holder).textView.setText("正在加载");

                        ((FooterViewHolder) holder).itemView.setOnClickListener(null);
                        break;
                    case fail:
                        holder.itemView.setVisibility(View.VISIBLE);
                        ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                        ((FooterViewHolder) holder).textView.setText("加载失败，点击重新加载");

                        ((FooterViewHolder) holder).itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry marks loading, rebinds the footer and asks for page +
                                // 1 again.
                                loadMore();
                            }
                        });
                        break;
                    case end:
                        holder.itemView.setVisibility(View.VISIBLE);
                        ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                        ((FooterViewHolder) holder).textView.setText("已全部加载完成");

                        ((FooterViewHolder) holder).itemView.setOnClickListener(null);
                        break;
                }
            } else {
                dataAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            int count = dataAdapter.getItemCount();
            // 列表有数据时，才显示底部的加载指示View
            if (count == 0) {
                // 当没有数据时候，不显示底部的加载栏
                count = 0;
            } else {
                // For example, 10 data rows give 11 and 0 rows give 0, so the footer only exists
                // alongside data.
                count++;
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            if (position == getItemCount() - 1) {
                // The footer gets the fixed id -1; data rows keep their own ids.
                return -1;
            } else {
                return dataAdapter.getItemId(position);
            }
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {

            ProgressBar progressBar;
            TextView textView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.refresh_foot_pb);
                textView = (TextView) itemView.findViewById(R.id.refresh_foot_text);
            }
        }
    }

    private void loadMore() {
        loadState = LoadState.loading;
        // The footer is rebound to show the spinner before the handler is called.
        footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);

        refreshHandler.onLoadMore(page + 1);
    }

    public void checkLoadMore() {
        // Loads when idle, items exist, and less than 50 dp of content is left below the viewport.
        // For example, content 2000, offset 1200 and height 760 leave 40 px.
        if (loadState == LoadState.wait && layoutManager.getItemCount() > 0
                && layoutManager.getContentHeight() - (layoutManager.getScrollOffset() + layoutManager.getHeight())
                <= DensityUtil.dpToPx(50.0F)) {
            loadMore();
        }
    }

    /**
     * Footer and load-more states; the meaning of each is shown where it is set.
     */
    public enum LoadState {
        wait, loading, fail, end
    }

}
