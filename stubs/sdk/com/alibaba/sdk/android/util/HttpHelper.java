// Stand-in for the Alibaba Baichuan trade SDK: encodes request parameters.
package com.alibaba.sdk.android.util;

import android.net.Uri;

import java.util.Map;

public class HttpHelper {
    public static String encodeRequest(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return query.toString();
    }
}
