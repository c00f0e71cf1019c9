/*
 * Wraps the app's HTTP calls in static helpers that run on an async client, a blocking OkHttp
 * client or the shared HttpClient singleton. Most paths go through buildUrl, which puts the server
 * address in front of relative paths and appends the shared key, cid, device and city query
 * parameters. The static block sets a JSON content type, an Android user agent and a ten-second
 * connect timeout on the async client before any call uses it. The useCommonClient flag, read on
 * each sendRequest, sends those requests to HttpClient instead. uploadImage chains three
 * asynchronous steps: fetch a token, upload the image, then post the result.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.LogUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.entity.StringEntity;
import okhttp3.Call;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppClient {

    /**
     * Read on every sendRequest call; when true the request skips this class's client, its
     * parameter setup and its logging.
     */
    public static boolean useCommonClient;
    /**
     * Shared by all async requests, so the headers set in the static block apply to each of them.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    public static OkHttpClient okHttpClient = new OkHttpClient();

    static {
        client.addHeader("Content-Type", "application/json");
        client.addHeader("user-agent", "Android");
        client.setConnectTimeout(10 * 1000);
    }

    @Deprecated
    public static RequestHandle sendRequest(String url, @Nullable RequestParams requestParams, AsyncHttpResponseHandler handler) {
        return sendRequest(url, requestParams, handler, true);
    }

    public static RequestHandle sendRequest(String url, @Nullable RequestParams requestParams, AsyncHttpResponseHandler handler, boolean addCommonParams) {
        // Route through the shared HttpClient when enabled
        if (useCommonClient) {
            HttpClient.getInstance().sendRequest(url, requestParams, handler, addCommonParams);
            // HttpClient has already sent the request, so the returned handle wraps no request of
            // this client.
            return new RequestHandle(null);
        }
        // Changes the caller's params so they are sent as UTF-8 with JSON streaming; with null
        // params it does nothing.
        applyCommonParams(requestParams);
        // With addCommonParams false the url is used as given, so a relative path gets no server
        // address in front.
        if (addCommonParams) url = buildUrl(url, null);
        LogUtil.logDebug("AppClient Request", "Path --> " + url + (url.contains("?") ? "&" : "?") + (requestParams == null ? "" : requestParams.toString()));
        return client.get(url, requestParams, handler);
    }

    public static RequestHandle get(String url, @Nullable RequestParams params, AsyncHttpResponseHandler handler) {
        return sendRequest(url, params, handler, true);
    }

    public static RequestHandle post(String url, @Nullable RequestParams params, AsyncHttpResponseHandler handler) {
        String query = params == null ? "" : params.toString();
        // The params are folded into the query, e.g. url "/a?x=1" and params "b=2" give
        // "/a?x=1&b=2", and the request is then posted with an empty body.
        return post(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, handler);
    }

    // Posts the body as JSON; the parameters go into the query, with the shared ones
    public static RequestHandle post(String url, @Nullable Object body, @Nullable Map<String, Object> params, AsyncHttpResponseHandler handler) {
        // A null body is sent as an empty string rather than the JSON text null; null params make
        // buildUrl start from an empty map.
        return client.post(null, buildUrl(url, params), new StringEntity(body == null ? "" : JSON.toJSONString(body), "UTF-8"), "application/json", handler);
    }

    public static void executeWithCallback(String url, @Nullable Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        // This blocks the calling thread, and the handler's callbacks run on that same thread
        // before it returns.
        getSync(url, params, responseHandler, null);
    }

    /**
     * The same synchronous call with extra request headers.
     */
    public static void getSync(String url, @Nullable Map<String, Object> params, AsyncHttpResponseHandler responseHandler, @Nullable Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(buildUrl(url, params));
        // Headers.of builds the header set from the map, and it replaces the builder's current
        // headers.
        if (headers != null) builder.headers(Headers.of(headers));
        Request request = builder.build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // Success means a 2xx status; the whole body is read into memory.
                responseHandler.onSuccess(response.code(), null, response.body().bytes());
            } else {
                byte[] result = response.body().bytes();
                // The error body goes to the handler twice: as raw bytes and, decoded as UTF-8, as
                // the exception message.
                responseHandler.onFailure(response.code(), null, result, new HttpResponseException(response.code(), new String(result, "UTF-8")));
            }
        } catch (IOException e) {
            // Status -1 marks a network or read failure that produced no response, so no body is
            // passed.
            responseHandler.onFailure(-1, null, null, e);
        }
    }

    /**
     * Returns null when the call throws an IOException, so callers must check for null before they
     * read the body.
     */
    public static Response execute(String url, @Nullable Map<String, Object> params) {
        Request request = new Request.Builder().url(buildUrl(url, params)).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException ignored) {

        }
        return response;
    }

    // Adds the shared query parameters (key, cid, device, city) and prefixes relative paths with the server address
    public static String buildUrl(String path, @Nullable Map<String, Object> params) {
        // A map passed in is filled in place, so the caller sees the added shared keys afterwards;
        // the caller's own keys win because each shared key is added only when it is absent.
        if (params == null) params = new HashMap<>();
        if (!params.containsKey("key")) {
            if (!TextUtils.isEmpty(DalneLixApplicationLike.key)) {
                params.put("key", DalneLixApplicationLike.key);
            }
        }
        if (!params.containsKey("cid")) {
            // cid is added only when a user is set.
            if (DalneLixApplicationLike.user != null)
                params.put("cid", DalneLixApplicationLike.user.getId());
        }
        // device is always present by this point, so the loop below appends at least one pair.
        if (!params.containsKey("device")) params.put("device", "Android");
        if (!params.containsKey("city")) {
            if (!TextUtils.isEmpty(CityManager.getCityName())) {
                String city = CityManager.getCityName();
                try {
                    // The city name is URL-encoded here, unlike the other values, which only have
                    // spaces and newlines escaped below.
                    city = URLEncoder.encode(city, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                params.put("city", city);
            }
        }
        StringBuilder builder = new StringBuilder();
        // Only paths that do not start with an http or https scheme get the server address in
        // front.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            builder.append(ServerConfig.appServerUrl);
        }
        builder.append(path);
        if (path.contains("?")) builder.append("&");
        else builder.append("?");
        for (String key : params.keySet()) {
            String value = params.get(key).toString();
            // E.g. "a b\nc" becomes "a%20b%0Ac"; every other character passes through unchanged.
            value = value.replaceAll("\n", "%0A").replaceAll(" ", "%20");
            builder.append(key).append("=").append(value).append("&");
        }
        // Drops the & after the last pair; the pairs follow the map's key order, which is
        // unspecified for a HashMap.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    // Fetches an upload key and token, uploads the image, then posts the result to postUrl
    public static <T> void uploadImage(
            final Context context,
            String tokenUrl,
            final String postUrl,
            final Uri imageUri,
            boolean compress,
            final T param,
            final Callback2<T> callback) {

        // Starts empty and is shared by both success callbacks and the post, so anything the first
        // onSuccess puts in it is sent with the post.
        final Map<String, Object> params = new HashMap<>();

        HttpClient.getInstance().get(tokenUrl, new ListCallback<String>(String.class) {
            @Override
            public void onSuccess(List<String> result) {
                // The token endpoint must return at least two strings: the upload key first, then
                // the token.
                if (result == null || result.size() < 2) {
                    callback.onFailure();
                    return;
                }
                String key = result.get(0);
                String token = result.get(1);
                ImageUtil.uploadImageAsync(context, imageUri, compress, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // Reports the upload key before the post is sent; the post's outcome
                            // comes later through the second onSuccess or through onFailure.
                            callback.onSuccess(key, params);
                            HttpClient.getInstance().post(postUrl, param, params, new StringCallback() {
                                @Override
                                public void onSuccess(String message) {
                                    callback.onSuccess(message, param, params);
                                }

                                @Override
                                public void onFailure(Call call, Exception e) {
                                    callback.onFailure();
                                }
                            });
                        } else {
                            // The toast appears only when an activity is on top, but onFailure is
                            // called either way.
                            if (AppSession.getTopActivity() != null) {
                                CustomToast.makeText(AppSession.getTopActivity(), "上传图片失败", Toast.LENGTH_SHORT).show();
                            }
                            callback.onFailure();
                        }
                    }
                }, null);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * Used only on the async path in sendRequest.
     */
    private static void applyCommonParams(RequestParams requestParams) {
        if (requestParams == null) return;
        requestParams.setContentEncoding("UTF-8");
        requestParams.setUseJsonStreamer(true);
    }

    /**
     * Gets the stages of uploadImage: the upload key, then the server message together with the
     * passed parameter, or one onFailure if the token fetch, the upload or the post fails.
     */
    public interface Callback2<T> {
        void onSuccess(String message, Map<String, Object> params);

        void onSuccess(String message, T passedParam, Map<String, Object> params);

        void onFailure();
    }

}
