// Stand-in for the Tencent MTA (wxop) analytics SDK: JSON helpers.
package com.tencent.wxop.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class q {
    public static void a(JSONObject json, String key, String value) {
        if (k.c(value)) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
