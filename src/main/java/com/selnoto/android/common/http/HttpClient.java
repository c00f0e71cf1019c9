package com.selnoto.android.common.http;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.selnoto.android.util.AppClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cz.msebera.android.httpclient.client.HttpResponseException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client. Paths are made absolute and get the common query parameters (key, cid,
 * device, city) through AppClient.buildUrl; (url[, params]) calls are GETs, (url, body, params)
 * calls send the body as JSON. Each request is tagged with the url it was given, for cancel.
 */
public class HttpClient {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void get(String url, JsonCallback<?> callback) {
        get(url, null, callback);
    }

    public void get(String url, Map<String, ?> params, JsonCallback<?> callback) {
        newCall("GET", url, null, params).enqueue(callback);
    }

    public void request(String url, JsonCallback<?> callback) {
        get(url, null, callback);
    }

    public void request(String url, Map<String, ?> params, JsonCallback<?> callback) {
        get(url, params, callback);
    }

    public void request(String url, Object body, Map<String, ?> params, JsonCallback<?> callback) {
        post(url, body, params, callback);
    }

    public void post(String url, Map<String, ?> params, JsonCallback<?> callback) {
        post(url, null, params, callback);
    }

    public void post(String url, Object body, Map<String, ?> params, JsonCallback<?> callback) {
        newCall("POST", url, body, params).enqueue(callback);
    }

    public void put(String url, Map<String, ?> params, JsonCallback<?> callback) {
        put(url, null, params, callback);
    }

    public void put(String url, Object body, Map<String, ?> params, JsonCallback<?> callback) {
        newCall("PUT", url, body, params).enqueue(callback);
    }

    public void delete(String url, JsonCallback<?> callback) {
        delete(url, null, null, callback);
    }

    public void delete(String url, Object body, Map<String, ?> params, JsonCallback<?> callback) {
        newCall("DELETE", url, body, params).enqueue(callback);
    }

    /**
     * Runs a GET on the calling thread; the callback is called on that thread before this returns.
     */
    public void executeWithCallback(String url, Map<String, ?> params, JsonCallback<?> callback) {
        callback.synchronous = true;
        Call call = newCall("GET", url, null, params);
        try {
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    /**
     * Sends a GET of the older loopj-based callers through this client; the result reaches the
     * loopj handler as its own success or failure message.
     */
    public void sendRequest(String url, RequestParams params, final ResponseHandlerInterface handler, boolean addCommonParams) {
        String full = AsyncHttpClient.getUrlWithQueryString(true, addCommonParams ? AppClient.buildUrl(url, null) : url, params);
        handler.sendStartMessage();
        client.newCall(new Request.Builder().url(full).tag(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendFailureMessage(-1, null, null, e);
                handler.sendFinishMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] body = response.body() == null ? null : response.body().bytes();
                if (response.isSuccessful()) {
                    handler.sendSuccessMessage(response.code(), null, body);
                } else {
                    handler.sendFailureMessage(response.code(), null, body, new HttpResponseException(response.code(), response.message()));
                }
                handler.sendFinishMessage();
            }
        });
    }

    public void cancel(String url) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (url.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (url.equals(call.request().tag())) call.cancel();
        }
    }

    private Call newCall(String method, String url, Object body, Map<String, ?> params) {
        Map<String, Object> query = new HashMap<>();
        if (params != null) query.putAll(params);
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(JSON_TYPE, JSON.toJSONString(body));
        } else if (!"GET".equals(method) && !"DELETE".equals(method)) {
            requestBody = RequestBody.create(JSON_TYPE, "");
        }
        Request request = new Request.Builder()
                .url(AppClient.buildUrl(url, query))
                .tag(url)
                .header("user-agent", "Android")
                .method(method, requestBody)
                .build();
        return client.newCall(request);
    }
}
