/*
 * Reports game-user details as an MTA_GAME_USER event; the constructor keeps a clone of the user,
 * and a(JSONObject) writes world name, account and level.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatGameUser;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.common.q;

import org.json.JSONObject;

public class g_2 extends e_2 {
    private StatGameUser a;

    public g_2(Context context, int sessionIndex, StatGameUser gameUser, StatSpecifyReportedInfo reportedInfo) {
        super(context, sessionIndex, reportedInfo);
        this.a = null;
        this.a = gameUser.clone();
    }

    @Override
    public f_2 a() {
        return f_2.MTA_GAME_USER;
    }

    @Override
    public boolean a(JSONObject json) {
        // Returns false, adding no fields, when no game user is held.
        if (this.a == null) {
            return false;
        }
        q.a(json, "wod", this.a.getWorldName());
        q.a(json, "gid", this.a.getAccount());
        q.a(json, "lev", this.a.getLevel());
        return true;
    }
}
