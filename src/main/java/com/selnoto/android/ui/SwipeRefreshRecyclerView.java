/*
 * Pull-to-refresh list with paged loading: a SwipeRefreshLayout holding a RelativeLayout with a
 * RecyclerView and an optional centered empty view. The caller's adapter is wrapped by
 * FooterAdapter, which appends one last row showing the load state. Pulling, or startRefresh, sets
 * the state to loading and calls RefreshHandler.onRefreshRequested; the caller answers with
 * finishRefresh. Each scroll runs checkLoadMore, which asks onLoadMore for page + 1 when the state
 * is wait and the last row is visible; the caller answers with finishLoad or setLoadEnd.
 * setAdapter and setRefreshHandler must come first, as both fields are used without null checks.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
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

public class SwipeRefreshRecyclerView extends SwipeRefreshLayout
        implements NestedScrollingChild, NestedScrollingParent, SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Sole child of this layout; it holds the RecyclerView and the empty view so the empty view
     * can be centered over the list.
     */
    private ViewGroup container;

    private RefreshHandler refreshHandler;
    private FooterAdapter footerAdapter;
    private RecyclerView.Adapter wrappedAdapter;
    private int footerLayoutRes;
    private int endLayoutRes;
    private View emptyView;
    private View endView;

    /**
     * Last page loaded: loadMore asks for page + 1, a successful finishLoad increments it and
     * finishRefresh(true) resets it to 1.
     */
    private int page = 1;
    /**
     * FooterAdapter item count after the last refresh or load, footer row included.
     */
    private int lastItemCount = 0;
    /**
     * Drives the footer row: wait hides it, loading shows the spinner, fail shows a retry message,
     * end swaps in the end view. Only wait lets checkLoadMore start a load.
     */
    private LoadState loadState = LoadState.wait;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Each call wraps the adapter in a new FooterAdapter, so RecyclerView sees one extra footer
     * row whenever the wrapped adapter has items.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        footerAdapter = new FooterAdapter();
        recyclerView.setAdapter(footerAdapter);
    }

    /**
     * Returns the wrapper, so its counts and positions include the footer row.
     */
    public RecyclerView.Adapter getAdapter() {
        return footerAdapter;
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    /**
     * Inflated with the container as parent for its layout params only; the View overload then
     * adds it.
     */
    public void setEmptyView(@LayoutRes int viewLayout) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(viewLayout, container, false));
    }

    /**
     * Used for footer holders created afterwards.
     */
    public void setFooterView(@LayoutRes int footerLayout) {
        this.footerLayoutRes = footerLayout;
    }

    /**
     * Only inflated when no end view exists yet.
     */
    public void setEndView(@LayoutRes int endLayout) {
        this.endLayoutRes = endLayout;
    }

    public void setEndView(View view) {
        this.endView = view;
    }

    public View getEndView() {
        return endView;
    }

    /**
     * The new view takes the old one's visibility, or GONE when there was none. A view that
     * already has a parent is not added to the container.
     */
    public void setEmptyView(View emptyView) {
        int visibility = View.GONE;
        if (this.emptyView != null) {
            visibility = this.emptyView.getVisibility();
            container.removeView(this.emptyView);
        }

        if (emptyView != null) {
            this.emptyView = emptyView;
            if (this.emptyView.getParent() == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                container.addView(this.emptyView, lp);
            }
            this.emptyView.setVisibility(visibility);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    /**
     * onRefresh runs right away on the calling thread, while the spinner is shown later through
     * the posted runnable.
     */
    public void startRefresh() {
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

    /**
     * The argument is used as an adapter position.
     */
    public void smoothScrollTo(int dy) {
        recyclerView.smoothScrollToPosition(dy);
    }

    /**
     * With scrollTop true the whole list is rebound, paging restarts at 1 and checkLoadMore may
     * request page 2 at once if the last row is already visible. With false only the state and the
     * spinner are reset.
     */
    public void finishRefresh(final boolean scrollTop) {
        loadState = LoadState.wait;
        // draw ui again
        if (scrollTop) {
            recyclerView.requestLayout();
            footerAdapter.notifyDataSetChanged();
            page = 1;
            // lastItemCount counts the footer row. finishLoad inserts the next page at the old
            // footer position, one before it.
            lastItemCount = footerAdapter.getItemCount();
            checkLoadMore();
        }
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                if (scrollTop) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
        // check empty view
        if (emptyView != null) {
            // The wrapper reports 0 exactly when the wrapped adapter is empty, so the empty view
            // shows only then.
            if (footerAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On failure the footer row is rebound, and with state fail it shows the retry message that
     * calls loadMore on click.
     */
    public void finishLoad(boolean succeed) {
        if (succeed) {
            loadState = LoadState.wait;
            recyclerView.requestLayout();

            // New rows are inserted before the footer. Example:
            // lastItemCount 11 and a new count of 21 inserts 10 items starting at 10.
            footerAdapter.notifyItemRangeInserted(Math.max(lastItemCount - 1, 0), footerAdapter.getItemCount() - lastItemCount);
            // page advances only on success, so a retry asks for the same page again.
            ++page;
            lastItemCount = footerAdapter.getItemCount();

            checkLoadMore();
        } else {
            loadState = LoadState.fail;
            recyclerView.requestLayout();
            footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
        }
    }

    public void setLoadEnd() {
        loadState = LoadState.end;
        recyclerView.requestLayout();
        // A payload lets the item animator reuse the holder, so the shared end view is not
        // wrapped by a second holder.
        footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1, loadState);
    }

    /**
     * A null layout manager is ignored; a LinearLayoutManager is needed because checkLoadMore and
     * the scroll listener call its find methods.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        if (layoutManager != null) {
            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Padding set on this view is moved onto the RecyclerView and cleared here, so the list
     * content is inset while the container fills the whole view. The spinner color is the theme's
     * colorAccent, 0 when it is not resolved.
     */
    private void init(Context context, AttributeSet attrs) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        footerLayoutRes = R.layout.refresh_foot;
        endLayoutRes = R.layout.refresh_end;

        container = new RelativeLayout(getContext());
        addView(container, lp);

        // setup RecyclerView
        recyclerView = new RecyclerView(context);
        container.addView(recyclerView, lp);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        setPadding(0, 0, 0, 0);
        recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        setOnRefreshListener(this);
        TypedValue primaryColorValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(primaryColorValue.data, new int[]{
                R.attr.colorAccent
        });
        int primaryColor = a.getColor(0, 0);
        a.recycle();
        setColorSchemeColors(primaryColor);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RefreshEnableScrollListener());
    }

    public void setFixedSize() {
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onRefresh() {
        // Setting loading keeps checkLoadMore from starting a page load while the refresh runs.
        loadState = LoadState.loading;
        refreshHandler.onRefreshRequested();
    }

    /**
     * Rebinds the footer to its spinner before asking for the next page; also the retry action of
     * a failed footer.
     */
    private void loadMore() {
        loadState = LoadState.loading;
        footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
        refreshHandler.onLoadMore(page + 1);
    }

    /**
     * Example: 10 data rows plus the footer give 11 items, so a load starts when position 10 is
     * the last visible and the state is wait. An empty list has 0 items and never loads.
     */
    public void checkLoadMore() {
        if (loadState == LoadState.wait
                && layoutManager.getItemCount() > 0
                && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            loadMore();
        }
    }

    public void smoothScrollToIndex(int index) {
        recyclerView.smoothScrollToPosition(index);
    }

    public enum LoadState {
        wait,
        loading,
        fail,
        end,
    }

    /**
     * Pull-to-refresh is enabled only when the list is empty or its first row is at the top, by
     * either check: row 0's view at y 0 or row 0 fully visible. Every scroll also runs
     * checkLoadMore.
     */
    private class RefreshEnableScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View view = layoutManager.findViewByPosition(0);
            if (layoutManager.getItemCount() == 0 || (view != null && view.getY() == 0) || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
            checkLoadMore();
        }
    }

    /**
     * onLoadMore receives the page number to fetch, always page + 1.
     */
    public interface RefreshHandler<T> {
        public void onRefreshRequested();

        public void onLoadMore(int page);
    }

    /**
     * Appends one footer row after the wrapped adapter's items, only when there is at least one;
     * other positions and view types are passed through to the wrapped adapter unchanged.
     */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The wrapped adapter must not use these view types, or its holders would be created as
         * footer or end holders.
         */
        private final int TYPE_FOOTER = 0x1001;
        private final int TYPE_END = 0x1002;

        @Override
        public int getItemViewType(int position) {
            // The last row becomes the end type once loadState is end, so the shared end view
            // replaces the footer.
            if (position == getItemCount() - 1) {
                return loadState == LoadState.end ? TYPE_END : TYPE_FOOTER;
            } else {
                return wrappedAdapter.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            RecyclerView.ViewHolder holder;

            switch (viewType) {
                case TYPE_FOOTER:
                    View rootView = inflater.inflate(footerLayoutRes, parent, false);
                    holder = new FooterViewHolder(rootView);
                    break;
                case TYPE_END:
                    // One end view is kept and wrapped by each end holder.
                    if (endView == null) {
                        endView = inflater.inflate(endLayoutRes, parent, false);
                    }
                    holder = new EndViewHolder(endView);
                    break;
                default:
                    holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                switch (loadState) {
                    // INVISIBLE rather than GONE keeps the footer's space while nothing is
                    // loading.
                    case wait:
                        footerHolder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    case loading:
                        footerHolder.itemView.setVisibility(View.VISIBLE);
                        footerHolder.progressBar.setVisibility(View.VISIBLE);
                        footerHolder.textView.setVisibility(View.GONE);
                        footerHolder.itemView.setOnClickListener(null);
                        break;
                    case fail:
                        footerHolder.itemView.setVisibility(View.VISIBLE);
                        footerHolder.progressBar.setVisibility(View.GONE);
                        footerHolder.textView.setVisibility(View.VISIBLE);
                        footerHolder.textView.setText("加载失败，点击重新加载");
                        footerHolder.itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMore();
                            }
                        });
                        break;
                }
            } else if (holder instanceof EndViewHolder) {
                // the end view needs no binding
            } else {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            int wrappedCount = wrappedAdapter.getItemCount();
            if (wrappedCount == 0) {
                return 0;
            } else {
                return wrappedCount + 1;
            }
        }

        /**
         * The footer row has no stable id; other rows use the wrapped adapter's ids.
         */
        @Override
        public long getItemId(int position) {
            if (position == getItemCount() - 1) {
                return RecyclerView.NO_ID;
            } else {
                return wrappedAdapter.getItemId(position);
            }
        }

        /**
         * A footer layout set with setFooterView needs both ids, as onBindViewHolder uses both
         * views without null checks.
         */
        private class FooterViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            TextView textView;

            public FooterViewHolder(View itemView) {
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
