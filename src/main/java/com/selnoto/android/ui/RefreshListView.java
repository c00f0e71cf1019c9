/*
 * Wraps a ListView in a SpringView pull-to-refresh layout and pages data from a URL through
 * ApiClient.get. loadRefreshPage requests startPage and loadNextPage requests lastLoadedPage + 1,
 * each sending pageKey plus every entry of params. Response bodies go to the two
 * JsonResponseCallback objects, which fill the data themselves. This view notifies the adapter
 * after a refresh and sets the footer and empty-view state through FootState. The scroll listener
 * starts the next page when footState is normal and the end of the list comes within preloadOffset
 * rows, so setRequest and the callbacks must be set before any load.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.component.JsonResponseCallback;
import com.selnoto.android.component.RefreshAnimationHeader;
import com.selnoto.android.widget.SpringView;
import com.selnoto.android.net.ApiClient;

import java.util.Map;

/**
 * Registered in init as SpringView's listener, so a pull gesture reaches loadRefreshPage through
 * onRefresh.
 */
public class RefreshListView extends FrameLayout implements SpringView.RefreshListener {

    /**
     * normal hides the footer, loading, fail and end show it with different text, and empty shows
     * the empty view; the scroll listener starts a next page only in normal.
     */
    enum FootState {
        normal, loading, empty, fail, end
    }
    /**
     * context
     */
    private Context context;

    /**
     * 下拉刷新布局
     */
    private SpringView springView;

    /**
     * 列表
     */
    private ListView listView;

    /**
     * 底部布局
     */
    private LinearLayout footView;

    /**
     * 底部文本
     */
    private TextView footText;

    /**
     * 底部进度
     */
    private ProgressBar footProgress;

    /**
     * 底部状态
     */
    private FootState footState;

    /**
     * emptyView
     */
    private View emptyView;

    /**
     * 数据请求地址
     */
    private String url;

    /**
     * 页码字段名称
     */
    private String pageKey;

    /**
     * 请求的额外参数
     */
    private Map<String, Object> params;

    /**
     * 起始页
     */
    private int startPage = 1;

    /**
     * 刷新页面回调处理
     */
    private JsonResponseCallback refreshResponse;

    /**
     * 加载下一页回调处理
     */
    private JsonResponseCallback nextResponse;

    /**
     * 上次加载到的页码
     */
    private int lastLoadedPage;

    /**
     * 距离底部还剩多少项时加载下一页
     */
    private int preloadOffset;

    /**
     * 数据加载后通知刷新
     */
    private BaseAdapter adapter;

    /**
     * 上次数据加载数量
     */
    private int lastItemCount;

    /**
     * Optional outside listener; init takes the ListView's single scroll-listener slot with its
     * own listener, which forwards both callbacks here.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Delegates with a null attribute set so every construction runs init.
     */
    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init inflates the layout and footer, so setNextPageRespnse and setFootState can use
        // footView as soon as the constructor returns.
        this.init(context, attrs);
    }

    /**
     * 设置数据请求地址、页码字段名称和额外参数
     */
    public void setRequest(String url, String pageKey, Map<String, Object> params) {
        // The map is stored by reference and read at each request, so later changes to it affect
        // the next request.
        this.url = url;
        this.pageKey = pageKey;
        this.params = params;
    }

    /**
     * 设置刷新页面回调处理
     */
    public void setRefreshPageRespnse(JsonResponseCallback callback) {
        this.refreshResponse = callback;
        // Enabled state follows whether a refresh callback exists; the scroll listener later
        // recomputes it from refreshResponse and the first row's position.
        if (callback == null) {
            super.setEnabled(false);
        } else {
            super.setEnabled(true);
        }
    }

    /**
     * 设置加载下一页回调处理
     */
    public void setNextPageRespnse(JsonResponseCallback callback) {
        this.nextResponse = callback;
        // Initial footer visibility follows whether a next-page callback exists; setFootState
        // changes it again on each load.
        if (callback == null) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置加载下页的条件
     */
    public void setNextPageCondition(int offset) {
        // Rows left before the end at which onScroll loads more; e.g. 20 rows plus the footer give
        // totalItemCount 21, and with first 12, visible 8 and offset 1 the sum 21 triggers a load.
        this.preloadOffset = offset;
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Kept so a refresh result can call notifyDataSetChanged; the ListView wraps it with the
        // footer, so row counts here subtract header and footer views.
        this.adapter = adapter;
        this.listView.setAdapter(adapter);
    }

    public void setEmptyView(int viewId) {
        // The parent is passed only for layout params; attachToRoot is false, so
        // setEmptyView(View) does the adding.
        View emptyView = LayoutInflater.from(this.context).inflate(viewId, this, false);
        this.setEmptyView(emptyView);
    }

    public void setEmptyView(View emptyView) {
        // A replacement keeps the visibility of the view it replaces; the first one starts
        // INVISIBLE until setFootState reaches empty.
        int visibility = INVISIBLE;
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
                // Keeps the empty view drawn above the SpringView that init inflated into this
                // frame.
                this.emptyView.bringToFront();
            }
            this.emptyView.setVisibility(visibility);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setStartPage(int startPage) {
        // Page sent by loadRefreshPage; next pages count up from it, e.g. startPage 0 gives pages
        // 0, 1, 2.
        this.startPage = startPage;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is forwarded to the list; the frame itself keeps the zero padding set in init.
        this.listView.setPadding(left, top, right, bottom);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.footState = FootState.normal;
        // -1 means no page size is known yet; loadNextPage then takes the size of the first page
        // it parses.
        this.lastItemCount = -1;

        inflate(context, R.layout.refresh_listview, this);

        springView = (SpringView) this.findViewById(R.id.spring);
        listView = (ListView) this.findViewById(R.id.list);
        // XML padding was applied to the frame by the super constructor; it is moved to the list,
        // and the frame's padding is cleared through super because this class's setPadding
        // forwards to the list.
        int top = this.getPaddingTop();
        int bottom = this.getPaddingBottom();
        int left = this.getPaddingLeft();
        int right = this.getPaddingRight();
        super.setPadding(0, 0, 0, 0);
        listView.setPadding(left, top, right, bottom);

        listView.setFooterDividersEnabled(false);
        springView.setHeader(new RefreshAnimationHeader());
        springView.setType(SpringView.Type.OVERLAP);
        springView.setGive(SpringView.Give.TOP);
        springView.setListener(this);
        // Inflated without a parent and added as a non-selectable footer, so it counts in
        // getFooterViewsCount and in onScroll's totalItemCount.
        footView = (LinearLayout) View.inflate(this.context, R.layout.refresh_foot_list, null);
        footText = (TextView) footView.findViewById(R.id.refresh_foot_text);
        footProgress = (ProgressBar) footView.findViewById(R.id.refresh_foot_pb);
        listView.addFooterView(footView, null, false);
        // With an adapter but no data rows a click retries the refresh, otherwise the next page,
        // including when no adapter is set; setFootState makes the footer clickable in fail and
        // not in loading or end.
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getAdapter() != null && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
                    RefreshListView.this.loadRefreshPage();
                } else {
                    RefreshListView.this.loadNextPage();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 检测是否需要加载下一页
                if (nextResponse != null
                    && footState == FootState.normal
                    && firstVisibleItem + visibleItemCount + preloadOffset >= totalItemCount) {
                    // loadNextPage sets footState to loading at once, so further scroll events
                    // start no second request until the response sets the state again.
                    RefreshListView.this.loadNextPage();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Pull-to-refresh stays enabled only while a refresh callback exists, the first
                // visible position is 0 and its row starts at or below the list top, or no child
                // is laid out yet.
                if (refreshResponse != null
                    && firstVisibleItem == 0
                    && (listView.getChildAt(0) == null || listView.getChildAt(0) != null
                    && listView.getChildAt(0).getTop() >= 0)) {
                    RefreshListView.this.setEnabled(true);
                } else {
                    RefreshListView.this.setEnabled(false);
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull from SpringView runs the same load as calling loadRefreshPage directly.
        this.loadRefreshPage();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setFootState(normal) hides the empty view and the footer; the footer is then shown again
        // if a next-page callback is already set.
        this.setFootState(FootState.normal);
        if (refreshResponse == null) {
            super.setEnabled(false);
        } else {
            super.setEnabled(true);
        }
        if (nextResponse == null) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载刷新页面
     */
    public void loadRefreshPage() {
        // Without a refresh callback no request is made and the view stays disabled.
        if (refreshResponse == null) {
            super.setEnabled(false);
            return;
        }
        // loading shows the footer only when rows already exist or no adapter is set, so a first
        // load over an empty adapter shows just the header.
        this.setFootState(FootState.loading);
        // Posted, so the header is opened on a later turn of the UI thread rather than inside this
        // call.
        this.post(new Runnable() {
            @Override
            public void run() {
                springView.callRefresh();
            }
        });

        RequestParams reqParams = new RequestParams();
        // The page key always carries startPage; extra values pass through String.valueOf, so a
        // null value is sent as the text null.
        reqParams.put(pageKey, startPage);
        if (params != null) {
            for (String key : params.keySet()) {
                reqParams.add(key, String.valueOf(params.get(key)));
            }
        }

        // The handler runs when the response arrives and reads the adapter and list as they are
        // then, not as they were at request time.
        ApiClient.get(url, reqParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                refreshResponse.onFailure(statusCode, headers, content, error);
                // A list with no adapter yet counts as having no rows. A fail footer is shown
                // only when old rows remain; an empty list keeps the footer as it was.
                if (listView.getAdapter() != null && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() != 0) {
                    RefreshListView.this.setFootState(FootState.fail);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The header is closed on failure as well as on success.
                springView.finishRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Reset before the callback, so the next loadNextPage asks for startPage + 1.
                lastLoadedPage = startPage;
                refreshResponse.onSuccess(statusCode, headers, content);

                // Page size is the body's length as a JSON array, e.g. 20 elements give 20; any
                // parse failure leaves -1, so the next successful page sets it instead.
                try {
                    lastItemCount = JSON.parseArray(content).size();
                } catch (Exception e) {
                    lastItemCount = -1;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                springView.finishRefresh();
                // Empty or normal is decided after the callback filled the data and the adapter
                // was notified, so the row count reflects the new page.
                if (listView.getAdapter() == null || listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
                    RefreshListView.this.setFootState(FootState.empty);
                } else {
                    RefreshListView.this.setFootState(FootState.normal);
                }
            }
        });
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Returns without a callback and leaves footState unchanged.
        if (nextResponse == null) {
            return;
        }
        this.setFootState(FootState.loading);
        RequestParams reqParams = new RequestParams();
        // Asks for the page after the last loaded one, e.g. 3 after 1 and 2; lastLoadedPage rises
        // only on success, so a retry after fail asks for the same page.
        reqParams.put(pageKey, lastLoadedPage + 1);
        if (params != null) {
            for (String key : params.keySet()) {
                reqParams.add(key, String.valueOf(params.get(key)));
            }
        }

        ApiClient.get(url, reqParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                nextResponse.onFailure(statusCode, headers, content, error);
                // fail makes the footer clickable, and its click handler retries through
                // loadNextPage while rows exist; scrolling alone does not retry.
                setFootState(FootState.fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Advanced before the end check, so a body that fails to parse still moves the
                // page on.
                lastLoadedPage++;
                // Unlike the refresh path, this path calls onData and does not notify the adapter
                // itself.
                nextResponse.onData(content);

                // 根据返回数据数量判断是否为最后一页
                if (lastItemCount == -1) {
                    // 尚无数据数量，用本次返回的数量初始化
                    try {
                        lastItemCount = JSON.parseArray(content).size();
                    } catch (Exception e) {
                        lastItemCount = -1;
                    }
                    setFootState(FootState.normal);
                } else {
                    int count = -1;
                    try {
                        count = JSON.parseArray(content).size();
                    } catch (JSONException e) {
                    }

                    // Example: a first page of 20 with this page of 20 stays normal and with 7
                    // gives end; a body that fails JSON parsing leaves count -1, which is below
                    // any known size and also gives end.
                    if (count == 0 || count < lastItemCount) {
                        // 数据加载完毕，即返回数据为空，或者本次数量少于首页数量
                        setFootState(FootState.end);
                    } else {
                        setFootState(FootState.normal);
                    }
                }
            }
        });
    }

    /**
     * 设置FootView状态
     */
    private void setFootState(FootState footState) {
        // Every state except empty hides the empty view; normal and empty hide the footer, and
        // loading may hide it when the list has no rows.
        switch (footState) {
            case normal:
                if (emptyView != null) {
                    emptyView.setVisibility(INVISIBLE);
                }
                footView.setVisibility(View.GONE);
                break;
            case loading:
                if (emptyView != null) {
                    emptyView.setVisibility(INVISIBLE);
                }
                if (listView.getAdapter() == null || listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() != 0) {
                    footView.setVisibility(View.VISIBLE);
                    footView.setClickable(false);
                    footText.setText("正在加载");
                    footProgress.setVisibility(View.VISIBLE);
                } else {
                    footView.setVisibility(View.GONE);
                }
                break;
            case fail:
                if (emptyView != null) {
                    emptyView.setVisibility(INVISIBLE);
                }
                footView.setVisibility(View.VISIBLE);
                footView.setClickable(true);
                footText.setText("加载失败，点击重新加载");
                footProgress.setVisibility(View.GONE);
                break;
            case empty:
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                footView.setVisibility(View.GONE);
                break;
            case end:
                if (emptyView != null) {
                    emptyView.setVisibility(INVISIBLE);
                }
                footView.setVisibility(View.VISIBLE);
                footView.setClickable(false);
                footText.setText("已经到底啦");
                footProgress.setVisibility(View.GONE);
                break;
        }
        this.footState = footState;
    }

}
