/*
 * Fills a RefreshRecyclerView with paged list data fetched through ApiClient. setup stores the
 * URL, the parameter name that carries the page number, the base params and two typed callbacks.
 * init installs PagingRefreshHandler, which puts the page number into params before each request.
 * RefreshCallback records the first page's size and hands data to the GetDataHandler.
 * LoadMoreCallback appends pages and ends paging on a short page. setup and setGetDataHandler must
 * be called before the first refresh, because the handler and callbacks use those fields directly.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.loopj.android.http.RequestParams;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;

import java.util.List;
import java.util.Map;

public class AutoRefreshRecyclerView<T> extends RefreshRecyclerView implements SwipeRefreshLayout.OnRefreshListener {

    private RequestParams params;

    private String requestUrl;

    private String requestAction;

    /**
     * The page number sent on refresh; set it to 0 for a server that counts pages from zero.
     */
    private int startPage = 1;

    /**
     * Stays -1 until a refresh succeeds, so before that any non-empty load-more page counts as
     * full.
     */
    private int pageSize = -1;

    private com.selnoto.android.ui.AutoRefreshRecyclerView<T>.RefreshCallback refreshCallback;

    private com.selnoto.android.ui.AutoRefreshRecyclerView<T>.LoadMoreCallback loadMoreCallback;

    private com.selnoto.android.ui.AutoRefreshRecyclerView.GetDataHandler<T> getDataHandler;

    public AutoRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public AutoRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setGetDataHandler(com.selnoto.android.ui.AutoRefreshRecyclerView.GetDataHandler<T> getDataHandler) {
        this.getDataHandler = getDataHandler;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setup(String requestUrl, String requestAction, Map<String, String> params, Class responseType) {
        this.requestUrl = requestUrl;
        this.requestAction = requestAction;
        this.params = new RequestParams(params);
        this.refreshCallback = new RefreshCallback(responseType);
        this.loadMoreCallback = new LoadMoreCallback(responseType);
    }

    /**
     * Replaces all base params; the page number needn't be included, as every request puts it
     * again.
     */
    public void setParams(Map<String, String> params) {
        this.params = new RequestParams(params);
    }

    private void init(Context context, AttributeSet attrs) {
        setRefreshHandler(new PagingRefreshHandler());
    }

    public interface GetDataHandler<T> {
        void onRefreshed(List<T> data);

        void onLoadedMore(List<T> data);
    }

    private class PagingRefreshHandler implements RefreshHandler {
        @Override
        public void onRefresh() {
            params.put(requestAction, startPage);
            ApiClient.request(requestUrl, params, refreshCallback);
        }

        @Override
        public void loadPage(int page) {
            // loadPage numbers pages from 1 relative to startPage. With startPage 1, loadPage(2)
            // sends 2; with startPage 0 it sends 1.
            params.put(requestAction, startPage + page - 1);
            ApiClient.request(requestUrl, params, loadMoreCallback);
        }
    }

    private class RefreshCallback extends ListCallback<T> {
        public RefreshCallback(Class<T> cls) {
            super(cls);
        }

        @Override
        public void onSuccess(List<T> objects) {
            // A null list counts as size 0, but it is still passed on to onRefreshed unchanged.
            pageSize = objects != null ? objects.size() : 0;
            getDataHandler.onRefreshed(objects);
            finishRefresh(true);
        }

        @Override
        public void onFailure() {
            finishRefresh(false);
        }
    }

    private class LoadMoreCallback extends ListCallback<T> {
        public LoadMoreCallback(Class<T> cls) {
            super(cls);
        }

        @Override
        public void onSuccess(List<T> objects) {
            getDataHandler.onLoadedMore(objects);
            // A short or empty page means there is nothing more to load
            if (objects.size() == 0 || objects.size() < pageSize) {
                // Example: after a first page of 20, a page of 12 ends loading, while a page of 20
                // keeps it open.
                setLoadEnd();
            } else {
                finishLoadMore(true);
            }
        }

        @Override
        public void onFailure() {
            finishLoadMore(false);
        }
    }
}
