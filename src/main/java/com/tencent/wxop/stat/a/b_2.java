/*
 * Builds a custom-event statistics record. The constructor stores the event id and a(long)
 * optionally sets a duration. a(JSONObject), called from the base class's b(JSONObject), writes
 * the id, the duration, and either a.b under "ar" or a key-value object under "kv". The kv object
 * is first merged with the common values registered for the event id.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatServiceImpl;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 extends e_2 {
    protected c_2 a;
    /**
     * -1 marks that no duration was set.
     */
    private long m;

    public b_2(Context context, int sessionIndex, String eventID, StatSpecifyReportedInfo reportedInfo) {
        super(context, sessionIndex, reportedInfo);
        this.a = new c_2();
        this.m = -1;
        this.a.a = eventID;
    }

    // Merges the common key-values registered for this event id into the kv payload.
    private void h() {
        if (this.a.a != null) {
            Properties commonProperties = StatServiceImpl.getCommonKeyValueForKVEvent(this.a.a);
            if (commonProperties != null && commonProperties.size() > 0) {
                // With no kv payload yet, the common properties become the payload; otherwise each
                // entry is put into it, replacing any value under the same key.
                if (this.a.c == null || this.a.c.length() == 0) {
                    this.a.c = new JSONObject(commonProperties);
                    return;
                }
                for (Map.Entry<Object, Object> entry : commonProperties.entrySet()) {
                    try {
                        this.a.c.put(entry.getKey().toString(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public f_2 a() {
        return f_2.CUSTOM;
    }

    public void a(long duration) {
        this.m = duration;
    }

    @Override
    public boolean a(JSONObject json) throws JSONException {
        json.put("ei", this.a.a);
        // Only positive durations are sent, so both the -1 default and 0 omit "du".
        if (this.m > 0) {
            json.put("du", this.m);
        }
        // "ar" wins whenever a.b is set; h is then skipped and no "kv" is sent.
        if (this.a.b == null) {
            h();
            json.put("kv", this.a.c);
        } else {
            json.put("ar", this.a.b);
        }
        return true;
    }

    public c_2 b() {
        return this.a;
    }
}
