package com.selnoto.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.loopj.android.http.RequestParams;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A refresh list that loads its own pages: each page is a GET of the client url with the client
 * params and the page number under the page key, read as a list of the item class and handed to
 * the refresh handler before the list is shown. An empty page ends the list.
 */
public class RefreshListView_n extends RefreshRecyclerView {

    private String url;
    private String pageKey;
    private Map<String, String> params;
    private Class itemClass;
    private RefreshHandler refreshHandler;

    public RefreshListView_n(Context context) {
        super(context);
        init();
    }

    public RefreshListView_n(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setRefreshHandler(new LoadListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void loadPage(int pageIndex) {
                requestPage(pageIndex);
            }
        });
    }

    public void setClientParam(String url, String pageKey, Map<String, String> params, Class itemClass) {
        this.url = url;
        this.pageKey = pageKey;
        this.params = params;
        this.itemClass = itemClass;
    }

    public void updateClientParam(Map<String, String> params) {
        this.params = params;
    }

    public void setRefreshHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public void refreshPage() {
        startRefresh();
    }

    private void requestPage(final int page) {
        RequestParams requestParams = params == null ? new RequestParams() : new RequestParams(params);
        requestParams.put(pageKey, page);
        AppClient.get(url, requestParams, new ObjectListHttpResponseHandler<Object>(itemClass, false) {
            @Override
            public void onSuccess(List<Object> dataList) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                if (page == 1) {
                    refreshHandler.onRefreshSuccess(dataList);
                    refresh(true);
                } else {
                    refreshHandler.onNextSuccess(dataList);
                    finishLoadMore(true);
                }
                if (dataList.isEmpty()) {
                    setLoadEnd();
                }
            }

            @Override
            public void onFailure() {
                if (page == 1) {
                    refresh(false);
                } else {
                    finishLoadMore(false);
                }
            }
        });
    }

    public interface RefreshHandler<T> {
        void onRefreshSuccess(List<T> dataList);

        void onNextSuccess(List<T> dataList);
    }
}
