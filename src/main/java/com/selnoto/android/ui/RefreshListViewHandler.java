/*
 * Drives paged list loading against one URL: refreshPage requests page 1 and nextPage requests the
 * following page. Each call adds the fixed parameters from the map and forwards the response to
 * the matching caller handler. currentPage is the only shared state and tracks the last page
 * requested or loaded, so nextPage depends on the value that earlier successes and failures left
 * behind.
 */
package com.selnoto.android.ui;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnoto.android.util.AppClient;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class RefreshListViewHandler {

	private String mUrl;
	private int currentPage;
	private String mPageKey;
	private Map<String, Object> mParamsMap;
	private AsyncHttpResponseHandler mRefreshResponseHandler;
	private AsyncHttpResponseHandler mNextResponseHandler;

	public RefreshListViewHandler(String url, String pageKey, Map<String, Object> necessaryParamsMap,
			AsyncHttpResponseHandler refreshResponseHandler, AsyncHttpResponseHandler nextResponseHandler) {
		mUrl = url;
		mPageKey = pageKey;
		this.mParamsMap = necessaryParamsMap;
		mRefreshResponseHandler = refreshResponseHandler;
		mNextResponseHandler = nextResponseHandler;
		currentPage = 1;
	}

	public void refreshPage() {
		RequestParams params = new RequestParams();
		// Page 1 is requested without touching currentPage. The counter is reset only on success,
		// so a failed refresh leaves the previous paging position intact.
		params.add(mPageKey, String.valueOf(1));
		for (String key : mParamsMap.keySet()) {
			// Map values go through String.valueOf, so a null value is sent as the text "null".
			params.add(key, String.valueOf(mParamsMap.get(key)));
		}

		AppClient.get(mUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				currentPage = 1;
				mRefreshResponseHandler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mRefreshResponseHandler.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	public void nextPage() {
		// The counter is advanced before the request and rolled back on failure, so a failed page
		// can be requested again by calling nextPage once more.
		currentPage++;
		RequestParams params = new RequestParams();
		params.add(mPageKey, String.valueOf(currentPage));
		for (String key : mParamsMap.keySet()) {
			params.add(key, String.valueOf(mParamsMap.get(key)));
		}

		AppClient.get(mUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mNextResponseHandler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				currentPage--;
				mNextResponseHandler.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
}
