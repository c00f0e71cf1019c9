// Stand-in for the Tencent MTA (wxop) analytics SDK: key-values added to every event of an id.
package com.tencent.wxop.stat;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatServiceImpl {
    private static final Map<String, Properties> commonKeyValues = new HashMap<>();

    public static synchronized Properties getCommonKeyValueForKVEvent(String eventId) {
        return commonKeyValues.get(eventId);
    }
}
