/*
 * Part of the stand-in for the app's server (see AppServer): the shopping tab's hotels and mall
 * services, the mall's services, merchants and works with their likes and free-quote orders, and
 * hotel details and bookings.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ShopRoutes {

    static final int PAGE_SIZE = 20;

    static void register(AppServer server) {
        Store store = server.store;
        server.on("GET", "/hotel/listForAd", request -> Response.json(store.table("hotel").all()));
        server.on("GET", "/mallService/recommend", request -> Response.json(store.table("mallService").where(
                s -> request.param("category") == null || request.param("category").equals(s.getString("serviceCategory")))));
        server.on("GET", "/mallService/list", request -> {
            int min = request.intParam("minPrice", -1);
            int max = request.intParam("maxPrice", -1);
            return Response.json(page(request, store.table("mallService").where(s -> s.getString("serviceCategory").equals(request.param("category"))
                    && (min == -1 || s.getIntValue("price") >= min) && (max == -1 || s.getIntValue("price") <= max))));
        });
        server.on("GET", "/merchant/list", request -> Response.json(page(request,
                store.table("merchant").where(m -> m.getString("category").equals(request.param("category"))))));
        server.on("GET", "/mallWork/list", request -> Response.json(page(request,
                store.table("mallWork").where(w -> w.getString("category").equals(request.param("category"))))));
        server.on("GET", "/mallService/detail", request -> Response.json(store.table("mallService").get(request.intParam("serviceId", 0))));
        server.on("GET", "/mallService/selected", request -> Response.json(store.table("mallService").where(
                s -> s.getBooleanValue("selected") && s.getString("serviceCategory").equals(request.param("category")))));
        server.on("GET", "/merchant/detail", request -> {
            JSONObject merchant = store.table("merchant").get(request.intParam("merchantId", 0));
            if (merchant != null) {
                merchant.put("hasCollect", followOf(store, "Merchant", merchant.getIntValue("id")) == null ? 0 : 1);
            }
            return Response.json(merchant);
        });
        server.on("GET", "/mallWork/detail", request -> Response.json(store.table("mallWork").get(request.intParam("workId", 0))));
        server.on("*", "/follow/mallAdd", request -> {
            int id = request.intParam("targetId", 0);
            if (followOf(store, request.param("type"), id) != null) {
                return Response.json(false);
            }
            JSONObject follow = new JSONObject();
            follow.put("type", request.param("type"));
            follow.put("targetId", id);
            follow.put("cid", request.intParam("cid", 0));
            follow.put("createTime", System.currentTimeMillis());
            store.table("mallFollow").insert(follow);
            return Response.json(true);
        });
        server.on("*", "/follow/mallDel", request -> {
            JSONObject follow = followOf(store, request.param("type"), request.intParam("targetId", 0));
            return Response.json(follow != null && store.table("mallFollow").delete(follow.getIntValue("id")));
        });
        server.on("POST", "/mallOrder/add", request -> {
            if (isEmpty(request.param("name")) || isEmpty(request.param("mobile")) || store.table("merchant").get(request.intParam("merchantId", 0)) == null) {
                return Response.json(false);
            }
            JSONObject order = new JSONObject();
            for (String key : new String[]{"consultingPage", "name", "mobile", "merchantId", "serviceId"}) {
                order.put(key, request.param(key));
            }
            store.table("mallOrder").insert(order);
            return Response.json(true);
        });
        server.on("GET", "/hotel/mayLike", request -> Response.json(store.table("hotel").all()));
        server.on("GET", "/hotel/{id}", request -> Response.json(store.table("hotel").get(request.intParam("id", 0))));
        server.on("GET", "/follow/isFollow", request -> Response.json(
                followOf(store, "Hotel", request.intParam("hotelId", 0)) != null));
        server.on("POST", "/order", request -> {
            if (isEmpty(request.param("name")) || isEmpty(request.param("mobile")) || store.table("hotel").get(request.intParam("hotelId", 0)) == null) {
                return Response.json(false);
            }
            JSONObject order = new JSONObject();
            order.putAll(request.params);
            store.table("order").insert(order);
            return Response.json(true);
        });
    }

    /** One page (1-based "page") of the rows, sorted by the "sortType" field in "order" (asc/desc). */
    static List<JSONObject> page(Request request, List<JSONObject> rows) {
        String field = request.param("sortType");
        if (!isEmpty(field)) {
            Comparator<JSONObject> byField = Comparator.comparingDouble(r -> r.getDoubleValue(field));
            rows.sort("desc".equalsIgnoreCase(request.param("order")) ? byField.reversed() : byField);
        }
        int from = (request.intParam("page", 1) - 1) * PAGE_SIZE;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
    }

    static JSONObject followOf(Store store, String type, int targetId) {
        return store.table("mallFollow").first(f -> f.getString("type").equals(type) && f.getIntValue("targetId") == targetId);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
