/*
 * Part of the stand-in for the app's server (see AppServer): the community (discover posts,
 * comments, image tokens, community messages), points (sign info, tasks, rating the app, history,
 * gifts and their exchange), the wiki (entries, banner, index, hot words, suggestions, search) and
 * the isay voice cards (licenses, says, upload tokens, the albums a say is tied to). The caller is
 * the customer named by the cid parameter the app adds to every request.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommunityRoutes {

    private static final int PAGE_SIZE = 20;

    static void register(AppServer server) {
        Store store = server.store;

        // Discover: image names and upload tokens, posts, wedding photo posts, comments, circles.
        server.on("GET", "/image/getImageFileNameAndToken", request -> {
            List<JSONObject> tokens = new ArrayList<>();
            for (int i = 0; i < request.intParam("count", 1); i++) {
                JSONObject token = new JSONObject();
                token.put("fileName", "discover/" + UUID.randomUUID());
                token.put("token", UploadRoutes.token(token.getString("fileName")));
                tokens.add(token);
            }
            return Response.json(tokens);
        });
        server.on("POST", "/topic", request -> Response.json(post(store, "topic", request)));
        server.on("POST", "/topic/show", request -> {
            JSONObject topic = post(store, "topic", request);
            topic.put("type", "show");
            return Response.json(topic);
        });
        server.on("POST", "/comment", request -> Response.json(post(store, "comment", request)));
        server.on("GET", "/discoverMessage", request -> Response.json(page(request, store.table("discoverMessage")
                .where(m -> m.getIntValue("cid") == request.intParam("cid", 0)
                        && (request.param("type") == null || request.param("type").equals(m.getString("type")))))));

        // Points.
        server.on("GET", "/customer/signInfo", request -> Response.json(account(store, request)));
        server.on("GET", "/pointTask", request -> Response.json(store.table("pointTask").all()));
        // Profile tasks and rating the app: the pointTask row whose "task" names one grants its
        // points up to its limit.
        for (String task : new String[]{"setName", "setWeddingDate"}) {
            server.on("GET", "/pointTask/" + task, request -> {
                JSONObject pointTask = grant(store, request, task);
                JSONObject answer = new JSONObject();
                answer.put("point", pointTask == null ? 0 : pointTask.getIntValue("point"));
                if (pointTask != null) answer.put("message", pointTask.getString("name") + " +" + pointTask.getIntValue("point") + "积分");
                return Response.json(answer);
            });
        }
        server.on("GET", "/appComment/canGetCredits", request -> Response.json(due(store, request, "appComment") != null));
        server.on("POST", "/appComment/getCredits", request -> {
            JSONObject pointTask = grant(store, request, "appComment");
            return Response.json(pointTask == null ? 0 : pointTask.getIntValue("point"));
        });
        server.on("GET", "/pointHistory", request -> Response.json(page(request, store.table("pointHistory")
                .where(h -> h.getIntValue("cid") == request.intParam("cid", 0)))));
        server.on("GET", "/pointGift", request -> {
            List<JSONObject> gifts = new ArrayList<>();
            for (JSONObject gift : store.table("pointGift").all()) gifts.add(gift(store, gift, request));
            return Response.json(gifts);
        });
        server.on("GET", "/pointGift/myExchange", request -> {
            List<JSONObject> gifts = new ArrayList<>();
            for (JSONObject exchange : store.table("pointExchange").where(e -> e.getIntValue("cid") == request.intParam("cid", 0))) {
                JSONObject gift = gift(store, store.table("pointGift").get(exchange.getIntValue("giftId")), request);
                JSONObject receival = new JSONObject();
                receival.put("id", exchange.getIntValue("id"));
                receival.put("coupon", gift.getJSONObject("coupon").clone());
                receival.put("status", exchange.getBooleanValue("used") ? "Used" : "NotUsed");
                receival.put("validTime", gift.get("validTime"));
                gift.put("hddCouponReceival", receival);
                gifts.add(gift);
            }
            return Response.json(page(request, gifts));
        });
        server.on("GET", "/pointGift/{id}", request -> {
            JSONObject gift = store.table("pointGift").get(request.intParam("id", 0));
            return gift == null ? Response.status(404, "no gift") : Response.json(gift(store, gift, request));
        });
        server.on("POST", "/pointGift/{id}/exchange", request -> {
            JSONObject gift = store.table("pointGift").get(request.intParam("id", 0));
            JSONObject account = account(store, request);
            if (gift == null || account.getIntValue("point") < gift.getIntValue("point")
                    || gift(store, gift, request).getIntValue("myExchangeCount") > 0) {
                return Response.json(false);
            }
            JSONObject exchange = new JSONObject();
            exchange.put("cid", account.getIntValue("cid"));
            exchange.put("giftId", gift.getIntValue("id"));
            store.table("pointExchange").insert(exchange);
            store.table("pointHistory").insert(pointChange(account, -gift.getIntValue("point"), "兑换" + gift.getString("productName")));
            return Response.json(true);
        });

        // Wiki.
        server.on("GET", "/wiki/entries", request -> Response.json(wikiTree(store, 0)));
        server.on("GET", "/wiki/banner", request -> Response.json(store.table("wikiBanner").all()));
        server.on("GET", "/wiki/index", request -> Response.json(store.table("wikiEntry").where(e -> e.getBooleanValue("featured"))));
        server.on("GET", "/wiki/hotSearch", request -> {
            List<String> words = new ArrayList<>();
            for (JSONObject word : store.table("wikiHotWord").all()) words.add(word.getString("word"));
            return Response.json(words);
        });
        server.on("GET", "/wiki/qSearch", request -> Response.json(wikiSearch(store, request)));
        server.on("GET", "/wiki/search", request -> Response.json(page(request, wikiSearch(store, request))));

        // Isay: licenses, says, upload tokens.
        server.on("*", "/license", request -> Response.json(store.table("license")
                .first(l -> "sn".equals(request.param("type")) && l.getString("sn").equals(request.param("sn")))));
        server.on("GET", "/licenseId/{id}", request -> Response.json(say(store.table("invitationSay")
                .first(s -> s.getIntValue("licenseId") == request.intParam("id", 0)))));
        server.on("GET", "/list", request -> {
            List<JSONObject> says = new ArrayList<>();
            for (JSONObject say : store.table("invitationSay").where(s -> s.getIntValue("cid") == request.intParam("cid", 0))) says.add(say(say));
            return Response.json(says);
        });
        server.on("GET", "/getImageFileNameAndToken", request -> Response.json(keyAndToken("isay/image/")));
        server.on("GET", "/getRecordFileNameAndToken", request -> Response.json(keyAndToken("isay/record/")));
        server.on("POST", "/deleteQiniuFile", request -> Response.json(request.param("fileName") != null));
        server.on("GET", "/eventHistory", request -> Response.json(store.table("eventHistory")
                .where(e -> String.valueOf(e.getIntValue("invitationId")).equals(request.param("invitationId")))));
        server.on("POST", "/(add|update)", request -> {
            JSONObject say = request.json();
            String title = say.getString("title");
            JSONObject license = store.table("license").get(say.getIntValue("licenseId"));
            if (license == null || title == null || title.isEmpty() || title.length() > 10) return Response.json(false);
            JSONObject saved = store.table("invitationSay").first(s -> s.getIntValue("licenseId") == license.getIntValue("id"));
            if (saved == null) {
                saved = store.table("invitationSay").insert(say);
            } else {
                saved.putAll(say);
                saved.put("id", saved.getIntValue("id"));
                saved.put("modifiedCount", saved.getIntValue("modifiedCount") + 1);
            }
            saved.put("sn", license.getString("sn"));
            license.put("used", true);
            license.put("cid", say.getIntValue("cid"));
            return Response.json(true);
        });
        server.on("GET", "/album/list/data", request -> Response.json(store.table("album")
                .where(a -> a.getIntValue("cid") == request.intParam("cid", 0))));
        server.on("POST", "/relevanceAlbum", request -> {
            JSONObject say = store.table("invitationSay").get(request.intParam("id", 0));
            if (say == null || store.table("album").get(request.intParam("albumId", 0)) == null) return Response.json(false);
            say.put("albumId", request.intParam("albumId", 0));
            return Response.json(true);
        });
        server.on("*", "/(\\d+)", request -> Response.json(say(store.table("invitationSay").get(Integer.parseInt(request.path.substring(1))))));
    }

    private static JSONObject post(Store store, String table, Request request) {
        JSONObject row = request.json();
        row.put("cid", request.intParam("cid", row.getIntValue("cid")));
        row.put("createTime", System.currentTimeMillis());
        return store.table(table).insert(row);
    }

    /** Adds the points (negative: takes them) to the account; answers the history row that tells of it. */
    private static JSONObject pointChange(JSONObject account, int point, String remark) {
        account.put("point", account.getIntValue("point") + point);
        JSONObject history = new JSONObject();
        history.put("cid", account.getIntValue("cid"));
        history.put("point", point);
        history.put("remark", remark);
        history.put("createTime", System.currentTimeMillis());
        return history;
    }

    /** The point task, while the caller has had its points fewer times than its limit; else null. */
    private static JSONObject due(Store store, Request request, String task) {
        JSONObject pointTask = store.table("pointTask").first(t -> task.equals(t.getString("task")));
        return pointTask == null || store.table("pointHistory").where(h -> h.getIntValue("cid") == request.intParam("cid", 0)
                && task.equals(h.getString("task"))).size() >= pointTask.getIntValue("limit") ? null : pointTask;
    }

    /** Gives the caller the task's points if they are due; answers the task then, else null. */
    private static JSONObject grant(Store store, Request request, String task) {
        JSONObject pointTask = due(store, request, task);
        if (pointTask != null) {
            store.table("pointHistory").insert(pointChange(account(store, request), pointTask.getIntValue("point"), pointTask.getString("name"))
                    .fluentPut("task", task));
        }
        return pointTask;
    }

    private static JSONObject account(Store store, Request request) {
        int cid = request.intParam("cid", 0);
        JSONObject account = store.table("pointAccount").first(a -> a.getIntValue("cid") == cid);
        if (account == null) {
            account = new JSONObject();
            account.put("cid", cid);
            int point = 0;
            for (JSONObject h : store.table("pointHistory").where(h -> h.getIntValue("cid") == cid)) point += h.getIntValue("point");
            account.put("point", point);
            store.table("pointAccount").insert(account);
        }
        return account;
    }

    private static JSONObject gift(Store store, JSONObject gift, Request request) {
        JSONObject copy = new JSONObject(gift);
        copy.put("myExchangeCount", store.table("pointExchange").where(e -> e.getIntValue("giftId") == gift.getIntValue("id")
                && e.getIntValue("cid") == request.intParam("cid", 0)).size());
        return copy;
    }

    private static List<JSONObject> wikiSearch(Store store, Request request) {
        String keyword = request.param("keyword") == null ? "" : request.param("keyword");
        return store.table("wikiEntry").where(e -> e.getString("name").contains(keyword)
                || e.getString("content") != null && e.getString("content").contains(keyword));
    }

    private static List<JSONObject> wikiTree(Store store, int parentId) {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : store.table("wikiEntry").where(e -> e.getIntValue("parentId") == parentId)) {
            JSONObject copy = new JSONObject(entry);
            copy.put("childEntries", wikiTree(store, entry.getIntValue("id")));
            entries.add(copy);
        }
        return entries;
    }

    /** A say as the app reads it: with the URLs where its uploaded cover and recording are served. */
    private static JSONObject say(JSONObject say) {
        if (say == null) return null;
        JSONObject view = (JSONObject) say.clone();
        view.put("imageUrl", UploadRoutes.url(say.getString("imageFileName")));
        view.put("recordUrl", UploadRoutes.url(say.getString("recordFileName")));
        return view;
    }

    private static List<String> keyAndToken(String prefix) {
        List<String> result = new ArrayList<>();
        result.add(prefix + UUID.randomUUID());
        result.add(UploadRoutes.token(result.get(0)));
        return result;
    }

    private static List<JSONObject> page(Request request, List<JSONObject> rows) {
        return Store.slice(rows, (request.intParam("page", 1) - 1) * PAGE_SIZE, PAGE_SIZE);
    }
}
