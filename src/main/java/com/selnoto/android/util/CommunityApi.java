package com.selnoto.android.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnoto.android.tool.CommunityUtil;
import com.umeng.comm.core.CommunitySDK;

public class CommunityApi extends CommunityUtil {

    public static CommunitySDK getInstance() {
        return getUmengSDK();
    }

    public static CommunitySDK getSdk() {
        return getUmengSDK();
    }

    public static CommunitySDK getCommunitySdk() {
        return getUmengSDK();
    }

    public static void request(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getWithToken(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getWithToken(url, params, responseHandler);
    }
}
