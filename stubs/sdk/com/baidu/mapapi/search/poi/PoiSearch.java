// Stand-in for the Baidu map SDK: the place search service can't be reached here, so each search
// answers its listener, on the main thread, with a network error.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return answer(option.pageNum);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return answer(option.pageNum);
    }

    private boolean answer(final int pageNum) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, pageNum));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
