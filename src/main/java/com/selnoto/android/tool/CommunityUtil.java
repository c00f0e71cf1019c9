/*
 * Wraps the Umeng community SDK. init creates and starts the SDK and reads the app key from
 * resources. Each request helper turns a relative path into a full URL on a community REST host,
 * adds the key as the "ak" parameter and passes the call to AppClient. getWithToken and
 * getWithTokenSync also send the logged-in community user's token as an Authorization header: the
 * first sets it on the shared client, the second passes it in a per-call header map. Until init
 * runs, umengAppKey is null.
 */
package com.selnoto.android.tool;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.impl.CommunityFactory;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppClient;

import java.util.HashMap;
import java.util.Map;

public class CommunityUtil {

    public static String umengAppKey;

    private static CommunitySDK mCommSDK;

    public static void init(Context context) {
        mCommSDK = CommunityFactory.getCommSDK(context);
        mCommSDK.initSDK(context);
        umengAppKey = context.getResources().getString(R.string.UMENG_APPKEY);
    }

    public static CommunitySDK getUmengSDK() {
        return mCommSDK;
    }

    /**
     * 获取资源(不带Authorization Header)
     */
    public static void get(String absUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Only paths without an http or https scheme get the host prefix. This base has no
        // trailing slash, so "/feeds" becomes the host followed by "/feeds".
        if (!absUrl.startsWith("http://") && !absUrl.startsWith("https://"))
            absUrl = "https://rest.wsq.umeng.com" + absUrl;

        if (params == null)
            params = new RequestParams();

        params.put("ak", umengAppKey);
        AppClient.sendRequest(absUrl, params, responseHandler, false);
    }

    /**
     * 设置HTTP Header 获取资源
     */
    public static void getWithToken(String absUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!absUrl.startsWith("http://") && !absUrl.startsWith("https://"))
            absUrl = "https://api.wsq.umeng.com/" + absUrl;

        if (params == null)
            params = new RequestParams();

        params.put("ak", umengAppKey);

        // Removing the header first means a logged-out request carries no token left on the shared
        // client by an earlier call.
        AppClient.client.removeHeader("Authorization");
        // The token is attached only when the app reports a login and the SDK holds a logged-in
        // user with a non-empty token.
        if (DalneLixApplicationLike.isLogin() && CommConfig.getConfig().loginedUser != null && !TextUtils.isEmpty(CommConfig.getConfig().loginedUser.token)) {
            AppClient.client.addHeader("Authorization", "token " + CommConfig.getConfig().loginedUser.token);
        }

        AppClient.sendRequest(absUrl, params, responseHandler);
    }

    /**
     * 设置HTTP Header 获取资源(同步调用 可在非UI线程中使用)
     */
    public static void getWithTokenSync(String absUrl, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {

        if (!absUrl.startsWith("http://") && !absUrl.startsWith("https://"))
            absUrl = "https://api.wsq.umeng.com/" + absUrl;

        if (params == null)
            params = new HashMap<>();
        // When the caller passes a map, "ak" is written into that same map, so the caller's map is
        // changed.
        params.put("ak", umengAppKey);

        // The shared client's header is cleared here too, although this path sends its token
        // through the header map.
        AppClient.client.removeHeader("Authorization");

        Map<String, String> header = new HashMap<>();
        if (DalneLixApplicationLike.isLogin() && CommConfig.getConfig().loginedUser != null && !TextUtils.isEmpty(CommConfig.getConfig().loginedUser.token)) {
            header.put("Authorization", "token " + CommConfig.getConfig().loginedUser.token);
        }

        AppClient.getSync(absUrl, params, responseHandler, header);

    }

}
