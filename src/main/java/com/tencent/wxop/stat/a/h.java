/*
 * Reports an app-monitor sample as a MONITOR_STAT event. The constructor keeps a clone of the
 * monitor, and a(JSONObject) writes the interface name, request and response sizes, result type,
 * time used, return code and sampling, plus "av", "op" and "cn".
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatAppMonitor;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.common.k;
import com.tencent.wxop.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public class h extends e_2 {
    private StatAppMonitor a;
    private static String n;
    private static String m;

    static {
        h.n = null;
        h.m = null;
    }

    public h(Context context, int sessionIndex, StatAppMonitor monitor, StatSpecifyReportedInfo reportedInfo) {
        super(context, sessionIndex, reportedInfo);
        this.a = null;
        this.a = monitor.clone();
    }

    @Override
    public f_2 a() {
        return f_2.MONITOR_STAT;
    }

    @Override
    public boolean a(JSONObject json) throws JSONException {
        if (this.a == null) {
            return false;
        }
        json.put("na", this.a.getInterfaceName());
        json.put("rq", this.a.getReqSize());
        json.put("rp", this.a.getRespSize());
        json.put("rt", this.a.getResultType());
        json.put("tm", this.a.getMillisecondsConsume());
        json.put("rc", this.a.getReturnCode());
        json.put("sp", this.a.getSampling());
        // n and m are static, so they are computed from the first event's context and reused by
        // every later event in the process.
        if (h.n == null) {
            h.n = k.n(this.l);
        }
        q.a(json, "av", h.n);
        if (h.m == null) {
            h.m = k.i(this.l);
        }
        q.a(json, "op", h.m);
        // Unlike n and m, "cn" is looked up again for each event.
        json.put("cn", com.tencent.wxop.stat.a_2.a(this.l).b());
        return true;
    }
}
