/*
 * Base class for statistics event records. The constructor records what all events share: creation
 * time in seconds, session index, app key, channel, version, custom user id, a process-wide cached
 * mid and values from helper classes. A StatSpecifyReportedInfo may override the key, channel and
 * version. b(JSONObject) writes these common fields and then calls the subclass's a(JSONObject)
 * for its own fields, and g() wraps b to return JSON text.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.au;
import com.tencent.wxop.stat.common.k;
import com.tencent.wxop.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e_2 {
    protected String b;
    protected String i;
    protected com.tencent.wxop.stat.common.a_2 e;
    protected boolean k_3;
    protected String h_3;
    protected Context l;
    protected long c;
    protected int d;
    protected int f;
    protected String g;
    private StatSpecifyReportedInfo a;
    protected static String j;

    static {
        e_2.j = null;
    }

    e_2(Context ctx, int sessionIndex, StatSpecifyReportedInfo reportedInfo) {
        this.b = null;
        this.e = null;
        this.g = null;
        this.h_3 = null;
        this.i = null;
        this.k_3 = false;
        this.a = null;
        this.l = ctx;
        // Whole seconds; for example, 12,345 ms becomes 12.
        this.c = System.currentTimeMillis() / 1000L;
        this.d = sessionIndex;
        this.h_3 = StatConfig.getInstallChannel(ctx);
        this.i = k.j(ctx);
        this.b = StatConfig.getAppKey(ctx);
        // Each override applies only when k.c returns true for that value; the important flag is
        // always taken from reportedInfo.
        if (reportedInfo != null) {
            this.a = reportedInfo;
            if (k.c(reportedInfo.getAppKey())) {
                this.b = reportedInfo.getAppKey();
            }
            if (k.c(reportedInfo.getInstallChannel())) {
                this.h_3 = reportedInfo.getInstallChannel();
            }
            if (k.c(reportedInfo.getVersion())) {
                this.i = reportedInfo.getVersion();
            }
            this.k_3 = reportedInfo.isImportant();
        }
        this.g = StatConfig.getCustomUserId(ctx);
        this.e = au.a(ctx).b(ctx);
        // a() runs here before subclass fields are assigned, so overrides must return a constant,
        // as the shown subclasses do.
        this.f = ((this.a() != f_2.NETWORK_DETECTOR) ? k.s(ctx) : (-f_2.NETWORK_DETECTOR.a()));
        // The mid is cached once per process and falls back to "0" when none is stored locally.
        if (!com.tencent.a.a.a.a.h.c(e_2.j)) {
            e_2.j = StatConfig.getLocalMidOnly(ctx);
            if (!k.c(e_2.j)) {
                e_2.j = "0";
            }
        }
    }

    public abstract f_2 a();

    public abstract boolean a(JSONObject json) throws JSONException;

    public boolean b(JSONObject json) {
        try {
            q.a(json, "ky", this.b);
            json.put("et", this.a().a());
            if (this.e != null) {
                json.put("ui", this.e.b());
                q.a(json, "mc", this.e.c());
                int ut = this.e.d();
                json.put("ut", ut);
                if (ut == 0 && k.w(this.l) == 1) {
                    json.put("ia", 1);
                }
            }
            q.a(json, "cui", this.g);
            // Session-environment events leave out "av" and "ch".
            if (this.a() != f_2.SESSION_ENV) {
                q.a(json, "av", this.i);
                q.a(json, "ch", this.h_3);
            }
            if (this.k_3) {
                json.put("impt", 1);
            }
            q.a(json, "mid", e_2.j);
            json.put("idx", this.f);
            json.put("si", this.d);
            json.put("ts", this.c);
            json.put("dts", k.a(this.l, false));
            // The subclass adds its fields last, and its return value becomes b's result.
            return this.a(json);
        } catch (Throwable t) {
            return false;
        }
    }

    public long c() {
        return this.c;
    }

    public StatSpecifyReportedInfo d() {
        return this.a;
    }

    public Context e() {
        return this.l;
    }

    public boolean f() {
        return this.k_3;
    }

    public String g() {
        try {
            JSONObject json = new JSONObject();
            // b's false return is ignored here, so a failed write still yields the partly filled
            // JSON text rather than "".
            this.b(json);
            return json.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
