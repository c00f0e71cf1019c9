/*
 * Paged list view that fetches its data through AppClient and reports it to a DataCallback.
 * setupRequest must run first: it stores the request tag, the page parameter key and the params,
 * and builds the two JSON list callbacks. A pull-to-refresh requests startPage and hands the list
 * to onDataLoaded. A load-more requests a later page, hands it to onMoreDataLoaded, then ends or
 * continues loading based on the page size learned from the last refresh.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.loopj.android.http.RequestParams;
import com.selnoto.android.component.JsonListCallback;
import com.selnoto.android.util.AppClient;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 自动刷新 RecyclerView，底部或下拉操作触发刷新
 */
public class AutoRefreshRecyclerView<T> extends RefreshRecyclerView implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared by refresh and load-more; each request overwrites the page entry under apiName before
     * sending.
     */
    private RequestParams params;

    /**
     * Dereferenced without a null check in both loaders, so it has to be set before the first
     * response arrives.
     */
    private DataCallback<T> dataCallback;

    private String requestTag;
    private String apiName;

    private RefreshLoader refreshLoader;
    private LoadMoreLoader loadMoreLoader;

    private int startPage = 1; // 接口中，Page 字段的开始值。有的接口 的 Page 从 0 开始
    /**
     * Size of the last refreshed page. It stays -1 until a refresh parses, so before then only an
     * empty load-more result ends loading.
     */
    private int pageSize = -1;

    public AutoRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AutoRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public void setGetDataHandler(DataCallback<T> dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setupRequest(String requestTag, String apiName, Map<String, String> params, Class clazz) {
        this.requestTag = requestTag;
        this.apiName = apiName;
        this.params = new RequestParams(params);

        refreshLoader = new RefreshLoader(clazz);
        loadMoreLoader = new LoadMoreLoader(clazz);

    }

    public void setParams(Map<String, String> params) {
        // Replaces the whole params object, dropping the page entry; the next request puts it back
        // under apiName.
        this.params = new RequestParams(params);
    }

    private void initView(Context context, AttributeSet attrs) {
        setRefreshHandler(new RefreshListener());
    }

    public interface DataCallback<T> {

        void onDataLoaded(List<T> data);

        void onMoreDataLoaded(List<T> data);
    }

    private class LoadMoreLoader extends JsonListCallback<T> {
        public LoadMoreLoader(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onListParsed(List<T> dataList) {
            dataCallback.onMoreDataLoaded(dataList);

            // Example: the first page returned 20 items, so pageSize is 20. A load-more returning
            // 12 ends loading, while one returning 20 allows another.
            if (dataList.size() == 0 || dataList.size() < pageSize) {
                setLoadEnd();
            } else {
                finishLoadMore(true);
            }

        }

        @Override
        protected void onRequestFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            finishLoadMore(false);
        }

        @Override
        public void onFinish() {
            // Runs after parsing too, so it leaves the state that onListParsed set.
        }
    }

    private class RefreshLoader extends JsonListCallback<T> {

        public RefreshLoader(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onListParsed(List<T> dataList) {
            pageSize = dataList != null ? dataList.size() : 0;
            dataCallback.onDataLoaded(dataList);
            refresh(true);
        }

        @Override
        public void onFinish() {
            // RefreshLoader does not override onRequestFailure, so this is the call that closes a
            // refresh that failed.
            refresh(false);
        }
    }

    private class RefreshListener implements RefreshRecyclerView.LoadListener {

        @Override
        public void onRefresh() {
            params.put(apiName, startPage);
            AppClient.sendRequest(requestTag, params, refreshLoader);
        }

        @Override
        public void loadPage(int nextPage) {
            // Converts the listener's page number to the API's numbering. With startPage 1 and
            // nextPage 2 it sends 2; with startPage 0 and nextPage 2 it sends 1.
            params.put(apiName, nextPage + startPage - 1);
            AppClient.sendRequest(requestTag, params, loadMoreLoader);
        }

    }
}
