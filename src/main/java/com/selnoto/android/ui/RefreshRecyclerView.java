/*
 * Wraps a RecyclerView in a SpringView pull-to-refresh layout and appends one footer row after the
 * caller's adapter to show paging state. Loading is left to a RefreshHandler: a pull calls
 * onRefresh, and reaching the last row calls loadPage(page + 1). The caller reports back through
 * finishRefresh, finishLoadMore or setLoadEnd, which update loadState, page and lastItemCount and
 * notify FooterAdapter. FooterAdapter hands data rows to the caller's adapter and binds the footer
 * from loadState. setAdapter and setRefreshHandler must be called before scrolling or refreshing,
 * since both objects are dereferenced then.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.selnoto.android.widget.SpringView;

public class RefreshRecyclerView extends FrameLayout implements SpringView.RefreshListener {

    public RecyclerView recyclerView;

    private SpringView springView;

    private RecyclerView.Adapter dataAdapter;

    /**
     * The adapter actually set on the RecyclerView, so positions and counts seen by the list
     * include the footer.
     */
    private FooterAdapter wrapperAdapter;

    protected LinearLayoutManager layoutManager;

    private RefreshHandler refreshHandler;

    /**
     * Last page loaded; a refresh resets it to 1 and each successful finishLoadMore raises it.
     */
    private int page = 1;

    private boolean refreshEnable;

    private boolean nextEnable;

    /**
     * Wrapper count, footer included, at the last finished load; finishLoadMore uses it to find
     * the old footer position.
     */
    private int lastItemCount = 0;

    private LoadState loadState = LoadState.wait;

    private View emptyView;

    /**
     * wait hides the footer and lets checkAutoLoad start a load; loading, fail and end show it
     * with different text, and only fail gives it a click handler.
     */
    public enum LoadState {
        wait, loading, fail, end
    }

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    /**
     * A new wrapper is made on each call; this class does not observe the data adapter, so data
     * changes reach the list only through finishRefresh and finishLoadMore.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.dataAdapter = adapter;
        wrapperAdapter = new FooterAdapter();
        recyclerView.setAdapter(wrapperAdapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return wrapperAdapter;
    }

    private RecyclerView.Adapter getDataAdapter() {
        return dataAdapter;
    }

    public void setRefreshHandler(RefreshHandler handler) {
        this.refreshHandler = handler;
    }

    public void setEmptyView(int viewId) {
        View emptyView = LayoutInflater.from(this.getContext()).inflate(viewId, this, false);
        this.setEmptyView(emptyView);
    }

    public void setEmptyView(View emptyView) {
        // A replacement keeps the previous view's visibility; the first starts GONE until
        // finishRefresh decides.
        int visibility = GONE;
        if (this.emptyView != null) {
            visibility = this.emptyView.getVisibility();
            this.removeView(this.emptyView);
        }
        if (emptyView != null) {
            this.emptyView = emptyView;
            // A view that already has a parent is stored and toggled but not moved into this
            // frame.
            if (emptyView.getParent() == null) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                this.addView(this.emptyView, layoutParams);
                this.emptyView.bringToFront();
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

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    /**
     * 自动下拉刷新
     */
    public void callRefresh() {
        // Posted, so the header is opened on a later turn of the UI thread rather than inside this
        // call.
        this.post(new Runnable() {
            @Override
            public void run() {
                springView.callRefresh();
            }
        });
    }

    /**
     * 刷新完成
     */
    public void finishRefresh(final boolean refresh) {
        // On success the footer returns to wait, the whole list is rebound, page returns to 1 and
        // lastItemCount takes the new count, e.g. 20 rows give 21; checkAutoLoad then asks for
        // page 2 at once if the footer is already on screen.
        if (refresh) {
            loadState = LoadState.wait;
            recyclerView.requestLayout();
            wrapperAdapter.notifyDataSetChanged();
            page = 1;
            lastItemCount = wrapperAdapter.getItemCount();
            this.checkAutoLoad();
        }
        springView.finishRefresh();
        // Scrolling to the top is posted so it runs after the layout requested above.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
        if (emptyView != null) {
            // Zero wrapper items means zero data rows, because the footer exists only when data
            // does.
            if (wrapperAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 下一页加载完成
     */
    public void finishLoadMore(boolean success) {
        if (success) {
            loadState = LoadState.wait;
            recyclerView.requestLayout();
            // The old footer position now holds data and rebinds; rows after it are inserted.
            wrapperAdapter.notifyItemChanged(lastItemCount - 1);
            // Example: 21 items before (20 rows plus footer) and 20 new rows: position 20 is
            // rebound, 20 items are inserted from 21, and lastItemCount becomes 41.
            wrapperAdapter.notifyItemRangeInserted(lastItemCount, wrapperAdapter.getItemCount() - lastItemCount);
            page++;
            lastItemCount = wrapperAdapter.getItemCount();
            this.checkAutoLoad();
        } else {
            // page is unchanged on failure, so the footer's retry asks for the same page again.
            loadState = LoadState.fail;
            recyclerView.requestLayout();
            wrapperAdapter.notifyItemChanged(wrapperAdapter.getItemCount() - 1);
        }
    }

    /**
     * 加载完成啦
     */
    public void setLoadEnd() {
        // end is not wait, so checkAutoLoad stops loading until finishRefresh resets the state.
        loadState = LoadState.end;
        recyclerView.requestLayout();
        wrapperAdapter.notifyItemChanged(wrapperAdapter.getItemCount() - 1);
    }

    /**
     * 重新设置LayoutManager
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // A null manager is ignored; checkAutoLoad and the scroll listener read this field, so
        // both follow the new manager.
        if (layoutManager != null) {
            this.layoutManager = layoutManager;
            this.recyclerView.setLayoutManager(layoutManager);
        }
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Forwarded to the list once it exists; before init assigns it the call does nothing.
        if (recyclerView != null) {
            recyclerView.setPadding(left, top, right, bottom);
        }
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnable = enable;
        springView.setEnable(enable);
    }

    public void setNextEnable(boolean enable) {
        // Read by checkAutoLoad; turning it off stops automatic loads but not a retry from a
        // failed footer.
        this.nextEnable = enable;
    }

    private void init(Context context, AttributeSet attrs) {
        refreshEnable = true;
        nextEnable = true;

        if (attrs != null) {
            // Attribute indexes 0 and 1 are read as the refresh and next-page switches, both
            // defaulting to true.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshRecyclerView);
            refreshEnable = ta.getBoolean(0, true);
            nextEnable = ta.getBoolean(1, true);
            ta.recycle();
        }

        inflate(context, R.layout.refresh_recycler_view, this);
        springView = (SpringView) this.findViewById(R.id.refresh_spring);
        recyclerView = (RecyclerView) this.findViewById(R.id.refresh_recycler);
        int top = this.getPaddingTop();
        int bottom = this.getPaddingBottom();
        int left = this.getPaddingLeft();
        int right = this.getPaddingRight();
        // XML padding is moved from the frame to the list, and the frame's padding is cleared
        // through super because this class's setPadding forwards to the list.
        super.setPadding(0, 0, 0, 0);
        recyclerView.setPadding(left, top, right, bottom);

        springView.setEnable(refreshEnable);
        springView.setHeader(new RefreshAnimationHeader());
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.TOP);
        springView.setListener(this);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener is not added in the layout editor.
        if (!this.isInEditMode()) {
            recyclerView.addOnScrollListener(new RecyclerScrollListener());
        }
    }

    @Override
    public void onRefresh() {
        // A handler must be set before the first pull.
        this.refreshHandler.onRefresh();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * The footer is rebound as loading before the handler is asked, and loadState leaves wait, so
     * no second request starts until finishLoadMore or setLoadEnd.
     */
    private void loadNextPage() {
        loadState = RefreshRecyclerView.LoadState.loading;
        wrapperAdapter.notifyItemChanged(wrapperAdapter.getItemCount() - 1);
        this.refreshHandler.loadPage(page + 1);
    }

    public void checkAutoLoad() {
        // Loads only when enabled, idle, non-empty and the last position is visible; layoutManager
        // counts the wrapper's items, so that last position is the footer.
        if (nextEnable && loadState == LoadState.wait && layoutManager.getItemCount() > 0
            && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            this.loadNextPage();
        }
    }

    public interface RefreshHandler<T> {
        void onRefresh();

        void loadPage(int page);
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // This view is enabled only when the list is empty or position 0 sits at the very top,
            // by its Y being 0 or by it being the first completely visible item; checkAutoLoad
            // runs on every scroll.
            View firstView = layoutManager.findViewByPosition(0);
            if (layoutManager.getItemCount() == 0
                || (firstView != null && firstView.getY() == 0)
                || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                RefreshRecyclerView.this.setEnabled(true);
            } else {
                RefreshRecyclerView.this.setEnabled(false);
            }

            checkAutoLoad();
        }
    }


    /**
     * Positions 0 to count - 1 map directly to the data adapter and the footer takes the last
     * position; with no data rows there is no footer either.
     */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int footerViewType = 4097;

        @Override
        public int getItemViewType(int position) {
            return position == getItemCount() - 1 ? footerViewType : dataAdapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            switch (viewType) {
                case footerViewType:
                    viewHolder = new FooterHolder(inflater.inflate(R.layout.refresh_foot, parent, false));
                    break;
                default:
                    viewHolder = dataAdapter.onCreateViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders are recognised by class, and data positions equal the caller's
            // positions because the footer comes last.
            if (holder instanceof FooterHolder) {
                switch (loadState) {
                    case wait:
                        // INVISIBLE keeps the footer's space in the layout while hiding its
                        // content.
                        holder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    case loading:
                        holder.itemView.setVisibility(View.VISIBLE);
                        ((FooterHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        ((FooterHolder) holder).textView.setText("正在加载");
                        ((FooterHolder) holder).itemView.setOnClickListener(null);
                        break;
                    case fail:
                        holder.itemView.setVisibility(View.VISIBLE);
                        ((FooterHolder) holder).progressBar.setVisibility(View.GONE);
                        ((FooterHolder) holder).textView.setText("加载失败，点击重新加载");
                        ((FooterHolder) holder).itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadNextPage();
                            }
                        });
                        break;
                    case end:
                        holder.itemView.setVisibility(View.VISIBLE);
                        ((FooterHolder) holder).progressBar.setVisibility(View.GONE);
                        ((FooterHolder) holder).textView.setText("已全部加载完成");
                        ((FooterHolder) holder).itemView.setOnClickListener(null);
                        break;
                }
            } else {
                dataAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            int count = dataAdapter.getItemCount();
            // Example: 20 data rows give 21, and 0 rows give 0.
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public long getItemId(int position) {
            // The footer reports NO_ID; data rows keep their adapter's ids.
            return position == getItemCount() - 1 ? NO_ID : dataAdapter.getItemId(position);
        }

        private class FooterHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            TextView textView;

            public FooterHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.refresh_foot_pb);
                textView = (TextView) itemView.findViewById(R.id.refresh_foot_text);
            }
        }
    }

}
