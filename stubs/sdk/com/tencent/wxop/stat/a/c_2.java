// Stand-in for the Tencent MTA (wxop) analytics SDK: a custom event's id, arguments and key-values.
package com.tencent.wxop.stat.a;

import org.json.JSONArray;
import org.json.JSONObject;

public class c_2 {
    public String a;
    public JSONArray b;
    public JSONObject c;
}
