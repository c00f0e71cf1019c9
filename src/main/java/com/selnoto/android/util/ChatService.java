package com.selnoto.android.util;

import com.selnoto.android.component.ApiCallback;

/**
 * Asks the server for the address of the online customer-service page.
 */
public class ChatService {

    public static void getServiceUrl(ApiCallback<String> callback) {
        ApiClient.get("/systemParam/key/appPhotoOnlineServiceUrl", null, callback);
    }
}
