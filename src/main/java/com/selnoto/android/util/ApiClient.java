package com.selnoto.android.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.component.ApiCallback;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Static entry of the older callers, sent through HttpClient: RequestParams go into the query,
 * a body object is sent as JSON. (url, params) requests are GETs, (url, body, params) ones POSTs.
 * A GET without common parameters goes to url as given.
 */
public class ApiClient {

    private static OkHttpClient plainClient;

    public static void get(String url, RequestParams params, ApiCallback<?> callback) {
        callback.onStart();
        HttpClient.getInstance().get(withQuery(url, params), null, callback);
    }

    public static void get(String url, RequestParams params, ApiCallback<?> callback, boolean addCommonParams) {
        if (addCommonParams) {
            get(url, params, callback);
            return;
        }
        if (plainClient == null) plainClient = new OkHttpClient();
        callback.onStart();
        plainClient.newCall(new Request.Builder().url(withQuery(url, params)).build()).enqueue(callback);
    }

    public static void request(String url, RequestParams params, ApiCallback<?> callback) {
        get(url, params, callback);
    }

    public static void request(String url, Object body, Map<String, ?> params, ApiCallback<?> callback) {
        post(url, body, params, callback);
    }

    public static void post(String url, RequestParams params, ApiCallback<?> callback) {
        post(withQuery(url, params), null, null, callback);
    }

    public static void post(String url, Object body, Map<String, ?> params, ApiCallback<?> callback) {
        callback.onStart();
        HttpClient.getInstance().post(url, body, params, callback);
    }

    public static void put(String url, RequestParams params, ApiCallback<?> callback) {
        put(withQuery(url, params), null, null, callback);
    }

    public static void put(String url, Object body, Map<String, ?> params, ApiCallback<?> callback) {
        callback.onStart();
        HttpClient.getInstance().put(url, body, params, callback);
    }

    public static void delete(String url, Object body, Map<String, ?> params, ApiCallback<?> callback) {
        callback.onStart();
        HttpClient.getInstance().delete(url, body, params, callback);
    }

    public static String buildUrl(String path, Map<String, Object> params) {
        return AppClient.buildUrl(path, params);
    }

    private static String withQuery(String url, RequestParams params) {
        return AsyncHttpClient.getUrlWithQueryString(false, url, params);
    }
}
