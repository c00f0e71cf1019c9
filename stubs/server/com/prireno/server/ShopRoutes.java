/*
 * Part of the stand-in for the app's server (see AppServer): the shopping tab's hotels and mall
 * services, the mall's services, merchants and works with their likes and free-quote orders, and
 * hotel details, likes, offers, bookings, comments and their likes and a city's hotel districts, and
 * the Taobao items the trade pages list by tag (pages from 0).
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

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
            // The ids of the theme colours asked for: a service matches with one of its colours among them.
            String colorIds = request.param("serviceThemeColorIdString");
            List<String> colors = colorIds == null ? null : java.util.Arrays.asList(colorIds.split(","));
            return Response.json(page(request, store.table("mallService").where(s -> s.getString("serviceCategory").equals(request.param("category"))
                    && (min == -1 || s.getIntValue("price") >= min) && (max == -1 || s.getIntValue("price") <= max)
                    && Stream.of("serviceType", "serviceThemeId").allMatch(k -> request.param(k) == null || request.param(k).equals(s.getString(k)))
                    && (colors == null || s.getJSONArray("serviceThemeColors") != null && s.getJSONArray("serviceThemeColors").stream()
                            .anyMatch(c -> colors.contains(((JSONObject) c).getString("id")))))));
        });
        server.on("GET", "/mallService/serviceType", request -> Response.json(store.table("serviceOption").where(o ->
                o.getString("category").equals(request.param("category")) && (request.param("tagCategory") == null || request.param("tagCategory").equals(o.getString("tagCategory"))))));
        server.on("GET", "/merchant/list", request -> Response.json(page(request,
                store.table("merchant").where(m -> m.getString("category").equals(request.param("category"))))));
        server.on("GET", "/mallWork/list", request -> Response.json(page(request,
                store.table("mallWork").where(w -> w.getString("category").equals(request.param("category"))))));
        server.on("GET", "/mallService/detail", request -> Response.json(withCollect(store, request, "Service", store.table("mallService").get(request.intParam("serviceId", 0)))));
        server.on("GET", "/mallService/selected", request -> Response.json(store.table("mallService").where(
                s -> s.getBooleanValue("selected") && s.getString("serviceCategory").equals(request.param("category")))));
        server.on("GET", "/merchant/detail", request -> {
            return Response.json(withCollect(store, request, "Merchant", store.table("merchant").get(request.intParam("merchantId", 0))));
        });
        server.on("GET", "/mallWork/detail", request -> Response.json(withCollect(store, request, "Work", store.table("mallWork").get(request.intParam("workId", 0)))));
        server.on("GET", "/mall/recentCount", request -> Response.json(store.table("mallOrder").all().size()));
        server.on("*", "/follow/mallAdd", request -> Response.json(addFollow(store, request, request.param("type"), request.intParam("targetId", 0))));
        server.on("*", "/follow/mallDel", request -> Response.json(deleteFollow(store, request, request.param("type"), request.intParam("targetId", 0))));
        server.on("GET", "/follow/add", request -> Response.json(addFollow(store, request, "Hotel", request.intParam("hotelId", 0))));
        server.on("GET", "/follow/delete", request -> Response.json(deleteFollow(store, request, "Hotel", request.intParam("hotelId", 0))));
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
        server.on("POST", "/hotel/search", request -> {
            JSONObject param = request.json();
            JSONObject want = param.getJSONObject("miniHotelParam");
            List<JSONObject> hotels = new ArrayList<>();
            for (JSONObject hotel : store.table("hotel").where(h -> matches(h, want))) {
                hotel = (JSONObject) hotel.clone();
                hotel.put("distance", want.getDoubleValue("longitude") == 0 && want.getDoubleValue("latitude") == 0 ? ""
                        : String.valueOf(Math.round(distance(want, hotel))));
                hotels.add(hotel);
            }
            String sort = param.getString("sortParam");
            Comparator<JSONObject> bySort = Comparator.comparingDouble(h -> h.getDoubleValue(sort));
            hotels.sort("desc".equals(param.getString("orderParam")) ? bySort.reversed() : bySort);
            int rows = param.getIntValue("searchPageRows");
            return Response.json(Store.slice(hotels, (param.getIntValue("pageParam") - 1) * rows, rows));
        });
        server.on("GET", "/comment", request -> {
            List<JSONObject> comments = store.table("comment").where(c -> c.getIntValue("hotelId") == request.intParam("hotelId", 0));
            java.util.Collections.reverse(comments);
            return Response.json(Store.slice(comments, (request.intParam("page", 1) - 1) * PAGE_SIZE, PAGE_SIZE));
        });
        // Liking a comment counts once a day per user: the new count, or 0 when liked already today.
        server.on("POST", "/comment/addUpCount", request -> {
            JSONObject comment = store.table("comment").get(request.intParam("id", 0));
            String up = request.param("id") + " " + request.intParam("cid", 0) + " " + java.time.LocalDate.now();
            if (comment == null || store.table("commentUp").first(u -> up.equals(u.getString("up"))) != null) {
                return Response.json(0);
            }
            store.table("commentUp").insert(new JSONObject().fluentPut("up", up));
            comment.put("upCount", comment.getIntValue("upCount") + 1);
            return Response.json(comment.getIntValue("upCount"));
        });
        server.on("GET", "/comment/token", request -> {
            String fileName = "comment/" + System.nanoTime();
            JSONObject token = new JSONObject();
            token.put("fileName", fileName);
            token.put("token", UploadRoutes.token(fileName));
            return Response.json(java.util.Collections.singletonList(token));
        });
        server.on("POST", "/comment/add", request -> {
            JSONObject comment = request.json();
            if (store.table("hotel").get(comment.getIntValue("hotelId")) == null || comment.getString("content") == null) {
                return Response.json(false);
            }
            for (Object image : comment.getJSONArray("images")) {
                if (!store.uploads.containsKey(((JSONObject) image).getString("url"))) {
                    return Response.json(false);
                }
            }
            comment.put("createTime", System.currentTimeMillis());
            store.table("comment").insert(comment);
            return Response.json(true);
        });
        server.on("GET", "/alibaichuan", request -> {
            List<String> tags = java.util.Arrays.asList(request.param("tagIds").split(","));
            List<JSONObject> items = store.table("tradeItem").where(i -> i.getJSONArray("tagIds").stream().anyMatch(t -> tags.contains(String.valueOf(t))));
            return Response.json(Store.slice(items, request.intParam("page", 0) * PAGE_SIZE, PAGE_SIZE));
        });
        server.on("GET", "/specialOffer", request -> Response.json(store.table("specialOffer").where(o -> o.getIntValue("hotelId") == request.intParam("hotelId", 0))));
        server.on("GET", "/hotel/mayLike", request -> Response.json(store.table("hotel").all()));
        server.on("GET", "/butler/hotelDistrict", request -> Response.json(store.table("hotel").where(h -> !isEmpty(h.getString("district"))
                && h.getString("city") != null && h.getString("city").equals(request.param("hotelCity"))).stream().map(h -> h.getString("district")).distinct().toArray()));
        server.on("GET", "/hotel/{id}", request -> Response.json(store.table("hotel").get(request.intParam("id", 0))));
        server.on("GET", "/follow/isFollow", request -> Response.json(
                followOf(store, request, "Hotel", request.intParam("hotelId", 0)) != null));
        server.on("POST", "/order", request -> {
            JSONObject order = request.json();
            // A booking needs a mobile; hotel 0 is one with no hotel chosen yet (the lucky day's).
            int hotelId = order.getIntValue("interestedHotelId1");
            if (isEmpty(request.param("mobile")) || hotelId != 0 && store.table("hotel").get(hotelId) == null) {
                return Response.json(false);
            }
            order.put("name", request.param("name"));
            order.put("mobile", request.param("mobile"));
            order.fluentPut("cid", request.intParam("cid", 0)).put("createTime", System.currentTimeMillis());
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
        return Store.slice(rows, (request.intParam("page", 1) - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    /**
     * Whether a hotel fits the search: the name holds the asked name, district and business area are
     * the asked ones, price and table ranges overlap the asked ranges (0 leaves a bound open), and
     * every feature asked for (true) is one the hotel has.
     */
    static boolean matches(JSONObject hotel, JSONObject want) {
        for (String key : want.keySet()) {
            if (Boolean.TRUE.equals(want.get(key)) && !hotel.getBooleanValue(key)) {
                return false;
            }
        }
        return (isEmpty(want.getString("name")) || hotel.getString("name").contains(want.getString("name")))
                && (isEmpty(want.getString("district")) || want.getString("district").equals(hotel.getString("district")))
                && (isEmpty(want.getString("businessArea")) || want.getString("businessArea").equals(hotel.getString("businessArea")))
                && overlaps(hotel, want, "PricePerTable") && overlaps(hotel, want, "TableCount");
    }

    static boolean overlaps(JSONObject hotel, JSONObject want, String field) {
        int min = want.getIntValue("min" + field);
        int max = want.getIntValue("max" + field);
        return (min == 0 || hotel.getIntValue("max" + field) >= min) && (max == 0 || hotel.getIntValue("min" + field) <= max);
    }

    /** Metres between the asked place and the hotel (equirectangular, enough for one city). */
    static double distance(JSONObject from, JSONObject hotel) {
        double lat = Math.toRadians((from.getDoubleValue("latitude") + hotel.getDoubleValue("latitude")) / 2);
        double x = Math.toRadians(hotel.getDoubleValue("longitude") - from.getDoubleValue("longitude")) * Math.cos(lat);
        double y = Math.toRadians(hotel.getDoubleValue("latitude") - from.getDoubleValue("latitude"));
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    /** The row with "hasCollect" 1 when the asking user likes it, else 0. */
    static JSONObject withCollect(Store store, Request request, String type, JSONObject row) {
        if (row != null) {
            row.put("hasCollect", followOf(store, request, type, row.getIntValue("id")) == null ? 0 : 1);
        }
        return row;
    }

    /** The asking user's like of the target, or null. */
    static JSONObject followOf(Store store, Request request, String type, int targetId) {
        int cid = request.intParam("cid", 0);
        return store.table("mallFollow").first(f -> f.getString("type").equals(type) && f.getIntValue("targetId") == targetId && f.getIntValue("cid") == cid);
    }

    /** Stores the asking user's like of the target; false if it is liked already. */
    static boolean addFollow(Store store, Request request, String type, int targetId) {
        if (followOf(store, request, type, targetId) != null) {
            return false;
        }
        JSONObject follow = new JSONObject();
        follow.put("type", type);
        follow.put("targetId", targetId);
        follow.put("cid", request.intParam("cid", 0));
        follow.put("createTime", System.currentTimeMillis());
        store.table("mallFollow").insert(follow);
        return true;
    }

    static boolean deleteFollow(Store store, Request request, String type, int targetId) {
        JSONObject follow = followOf(store, request, type, targetId);
        return follow != null && store.table("mallFollow").delete(follow.getIntValue("id"));
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
