/*
 * Combines a SwipeRefreshLayout with a staggered StreamLayoutManager list and a footer row for
 * paging; the RelativeLayout container and RecyclerView are built in code. The layout manager gets
 * item proportions from ItemHeightProvider, which forwards them to the RefreshHandler (itself a
 * SizeProvider) and marks the footer with -1. A pull calls onRefresh, which sets loadState to
 * loading and calls refreshHandler.startRefresh; the caller ends it with refresh. Scrolling within
 * 50dp of the content end calls loadPage(pageIndex + 1), which the caller answers with
 * finishLoadMore or setLoadEnd. No layout manager is created here, so setLayoutManager, setAdapter
 * and setRefreshHandler must all run before the list is used.
 */
package com.selnoto.android.widget;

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

/**
 * 错落流布局，带下拉刷新和加载更多的recyclerview
 */
public class RefreshStreamRecyclerView extends SwipeRefreshLayout implements NestedScrollingChild,
        NestedScrollingParent, SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView recyclerView;

    protected StreamLayoutManager layoutManager;

    /**
     * RelativeLayout that fills this view; it holds the RecyclerView and lets the empty view be
     * centred over it.
     */
    private ViewGroup container;
    private RefreshAdapter refreshAdapter;
    private RecyclerView.Adapter innerAdapter;
    private RefreshHandler refreshHandler;
    private View emptyView;

    /**
     * Last page reported as loaded; reset to 1 by refresh(true) and raised only on a successful
     * finishLoadMore, so a retry asks again for pageIndex + 1.
     */
    private int pageIndex = 1;
    /**
     * Footer-included count after the last reset or successful page; it marks where the next
     * page's rows begin.
     */
    private int lastItemCount = 0;
    private LoadState loadState = LoadState.wait;

    public RefreshStreamRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshStreamRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * The wrapper does not listen to the inner adapter, so data changes must be announced through
     * refresh or finishLoadMore.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        refreshAdapter = new RefreshAdapter();
        recyclerView.setAdapter(refreshAdapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return refreshAdapter;
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public void setEmptyView(int layoutId) {
        // Inflated against container so that RelativeLayout parameters apply to the root.
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, container, false));
    }

    /**
     * Replaces any earlier empty view while keeping its visibility; the first one starts GONE. A
     * new view with no parent is centred in container, and a view that already has a parent is
     * left where it is.
     */
    public void setEmptyView(View view) {
        int visibility;
        if (emptyView != null) {
            visibility = emptyView.getVisibility();
            container.removeView(emptyView);
        } else {
            visibility = GONE;
        }

        if(view != null){
            emptyView = view;
            if(emptyView.getParent() == null){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                container.addView(emptyView, layoutParams);
            }
            emptyView.setVisibility(visibility);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decorator) {
        recyclerView.addItemDecoration(decorator);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    /**
     * onRefresh runs at once on the calling thread while the spinner is only posted, so the
     * handler's startRefresh is called before the spinner appears.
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

    public void refresh(final boolean reset) {
        // Set even without reset, which ends the loading state that onRefresh set for the pull.
        // With reset, paging also restarts at page 1.
        loadState = LoadState.wait;
        if (reset) {
            recyclerView.requestLayout();
            refreshAdapter.notifyDataSetChanged();
            pageIndex = 1;
            lastItemCount = refreshAdapter.getItemCount();

            checkLoadMore();
        }

        // Stopping the spinner is queued together with the scroll to the top on reset.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                if (reset) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        if (emptyView != null) {
            if (refreshAdapter.getItemCount() == 0) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * Reply to loadPage. Success example: 10 rows plus the footer give lastItemCount 11. With 20
     * rows after the page the count is 21, so 10 positions are inserted from 10, the old footer
     * slot, and then position 20, the footer, rebinds. pageIndex rises and lastItemCount becomes
     * 21. Failure shows the retry footer and keeps both counters.
     */
    public void finishLoadMore(boolean success) {
        if (success) {
            // 加载成功
            loadState = LoadState.wait;
            recyclerView.requestLayout();
            // Inserts the new rows at the old footer slot, then redraws the footer in its new
            // place.
            refreshAdapter.notifyItemRangeInserted(lastItemCount - 1, refreshAdapter.getItemCount() - lastItemCount);
            refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);

            pageIndex++;
            lastItemCount = refreshAdapter.getItemCount();

            checkLoadMore();
        } else {
            // 加载失败
            loadState = LoadState.fail;
            recyclerView.requestLayout();
            refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);
        }
    }

    /**
     * Blocks further automatic paging until a refresh sets loadState back to wait.
     */
    public void setLoadEnd() {
        loadState = LoadState.end;
        recyclerView.requestLayout();
        refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);
    }

    public void setLayoutManager(StreamLayoutManager layoutManager) {
        if (layoutManager == null) {
            return;
        }
        // The size provider is installed before the manager is attached so it can ask this view
        // for item proportions. Null is ignored, and no default manager exists.
        layoutManager.setSizeProvider(new ItemHeightProvider());
        this.layoutManager = layoutManager;

        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Grouping the list and empty view in one container gives the SwipeRefreshLayout a single
        // content child.
        container = new RelativeLayout(getContext());
        addView(container, layoutParams);

        recyclerView = new RecyclerView(context);
        // Lets items scroll through the padding moved onto the list below instead of being clipped
        // at it.
        recyclerView.setClipToPadding(false);
        container.addView(recyclerView, layoutParams);

        // XML padding given to this view is moved onto the RecyclerView and cleared here through
        // super.setPadding.
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        super.setPadding(0, 0, 0, 0);
        recyclerView.setPadding(left, top, right, bottom);
        setOnRefreshListener(this);

        TypedValue typedValue = new TypedValue();
        // The spinner colour is the colorAccent attribute read through obtainStyledAttributes, or
        // 0 if it is absent.
        TypedArray ta = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = ta.getColor(0, 0);
        ta.recycle();
        setColorSchemeColors(color);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnScrollListener(new ScrollListener());
    }

    @Override
    public void onRefresh() {
        // Set before calling the handler so that checkLoadMore starts no page load while the
        // refresh is outstanding; refresh sets it back to wait.
        loadState = LoadState.loading;
        refreshHandler.startRefresh();
    }

    /**
     * Extends SizeProvider so that the same object supplies the data callbacks and the item
     * proportions read by ItemHeightProvider.
     */
    public interface RefreshHandler<T> extends StreamLayoutManager.SizeProvider {
        public void startRefresh();

        public void loadPage(int pageIndex);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Enables this SwipeRefreshLayout, so a pull can start, only when the list is empty,
            // item 0 sits at y 0, or the scroll offset is 0 or less. Every scroll then rechecks
            // paging.
            View firstView = layoutManager.findViewByPosition(0);
            if (layoutManager.getItemCount() == 0 || (firstView != null && firstView.getY() == 0)
                    || layoutManager.getScrollOffset() <= 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
            checkLoadMore();
        }
    }

    public enum LoadState {
        wait,
        loading, fail, end
    }

    public void checkLoadMore() {
        // The remaining distance is contentHeight - (scrollOffset + height). Example: content
        // 3000, offset 2100 and height 860 leave 40, which starts a load wherever 50dp is at least
        // 40 px. Loads also need loadState wait and a non-empty list.
        if (loadState == LoadState.wait && layoutManager.getItemCount() > 0 && layoutManager.getContentHeight() - (layoutManager
                .getScrollOffset() + layoutManager.getHeight()) <= DensityUtil.dpToPx(50.0F)) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        // Shows the loading footer before asking for pageIndex + 1. The fail footer's tap also
        // calls this, so a retry asks for the same page.
        loadState = LoadState.loading;
        refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);
        refreshHandler.loadPage(pageIndex + 1);
    }

    private class ItemHeightProvider implements StreamLayoutManager.SizeProvider {
        @Override
        public float getAspectRatio(int position) {
            // Answers 0 until a handler is set and -1 for the last position, the footer, so only
            // data positions reach the handler.
            if (refreshHandler == null) {
                return 0;
            }
            // 底部加载项
            if (position == refreshAdapter.getItemCount() - 1) {
                return -1;
            }
            return refreshHandler.getAspectRatio(position);
        }
    }

    private class RefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Inner view types must differ from this value, or those rows would be created as footers.
         */
        private final int footType = 0x1001;

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return footType;
            }
            return innerAdapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == footType) {
                return new FooterViewHolder(inflater.inflate(R.layout.refresh_foot, parent, false));
            } else {
                return innerAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer's look is rebuilt from loadState on each bind, which is why state changes
            // notify the last position.
            if (holder instanceof FooterViewHolder) {
                switch (loadState) {
                    case wait:
                        // INVISIBLE keeps the footer's space while idle.
                        holder.itemView.setVisibility(INVISIBLE);
                        break;
                    case loading:
                        holder.itemView.setVisibility(VISIBLE);
                        FooterViewHolder loadingFooter = (FooterViewHolder) holder;
                        loadingFooter.progressBar.setVisibility(View.VISIBLE);
                        loadingFooter.textView.setText("正在加载");
                        holder.itemView.setOnClickListener(null);
                        break;
                    case fail:
                        holder.itemView.setVisibility(VISIBLE);
                        FooterViewHolder failFooter = (FooterViewHolder) holder;
                        failFooter.progressBar.setVisibility(View.GONE);
                        failFooter.textView.setText("加载失败，点击重新加载");
                        // In the fail state, a tap retries the same page through loadNextPage.
                        holder.itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadNextPage();
                            }
                        });
                        break;
                    case end:
                        holder.itemView.setVisibility(VISIBLE);
                        FooterViewHolder endFooter = (FooterViewHolder) holder;
                        endFooter.progressBar.setVisibility(View.GONE);
                        endFooter.textView.setText("已全部加载完成");
                        holder.itemView.setOnClickListener(null);
                        break;
                }
            } else {
                innerAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // No footer when the inner adapter is empty, so 0 stays 0 and 8 becomes 9.
            int count = innerAdapter.getItemCount();
            if (count == 0) {
                return 0;
            }
            return count + 1;
        }

        @Override
        public long getItemId(int position) {
            if (position == getItemCount() - 1) {
                // The footer gets -1, the value RecyclerView uses as NO_ID.
                return -1;
            }
            return innerAdapter.getItemId(position);
        }

        private class FooterViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            TextView textView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.refresh_foot_pb);
                this.textView = (TextView) itemView.findViewById(R.id.refresh_foot_text);
            }
        }
    }
}
