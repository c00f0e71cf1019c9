/*
 * Part of the stand-in for the app's server (see AppServer): what the app's start calls, i.e.
 * auto-login, the launch ad and ad lists, cities, the version check, system parameters and the
 * shopping tab's trip cities and guest works.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONObject;

public class StartRoutes {

    /** The newest app version the server offers, and whether older ones must update. */
    public static final String SETTING = "setting";

    static void register(AppServer server) {
        Store store = server.store;
        JSONObject setting = new JSONObject();
        setting.put("version", "4.19.20");
        setting.put("mustUpdateBelow", "0");
        store.table(SETTING).insert(setting);
        for (String name : new String[]{"广州", "杭州", "全国"}) {
            JSONObject city = new JSONObject();
            city.put("city", name);
            boolean open = !name.equals("全国");
            city.put("hotelBusiness", open ? "direct" : null);
            city.put("photoBusiness", open ? "direct" : null);
            city.put("merchantBusiness", open ? "direct" : null);
            city.put("hot", name.equals("广州"));
            store.table("city").insert(city);
        }

        // System parameters by key: the photographer levels' starting prices.
        for (String[] param : new String[][]{{"licentiatePrice", "3999"}, {"associatePrice", "5999"}, {"fellowPrice", "8999"}}) {
            store.table("systemParam").insert(new JSONObject().fluentPut("key", param[0]).fluentPut("value", param[1]));
        }
        server.on("GET", "/systemParam/key/{key}", request -> {
            JSONObject param = store.table("systemParam").first(p -> p.getString("key").equals(request.param("key")));
            return param == null ? Response.status(404, "no such parameter") : Response.text(param.getString("value"));
        });

        server.on("POST", "/autoLogin", request -> {
            // The key is "<mobile>_<uuid>" of a session that a login handed out.
            String key = request.param("key");
            int cid = request.intParam("cid", 0);
            JSONObject customer = store.table("customer").get(cid);
            if (customer == null || key == null || store.table("session").first(
                    s -> s.getIntValue("cid") == cid && key.equals(customer.getString("mobile") + "_" + s.getString("uuid"))) == null) {
                return Response.json(null);
            }
            return Response.json(customer);
        });
        server.on("GET", "/adSetting", request -> Response.json(
                store.table("adSetting").first(ad -> ad.getString("position").equals(request.param("position")))));
        server.on("GET", "/adSetting/list", request -> Response.json(
                store.table("adSetting").where(ad -> ad.getString("position").equals(request.param("position")))));
        server.on("GET", "/city/list", request -> Response.json(store.table("city").all()));
        server.on("POST", "/city/detail", request -> Response.json(
                store.table("city").first(c -> c.getString("city").equals(request.param("city")))));
        server.on("GET", "/version", request -> {
            JSONObject current = store.table(SETTING).get(1);
            String asked = request.param("version");
            JSONObject version = new JSONObject();
            version.put("version", current.getString("version"));
            version.put("downloadUrl", AppServer.get().url() + "/download/app.apk");
            if (compare(asked, current.getString("version")) >= 0) {
                version.put("updateStatus", "noNeed");
            } else if (compare(asked, current.getString("mustUpdateBelow")) < 0) {
                version.put("updateStatus", "must");
            }
            return Response.json(version);
        });
        server.on("GET", "/tripCity/listForAd", request -> Response.json(store.table("tripCity").all()));
        server.on("GET", "/photoGuestWorks/listForIndex", request -> Response.json(store.table("photoGuestWork").all()));
    }

    /** Compares dotted version names number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
