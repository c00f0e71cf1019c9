/*
 * Wraps a vertical RecyclerView in a pull-to-refresh layout and adds paging: the caller's adapter
 * is wrapped so that one extra footer row follows the data whenever there is any. Scrolling calls
 * checkLoadMore, which asks the RefreshHandler for the next page once the last row is visible; the
 * caller then answers with finishLoadMore or markLoadEnd, and answers a pull or refresh() with
 * finishRefresh. loadState, page and lastItemCount are shared between these calls and the wrapper
 * adapter, which picks the footer's look from loadState. setAdapter and setRefreshHandler are
 * needed before any refresh, scroll or finish call reaches them.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prireno.R;

public class SwipeRefreshRecyclerView extends SwipeRefreshLayout implements NestedScrollingChild, NestedScrollingParent,
        SwipeRefreshLayout.OnRefreshListener {

    protected LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    private ViewGroup emptyContainer;

    private RefreshHandler refreshHandler;

    private RecyclerAdapter wrapperAdapter;
    private RecyclerView.Adapter dataAdapter;

    private View emptyView;
    private View endView;
    private int footerLayoutRes;
    private int endLayoutRes;

    /**
     * Last page handed back successfully; it starts at 1, so the first onLoadMore request is for
     * page 2, and finishRefresh with scrollTop resets it to 1.
     */
    private int page = 1;
    /**
     * Wrapper item count (data plus footer) after the last finished refresh or page, used by
     * finishLoadMore to tell where the new rows begin.
     */
    private int lastItemCount = 0;

    /**
     * Gates paging: only wait lets checkLoadMore start a request, and loading, fail and end also
     * choose what the last row shows.
     */
    private LoadState loadState = LoadState.wait;

    public enum LoadState {
        wait, loading, fail, end
    }

    /**
     * The caller fetches data in these callbacks and reports back through finishRefresh,
     * finishLoadMore or markLoadEnd; loadState stays loading until then, so no second page request
     * starts.
     */
    public interface RefreshHandler<T> {

        /**
         * 请求刷新
         */
        void onRefreshRequested();

        /**
         * 请求加载更多
         *
         * @param page 默认从2开始
         */
        void onLoadMore(int page);
    }

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Keeps the caller's adapter as the data source and installs a fresh wrapper; wrapper
     * positions match the data adapter's for every row but the last.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        dataAdapter = adapter;
        wrapperAdapter = new RecyclerAdapter();
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * Returns the wrapper, not the adapter passed in, so its item count includes the footer row.
     */
    public RecyclerView.Adapter getAdapter() {
        return wrapperAdapter;
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }


    public void setEmptyView(int layoutRes) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutRes, emptyContainer, false));
    }

    /**
     * Only stored: the layout is inflated for each new footer holder, so a change affects only
     * holders created afterwards.
     */
    public void setFooterView(int layoutRes) {
        footerLayoutRes = layoutRes;
    }

    /**
     * Used only while endView is null; once a view is set or inflated, that view is reused.
     */
    public void setEndView(int layoutRes) {
        endLayoutRes = layoutRes;
    }

    public void setEndView(View view) {
        endView = view;
    }

    public View getEndView() {
        return endView;
    }

    /**
     * Replaces the current empty view and carries over its visibility, GONE if there was none, so
     * a swap neither shows nor hides it. A view that already has a parent becomes the empty view
     * without being added to the container.
     */
    public void setEmptyView(View view) {
        int visibility = View.GONE;
        if (emptyView != null) {
            visibility = emptyView.getVisibility();
            emptyContainer.removeView(emptyView);
        }
        if (view != null) {
            emptyView = view;
            if (view.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                emptyContainer.addView(emptyView, params);
            }
            emptyView.setVisibility(visibility);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    /**
     * The spinner is shown on a later frame through post, while onRefresh runs at once and calls
     * the handler synchronously.
     */
    public void refresh() {
        post(new Runnable() {

            @Override
            public void run() {
                setRefreshing(true);
            }
        });
        onRefresh();
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void smoothScrollTo(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Ends a refresh and returns to wait whatever the result. With scrollTop the whole list is
     * rebound, paging restarts at page 1, lastItemCount is re-based, and checkLoadMore may ask for
     * page 2 at once if the new data does not reach the bottom. Hiding the spinner and scrolling
     * to the top are posted, so they run after this call returns. The empty view shows only when
     * the wrapper has no rows, which happens exactly when the data adapter is empty.
     */
    public void finishRefresh(final boolean scrollTop) {
        loadState = LoadState.wait;

        if (scrollTop) {
            recyclerView.requestLayout();
            wrapperAdapter.notifyDataSetChanged();
            page = 1;
            lastItemCount = wrapperAdapter.getItemCount();
            checkLoadMore();
        }

        post(new Runnable() {

            @Override
            public void run() {
                setRefreshing(false);
                if (scrollTop) recyclerView.scrollToPosition(0);
            }
        });

        if (emptyView != null) {
            if (wrapperAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends a page request. On success the rows added since the last count are announced as an
     * insertion, page advances, and checkLoadMore may chain another request if the list still ends
     * in view. On failure only the last row is rebound, so the footer shows the retry text and
     * click handler.
     */
    public void finishLoadMore(boolean success) {
        if (success) {
            loadState = LoadState.wait;
            recyclerView.requestLayout();
            // New rows are inserted before the footer; for example lastItemCount 11 and 21 items
            // inserts 10 rows from 10.
            wrapperAdapter.notifyItemRangeInserted(Math.max(lastItemCount - 1, 0), wrapperAdapter.getItemCount() - lastItemCount);
            ++page;
            lastItemCount = wrapperAdapter.getItemCount();
            checkLoadMore();
        } else {
            loadState = LoadState.fail;
            recyclerView.requestLayout();
            wrapperAdapter.notifyItemChanged(wrapperAdapter.getItemCount() - 1);
        }
    }

    /**
     * Turns the last row into the end view, because getItemViewType now returns endViewType for
     * it. checkLoadMore makes no more requests until finishRefresh or finishLoadMore(true) sets
     * wait again.
     */
    public void markLoadEnd() {
        loadState = LoadState.end;
        recyclerView.requestLayout();
        wrapperAdapter.notifyItemChanged(wrapperAdapter.getItemCount() - 1);
    }

    /**
     * A null manager is ignored. Only LinearLayoutManager is accepted because checkLoadMore and
     * the scroll listener use its find*Position methods.
     */
    public void setLayoutManager(LinearLayoutManager manager) {
        if (manager == null) return;
        layoutManager = manager;
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Default footer and end layouts; setFooterView and setEndView can replace them before
        // those rows are created.
        footerLayoutRes = R.layout.refresh_foot;
        endLayoutRes = R.layout.refresh_end;

        // The RelativeLayout is the refresh layout's child and holds the RecyclerView plus the
        // empty view, which is added later and centred on top.
        emptyContainer = new RelativeLayout(getContext());
        addView(emptyContainer, flp);

        recyclerView = new RecyclerView(context);
        emptyContainer.addView(recyclerView, flp);

        // move this view's padding onto the inner RecyclerView
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        setPadding(0, 0, 0, 0);
        recyclerView.setPadding(left, top, right, bottom);

        setOnRefreshListener(this);

        // TypedValue.data starts at 0, so the style resource is 0 and colorAccent is looked up in
        // the theme alone. If the attribute is absent, the spinner colour falls back to 0.
        final TypedArray a = context.obtainStyledAttributes(new TypedValue().data,
                new int[]{R.attr.colorAccent});
        final int color = a.getColor(0, 0);
        a.recycle();

        setColorSchemeColors(color);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A change animation shows a row in two holders at once; the one end view can't be both
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.addOnScrollListener(new ScrollListener());
    }

    public void enableFixedSize() {
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Runs on a pull gesture and from refresh(); marking loading blocks checkLoadMore until
     * finishRefresh.
     */
    @Override
    public void onRefresh() {
        loadState = LoadState.loading;
        refreshHandler.onRefreshRequested();
    }

    /**
     * Rebinds the last row so the footer shows its progress bar, then asks for the next page; page
     * stays unchanged until finishLoadMore(true). The failed footer's retry click also comes here.
     */
    private void loadMore() {
        loadState = LoadState.loading;
        wrapperAdapter.notifyItemChanged(wrapperAdapter.getItemCount() - 1);
        refreshHandler.onLoadMore(page + 1);
    }

    /**
     * Starts a page request only when idle and the last row, which is the footer whenever there is
     * data, is at least partly visible. For example, 20 data rows make 21 items, and the request
     * fires once position 20 is on screen.
     */
    public void checkLoadMore() {
        if (loadState == LoadState.wait) {
            if (layoutManager.getItemCount() > 0) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                    loadMore();
                }
            }
        }
    }

    public void scrollToPositionSmooth(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * On every scroll, enables the pull gesture only when the list is empty or its first row is at
     * the top, so pulling down mid-list scrolls instead of refreshing; then it checks whether to
     * load more.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // findViewByPosition gives null when row 0 is not laid out, and then only the
            // completely-visible test can enable the pull.
            View v = layoutManager.findViewByPosition(0);
            if (layoutManager.getItemCount() == 0
                    || (v != null && v.getY() == 0)
                    || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }

            checkLoadMore();
        }
    }

    /**
     * 增加了loadMore功能
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The data adapter's own view types must avoid these two values, or its rows would be
         * built as footer or end rows.
         */
        private final int loadingViewType = 0x1001;
        private final int endViewType = 0x1002;

        /**
         * The last position is always the extra row: the end view once loading is over, otherwise
         * the footer. Other positions go to the data adapter.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                if (loadState == LoadState.end) {
                    return endViewType;
                }
                return loadingViewType;
            }
            return dataAdapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            switch (viewType) {
                case loadingViewType:
                    viewHolder = new FootViewHolder(layoutInflater.inflate(footerLayoutRes, parent, false));
                    break;
                case endViewType:
                    if (endView == null) {
                        endView = layoutInflater.inflate(endLayoutRes, parent, false);
                    }
                    viewHolder = new EndViewHolder(endView);
                    break;
                default:
                    viewHolder = dataAdapter.onCreateViewHolder(parent, viewType);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof FootViewHolder) {
                final FootViewHolder footViewHolder = (FootViewHolder) viewHolder;
                switch (loadState) {
                    case wait:
                        viewHolder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    case loading:
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        footViewHolder.progressBar.setVisibility(View.VISIBLE);
                        footViewHolder.textView.setVisibility(View.GONE);
                        footViewHolder.itemView.setOnClickListener(null);
                        break;
                    case fail:
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        footViewHolder.progressBar.setVisibility(View.GONE);
                        footViewHolder.textView.setVisibility(View.VISIBLE);
                        footViewHolder.textView.setText("加载失败，点击重新加载");
                        footViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadMore();
                            }
                        });
                        break;
                    case end:

                        break;
                }
            } else if (viewHolder instanceof EndViewHolder) {
            } else {
                dataAdapter.onBindViewHolder(viewHolder, position);
            }
        }

        @Override
        public int getItemCount() {
            int itemCount = dataAdapter.getItemCount();
            if (itemCount == 0) {
                itemCount = 0;
            } else {
                itemCount = itemCount + 1;
            }
            return itemCount;
        }

        @Override
        public long getItemId(int position) {
            if (position == getItemCount() - 1) {
                return -1;
            }
            return dataAdapter.getItemId(position);
        }

        /**
         * The footer layout must contain refresh_foot_pb and refresh_foot_text, because binding
         * calls setVisibility on both views.
         */
        private class FootViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            TextView textView;

            public FootViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.refresh_foot_pb);
                textView = (TextView) itemView.findViewById(R.id.refresh_foot_text);
            }
        }

        private class EndViewHolder extends RecyclerView.ViewHolder {

            public EndViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
