/*
 * Part of the stand-in for the app's server (see AppServer): wedding time, the couple's timeline
 * (lovers, records of posts, moments, tasks and costs, comments, anniversaries, messages), their
 * cloud album and the diary's posts and groups. The caller is the cid query parameter the app adds
 * to each request.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TimeRoutes {

    static final int PAGE_SIZE = 10;

    static void register(AppServer server) {
        Store store = server.store;
        Store.Table lovers = store.table("timeLover");
        Store.Table records = store.table("timeRecord");
        Store.Table posts = store.table("timePost");
        Store.Table moments = store.table("timeMoment");
        Store.Table tasks = store.table("timeTask");
        Store.Table costs = store.table("timeCost");
        Store.Table anniversaries = store.table("timeAnniversary");
        Store.Table messages = store.table("timeMessage");
        Store.Table categories = store.table("timeCategory");
        int[] commentIds = {0};

        // The couple: made from the joined partner of the caller's group on POST.
        server.on("GET", "/timeLover", request -> Response.json(loverView(store, loverOf(store, cid(request)), cid(request))));
        server.on("POST", "/timeLover", request -> {
            int cid = cid(request);
            JSONObject lover = loverOf(store, cid);
            JSONObject partner = (JSONObject) ToolRoutes.mine(store, request).get("partner");
            if (lover == null && partner != null && "joined".equals(partner.getString("status"))) {
                lover = new JSONObject();
                lover.put("cid", cid);
                lover.put("loverCid", partner.getIntValue("customerId"));
                lover.put("visible", true);
                lover.put("remarks", new JSONObject());
                lover.put("createTime", System.currentTimeMillis());
                lover.put("updateTime", System.currentTimeMillis());
                lovers.insert(lover);
            }
            return Response.json(loverView(store, lover, cid));
        });
        server.on("GET", "/timeLover/list", request -> {
            List<JSONObject> visible = lovers.where(l -> l.getBooleanValue("visible"));
            visible.sort((a, b) -> Long.compare(b.getLongValue("updateTime"), a.getLongValue("updateTime")));
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject lover : page(visible, request)) {
                JSONObject view = loverView(store, lover, lover.getIntValue("cid"));
                for (JSONObject record : recordsOf(store, lover.getIntValue("id"))) {
                    if (record.get("timePost") != null) {
                        view.put("timeRecord", record);
                        break;
                    }
                }
                views.add(view);
            }
            return Response.json(views);
        });
        server.on("POST", "/timeLover/visible", request -> {
            JSONObject lover = lovers.get(request.intParam("id", 0));
            if (lover == null) return Response.json(false);
            lover.put("visible", Boolean.parseBoolean(request.param("visible")));
            return Response.json(true);
        });
        server.on("POST", "/timeLover/remark", request -> {
            JSONObject lover = loverOf(store, cid(request));
            if (lover == null) return Response.json(false);
            lover.getJSONObject("remarks").put(String.valueOf(cid(request)), request.param("remark"));
            return Response.json(true);
        });

        // Records, newest first, each holding its post, moment, task or cost.
        server.on("GET", "/timeRecord/list", request ->
                Response.json(page(recordsOf(store, request.intParam("loverId", 0)), request)));
        server.on("GET", "/timeRecord/hasNew", request -> {
            int newest = request.intParam("id", 0);
            return Response.json(!records.where(r -> r.getIntValue("loverId") == request.intParam("loverId", 0)
                    && r.getIntValue("id") > newest).isEmpty());
        });

        for (String kind : new String[]{"timePost", "timeMoment", "timeAnniversary", "image"}) {
            server.on("GET", "/" + kind + "/token", request -> {
                JSONArray tokens = new JSONArray();
                for (int i = 0; i < request.intParam("count", 1); i++) {
                    JSONObject token = new JSONObject();
                    token.put("fileName", kind + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
                    token.put("token", UploadRoutes.token(token.getString("fileName")));
                    tokens.add(token);
                }
                return Response.json(tokens);
            });
        }

        server.on("POST", "/timePost", request -> {
            JSONObject post = request.json();
            post.put("cid", cid(request));
            post.put("createTime", System.currentTimeMillis());
            post.put("timeComments", new JSONArray());
            JSONArray images = new JSONArray();
            for (Object fileName : post.getJSONArray("fileNames") == null ? new JSONArray() : post.getJSONArray("fileNames")) {
                JSONObject image = new JSONObject();
                image.put("url", fileName);
                images.add(image);
            }
            post.put("images", images);
            posts.insert(post);
            addRecord(store, post, "timePost");
            return Response.json(post);
        });
        server.on("POST", "/timePost/delete", request -> Response.json(deleteWithRecord(store, posts, "timePost", request.intParam("id", 0))));
        server.on("POST", "/timePost/comment", request -> {
            JSONObject body = request.json();
            JSONObject post = posts.get(body.getIntValue("productId"));
            if (post == null) return Response.status(404, "no post");
            JSONObject comment = new JSONObject();
            comment.put("id", ++commentIds[0]);
            comment.put("cid", body.getIntValue("cid"));
            comment.put("content", body.getString("content"));
            post.getJSONArray("timeComments").add(comment);
            if (post.getIntValue("cid") != comment.getIntValue("cid")) {
                JSONObject message = new JSONObject();
                message.put("receiverCid", post.getIntValue("cid"));
                message.put("senderCid", comment.getIntValue("cid"));
                message.put("relatedProductId", post.getIntValue("id"));
                message.put("content", comment.getString("content"));
                message.put("createTime", System.currentTimeMillis());
                message.put("senderCustomer", store.table("customer").get(comment.getIntValue("cid")));
                messages.insert(message);
            }
            return Response.json(comment);
        });
        server.on("POST", "/timePost/comment/delete", request -> {
            int id = request.intParam("id", 0);
            for (JSONObject post : posts.all()) {
                if (post.getJSONArray("timeComments").removeIf(c -> ((JSONObject) c).getIntValue("id") == id)) {
                    return Response.json(true);
                }
            }
            return Response.json(false);
        });

        // The day's photo moment and the partner's reply to it.
        server.on("POST", "/timeMoment", request -> {
            JSONObject moment = request.json();
            moment.put("cid", cid(request));
            moment.put("createTime", System.currentTimeMillis());
            moments.insert(moment);
            addRecord(store, moment, "timeMoment");
            return Response.json(moment);
        });
        server.on("POST", "/timeMoment/reply", request -> {
            JSONObject reply = request.json();
            JSONObject moment = moments.get(reply.getIntValue("id"));
            if (moment == null || moment.get("replyDate") != null) return Response.status(400, "no moment to reply");
            for (String key : reply.keySet()) {
                if (key.startsWith("reply")) moment.put(key, reply.get(key));
            }
            return Response.json(moment);
        });
        server.on("GET", "/timeMoment/existNotReply", request -> {
            List<JSONObject> open = moments.where(m -> m.getIntValue("loverId") == request.intParam("loverId", 0) && m.get("replyDate") == null);
            return Response.json(open.isEmpty() ? null : open.get(open.size() - 1));
        });
        server.on("DELETE", "/timeMoment/{id}", request -> Response.json(deleteWithRecord(store, moments, "timeMoment", request.intParam("id", 0))));

        // Tasks and costs: a new one also makes a record on the timeline.
        server.on("POST", "/timeTask", request -> {
            JSONObject task = request.json();
            task.put("cid", cid(request));
            task.put("createTime", System.currentTimeMillis());
            tasks.insert(task);
            addRecord(store, task, "timeTask");
            return Response.json(task);
        });
        server.on("POST", "/timeTask/update", request -> Response.json(update(tasks, request.json())));
        server.on("GET", "/timeTask/list", request -> Response.json(tasks.where(t -> t.getIntValue("loverId") == request.intParam("loverId", 0)
                && t.getBooleanValue("finished") == Boolean.parseBoolean(request.param("finished")))));
        server.on("POST", "/timeTask/delete", request -> Response.json(deleteWithRecord(store, tasks, "timeTask", request.intParam("id", 0))));
        server.on("POST", "/timeTask/finish", request -> {
            JSONObject task = tasks.get(request.intParam("id", 0));
            if (task == null) return Response.json(false);
            boolean finished = Boolean.parseBoolean(request.param("finished"));
            task.put("finished", finished);
            task.put("finishCid", finished ? cid(request) : 0);
            task.put("actualFinishTime", finished ? System.currentTimeMillis() : null);
            return Response.json(true);
        });
        server.on("POST", "/timeCost", request -> {
            JSONObject cost = request.json();
            cost.put("cid", cid(request));
            cost.put("createTime", System.currentTimeMillis());
            costs.insert(cost);
            addRecord(store, cost, "timeCost");
            return Response.json(cost);
        });
        server.on("POST", "/timeCost/update", request -> Response.json(update(costs, request.json())));
        server.on("GET", "/timeCost/list", request -> Response.json(costs.where(c -> c.getIntValue("loverId") == request.intParam("loverId", 0))));
        server.on("POST", "/timeCost/delete", request -> Response.json(deleteWithRecord(store, costs, "timeCost", request.intParam("id", 0))));
        server.on("GET", "/timeCost/category/list", request -> Response.json(Arrays.asList("婚纱摄影", "婚宴", "婚庆", "婚戒", "蜜月", "其他")));

        server.on("GET", "/timeAnniversary/list", request -> Response.json(anniversaries.where(a -> a.getIntValue("loverId") == request.intParam("loverId", 0))));
        server.on("POST", "/timeAnniversary", request -> {
            JSONObject anniversary = request.json();
            anniversary.put("cid", cid(request));
            return Response.json(anniversaries.insert(anniversary));
        });
        server.on("POST", "/timeAnniversary/update", request -> Response.json(update(anniversaries, request.json())));
        server.on("POST", "/timeAnniversary/delete", request -> {
            anniversaries.delete(request.intParam("id", 0));
            return Response.json(null);
        });

        server.on("GET", "/timeMessage", request -> {
            List<JSONObject> mine = messages.where(m -> m.getIntValue("receiverCid") == cid(request));
            Collections.reverse(mine);
            return Response.json(page(mine, request));
        });

        // The couple's cloud album: the pictures kept for either of them, each with its address.
        server.on("GET", "/cloudImage", request -> {
            JSONObject lover = loverOf(store, cid(request));
            List<JSONObject> images = store.table("cloudImage").where(i -> i.getIntValue("cid") == cid(request)
                    || lover != null && (i.getIntValue("cid") == lover.getIntValue("cid") || i.getIntValue("cid") == lover.getIntValue("loverCid")));
            images.replaceAll(i -> ((JSONObject) i.clone()).fluentPut("url", UploadRoutes.url(i.getString("fileName"))));
            return Response.json(images);
        });

        // The diary: groups (categories) of a diary, and its posts.
        server.on("GET", "/category/list", request -> Response.json(categories.where(c -> c.getIntValue("diaryId") == request.intParam("diaryId", 0))));
        server.on("POST", "/category", request -> {
            JSONObject category = request.json();
            category.put("postCount", 0);
            return Response.json(categories.insert(category));
        });
        server.on("DELETE", "/category/delete/{id}", request -> {
            JSONObject category = categories.get(request.intParam("id", 0));
            return Response.json(category != null && category.getIntValue("postCount") == 0 && categories.delete(category.getIntValue("id")));
        });
        server.on("POST", "/post", request -> {
            JSONObject post = request.json();
            post.put("cid", cid(request));
            post.put("createTime", System.currentTimeMillis());
            JSONObject category = categories.get(post.getIntValue("categoryId"));
            if (category != null) category.put("postCount", category.getIntValue("postCount") + 1);
            return Response.json(store.table("diaryPost").insert(post));
        });
    }

    private static int cid(Request request) {
        return request.intParam("cid", 0);
    }

    static JSONObject loverOf(Store store, int cid) {
        return store.table("timeLover").first(l -> l.getIntValue("cid") == cid || l.getIntValue("loverCid") == cid);
    }

    /** The couple as the given member sees it: customer is that member, customerLover the other. */
    private static JSONObject loverView(Store store, JSONObject lover, int viewer) {
        if (lover == null) return null;
        int id = lover.getIntValue("id");
        int other = lover.getIntValue("cid") == viewer ? lover.getIntValue("loverCid") : lover.getIntValue("cid");
        JSONObject me = store.table("customer").get(viewer);
        JSONObject partner = store.table("customer").get(other);
        JSONObject view = new JSONObject();
        view.put("id", id);
        view.put("cid", viewer);
        view.put("loverCid", other);
        view.put("customerName", me == null ? null : me.getString("name"));
        view.put("customerHeadImageFileName", me == null ? null : me.getString("headImageUrl"));
        view.put("customerLoverName", partner == null ? null : partner.getString("name"));
        view.put("customerLoverHeadImageFileName", partner == null ? null : partner.getString("headImageUrl"));
        view.put("remark", lover.getJSONObject("remarks").getString(String.valueOf(other)));
        view.put("loverRemark", lover.getJSONObject("remarks").getString(String.valueOf(viewer)));
        view.put("visible", lover.getBooleanValue("visible"));
        List<JSONObject> all = recordsOf(store, id);
        view.put("recordCount", all.size());
        view.put("myRecordCount", all.stream().filter(r -> r.getIntValue("cid") == viewer).count());
        view.put("loverRecordCount", all.stream().filter(r -> r.getIntValue("cid") == other).count());
        view.put("taskCount", store.table("timeTask").where(t -> t.getIntValue("loverId") == id).size());
        view.put("totalCost", store.table("timeCost").where(c -> c.getIntValue("loverId") == id).stream().mapToLong(c -> c.getLongValue("cost")).sum());
        view.put("anniversaryCount", store.table("timeAnniversary").where(a -> a.getIntValue("loverId") == id).size());
        JSONArray countdowns = new JSONArray();
        for (JSONObject anniversary : store.table("timeAnniversary").where(a -> a.getIntValue("loverId") == id && a.get("date") != null)) {
            JSONObject countdown = new JSONObject();
            long days = daysUntilNext(anniversary.getDate("date"));
            countdown.put("anniversary", days == 0 ? "今天是" + anniversary.getString("content")
                    : "距离" + anniversary.getString("content") + "还有" + days + "天");
            countdowns.add(countdown);
        }
        view.put("anniversaries", countdowns);
        view.put("createTime", lover.get("createTime"));
        view.put("updateTime", lover.get("updateTime"));
        return view;
    }

    /** Whole days from today to the date's next yearly return (0 when it is today). */
    static long daysUntilNext(java.util.Date date) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.LocalDate today = java.time.LocalDate.now(zone);
        java.time.LocalDate day = date.toInstant().atZone(zone).toLocalDate();
        java.time.LocalDate next = day.withYear(today.getYear());
        if (next.isBefore(today)) next = next.plusYears(1);
        return java.time.temporal.ChronoUnit.DAYS.between(today, next);
    }

    private static List<JSONObject> recordsOf(Store store, int loverId) {
        List<JSONObject> found = store.table("timeRecord").where(r -> r.getIntValue("loverId") == loverId);
        Collections.reverse(found);
        return found;
    }

    private static void addRecord(Store store, JSONObject item, String kind) {
        JSONObject record = new JSONObject();
        record.put("cid", item.getIntValue("cid"));
        record.put("loverId", item.getIntValue("loverId"));
        record.put("createTime", item.get("createTime"));
        record.put(kind, item);
        store.table("timeRecord").insert(record);
        JSONObject lover = store.table("timeLover").get(item.getIntValue("loverId"));
        if (lover != null) lover.put("updateTime", item.get("createTime"));
    }

    private static boolean deleteWithRecord(Store store, Store.Table table, String kind, int id) {
        for (JSONObject record : store.table("timeRecord").where(r -> r.get(kind) != null && r.getJSONObject(kind).getIntValue("id") == id)) {
            store.table("timeRecord").delete(record.getIntValue("id"));
        }
        return table.delete(id);
    }

    private static JSONObject update(Store.Table table, JSONObject body) {
        JSONObject row = table.get(body.getIntValue("id"));
        if (row == null) return null;
        row.putAll(body);
        return row;
    }

    private static List<JSONObject> page(List<JSONObject> rows, Request request) {
        return Store.slice(rows, (request.intParam("page", 1) - 1) * PAGE_SIZE, PAGE_SIZE);
    }
}
