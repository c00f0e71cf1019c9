/*
 * Wraps a caller's RecyclerView adapter so that a status footer row follows its items, and places
 * the list inside a SpringView that supplies the pull-down refresh gesture. A pull reaches
 * loadListener.onRefresh through onRefresh. The caller reloads its data and then calls
 * refresh(true) to reset paging, stop the spinner and scroll to the top. Scrolling runs
 * checkLoadMore: once the last row is visible and loadState is wait, it marks the footer as
 * loading and asks for page pageIndex + 1, and the caller answers with finishLoadMore or
 * setLoadEnd. setAdapter and setRefreshHandler must be called before any of these paths run,
 * because they use refreshAdapter and loadListener directly.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.component.RefreshAnimationHeader;

/**
 * 带下拉刷新和加载更多的recyclerview
 */
public class RefreshRecyclerView extends FrameLayout implements SpringView.RefreshListener {
    public RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    private SpringView springView;
    private RefreshAdapter refreshAdapter;
    private RecyclerView.Adapter innerAdapter;
    private LoadListener loadListener;
    private View emptyView;

    private boolean refreshEnable;// 默认可刷新
    private boolean nextEnable;// 默认可加载更多

    /**
     * Last page the caller reported as loaded. It starts at 1, is reset by refresh(true) and is
     * raised only by finishLoadMore(true), so a failed request that is retried asks again for
     * pageIndex + 1.
     */
    private int pageIndex = 1;
    /**
     * Wrapping adapter count, footer included, after the last reset or successful page;
     * finishLoadMore uses it to find where the new rows begin.
     */
    private int lastItemCount = 0;
    /**
     * Sets the footer's look and gates paging: checkLoadMore starts a load only in wait, so
     * loading, fail and end each block automatic requests until the state changes.
     */
    private LoadState loadState = LoadState.wait;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Each call builds a new RefreshAdapter around the given adapter. The inner adapter's own
     * change notifications are not forwarded to the list, so updates must go through refresh or
     * finishLoadMore.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        refreshAdapter = new RefreshAdapter();
        recyclerView.setAdapter(refreshAdapter);
    }

    /**
     * Returns the wrapper, whose count is one more than the inner adapter's whenever that count is
     * non-zero.
     */
    public RecyclerView.Adapter getAdapter() {
        return refreshAdapter;
    }

    private RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void setRefreshHandler(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setEmptyView(int layoutId) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    /**
     * Replaces any earlier empty view but carries over its visibility. The first view starts GONE
     * and becomes visible only when refresh finds no rows. A view that already has a parent is not
     * re-added or centred.
     */
    public void setEmptyView(View view) {
        int visibility;
        if (emptyView != null) {
            visibility = emptyView.getVisibility();
            removeView(emptyView);
        } else {
            visibility = GONE;
        }

        if(view != null){
            emptyView = view;
            if(emptyView.getParent() == null){
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                addView(emptyView, layoutParams);
                // Keeps the empty view drawn above the SpringView that initView inflated into this
                // frame.
                emptyView.bringToFront();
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

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    /**
     * The call to callRefresh is queued through post and runs later on this view's message queue,
     * not inside the caller's current call.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                springView.callRefresh();
            }
        });
    }

    /**
     * Call this after the data behind the inner adapter has been reloaded. With reset, paging
     * returns to page 1 and loadState returns to wait, which clears a fail or end footer. Without
     * reset, only the spinner stops and the empty view is updated; loadState keeps its value.
     */
    public void refresh(final boolean reset) {
        if (reset) {
            loadState = LoadState.wait;
            recyclerView.requestLayout();
            refreshAdapter.notifyDataSetChanged();
            pageIndex = 1;
            // Includes the footer, so 10 rows give 11; finishLoadMore later treats position 10 as
            // the old footer slot.
            lastItemCount = refreshAdapter.getItemCount();

            // Can start page 2 at once if the layout manager already reports the last position as
            // visible.
            checkLoadMore();
        }

        springView.finishRefresh();

        // The scroll to the top is queued behind the notifications above instead of running
        // immediately.
        post(new Runnable() {
            @Override
            public void run() {
                if (reset) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        // Follows the wrapping count, which is 0 only when the inner adapter has no rows.
        if (emptyView != null) {
            if (refreshAdapter.getItemCount() == 0) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * Reply to loadListener.loadPage. Success example: 10 rows plus the footer give lastItemCount
     * 11. After the page, the inner adapter holds 20 rows, so the count is 21; position 10 rebinds
     * and 21 - 11 = 10 positions are inserted from 11 (9 rows plus the new footer). pageIndex then
     * rises and lastItemCount becomes 21. Failure leaves both counters alone and shows the retry
     * footer.
     */
    public void finishLoadMore(boolean success) {
        if (success) {
            // 加载成功
            loadState = LoadState.wait;
            recyclerView.requestLayout();
            // The old footer position now holds data and rebinds; rows after it are inserted.
            refreshAdapter.notifyItemChanged(lastItemCount - 1);
            refreshAdapter.notifyItemRangeInserted(lastItemCount, refreshAdapter.getItemCount() - lastItemCount);

            pageIndex++;
            lastItemCount = refreshAdapter.getItemCount();

            // Chains another page if the last position is still reported visible after the insert.
            checkLoadMore();
        } else {
            // 加载失败
            loadState = LoadState.fail;
            recyclerView.requestLayout();
            refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);
        }
    }

    /**
     * Marks the list as complete; checkLoadMore then requests no pages until refresh(true) sets
     * loadState back to wait.
     */
    public void setLoadEnd() {
        loadState = LoadState.end;
        recyclerView.requestLayout();
        refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);
    }

    /**
     * Null is ignored, so the vertical LinearLayoutManager from initView stays in place.
     * checkLoadMore and the scroll listener read whichever manager was set last.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return;
        }
        this.layoutManager = layoutManager;

        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Padding goes to the inner RecyclerView instead of this frame. The null check covers calls
     * made before initView has assigned recyclerView.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setPadding(left, top, right, bottom);
    }

    /**
     * Updates the flag and the SpringView together, so the pull gesture follows the flag.
     */
    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
        springView.setEnable(refreshEnable);
    }

    /**
     * Only checkLoadMore reads this flag. Turning it off stops new automatic page loads, but the
     * fail footer's tap-to-retry still calls loadNextPage.
     */
    public void setNextEnable(boolean nextEnable) {
        this.nextEnable = nextEnable;
    }

    private void initView(Context context, AttributeSet attrs) {
        // 默认可刷新
        refreshEnable = true;
        nextEnable = true;

        if(attrs != null){
            // Reads the booleans at styleable indices 0 and 1 into refreshEnable and nextEnable;
            // each defaults to true when unset.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshRecyclerView);
            refreshEnable = ta.getBoolean(0, true);
            nextEnable = ta.getBoolean(1, true);
            ta.recycle();
        }

        inflate(context, R.layout.refresh_recycler_view, this);

        springView = (SpringView) findViewById(R.id.refresh_spring);
        recyclerView = (RecyclerView) findViewById(R.id.refresh_recycler);

        // Padding given to this frame in XML is moved onto the RecyclerView. The frame's own
        // padding is cleared through super.setPadding, because the overridden setPadding would
        // forward the zeros to the list instead.
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        super.setPadding(0, 0, 0, 0);
        recyclerView.setPadding(left, top, right, bottom);


        springView.setEnable(refreshEnable);
        springView.setHeader(new RefreshAnimationHeader());
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.TOP);
        // Pull events from the SpringView come back to onRefresh and onLoadMore on this object.
        springView.setListener(this);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // In the layout editor preview, the scroll listener, and with it automatic paging, is not
        // installed.
        if (!isInEditMode()) {
            recyclerView.addOnScrollListener(new ScrollListener());
        }
    }

    @Override
    public void onRefresh() {
        // Passes a completed pull to the caller; setRefreshHandler must have been called first.
        loadListener.onRefresh();
    }

    /**
     * Left empty because pages are requested by the scroll listener through checkLoadMore, not by
     * the SpringView.
     */
    @Override
    public void onLoadMore() {
    }

    public void autoRefresh() {
        // Unlike startRefresh, this waits until the calling thread's message queue is idle, and
        // returning false removes the handler after one run. The calling thread must have a
        // Looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                springView.callRefresh();
                return false;
            }
        });
    }

    public interface LoadListener<T> {
        public void onRefresh();

        public void loadPage(int pageIndex);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Sets this frame's enabled flag to true only when the list is at its top: no items,
            // item 0 at y 0, or item 0 first completely visible. Every scroll then rechecks
            // paging.
            View firstView = layoutManager.findViewByPosition(0);
            if (layoutManager.getItemCount() == 0 || (firstView != null && firstView.getY() == 0)
                    || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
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
        // Loads the next page only when paging is enabled, loadState is wait, the list is
        // non-empty and the last position, the footer, is at least partly visible.
        if (nextEnable && loadState == LoadState.wait && layoutManager.getItemCount() > 0 && layoutManager
                .findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        // Shows the loading footer before asking for pageIndex + 1. The fail footer's tap also
        // lands here, so a retry asks for the same page.
        loadState = LoadState.loading;
        refreshAdapter.notifyItemChanged(refreshAdapter.getItemCount() - 1);
        loadListener.loadPage(pageIndex + 1);
    }

    /**
     * Adds one footer position after the inner adapter's rows and forwards every other position
     * unchanged, so positions 0 to n-1 match the inner adapter.
     */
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
            return getInnerAdapter().getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == footType) {
                return new FooterViewHolder(inflater.inflate(R.layout.refresh_foot, parent, false));
            } else {
                return getInnerAdapter().onCreateViewHolder(parent, viewType);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer rows are recognised by holder class. Their look is derived from loadState on
            // every bind, which is why each state change notifies the last position.
            if (holder instanceof FooterViewHolder) {
                switch (loadState) {
                    case wait:
                        // INVISIBLE keeps the footer's space while idle, so later showing it does
                        // not change the row height.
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
                        // In the fail state, a tap retries through loadNextPage.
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
                getInnerAdapter().onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // An empty inner adapter gives 0 and therefore no footer; 5 rows give 6. An empty list
            // shows only the empty view and blocks paging.
            int count = getInnerAdapter().getItemCount();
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
            return getInnerAdapter().getItemId(position);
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
