package com.selnoto.android.tool;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnoto.android.util.AppClient;

/**
 * Settings the app asks the server for when it needs them.
 */
public class AppCacheConfigUtil {

    public static void getHotelOnlineServiceUrl(AsyncHttpResponseHandler handler) {
        AppClient.get("/systemParam/key/appHotelOnlineServiceUrl", null, handler);
    }

    public static void getPhotoOnlineServiceUrl(AsyncHttpResponseHandler handler) {
        AppClient.get("/systemParam/key/appPhotoOnlineServiceUrl", null, handler);
    }
}
