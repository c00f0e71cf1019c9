/*
 * Part of the stand-in for the app's server (see AppServer): circles, i.e. a couple's private
 * photo circle with its members and roles (creator, admin, normal, ghost), albums, posts with
 * likes and comments, reports, the circle's messages and the blacklist.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class CircleRoutes {

    private static final Random random = new Random();

    static void register(AppServer server) {
        Store store = server.store;
        Store.Table circles = store.table("circle");
        Store.Table members = store.table("circleMember");
        Store.Table albums = store.table("circleAlbum");
        Store.Table posts = store.table("circlePost");
        Store.Table ups = store.table("circleUp");
        Store.Table comments = store.table("circleComment");
        Store.Table messages = store.table("circleMessage");

        server.on("GET", "/circle/list", request -> {
            JSONObject user = AccountRoutes.loggedIn(store, request);
            List<JSONObject> result = new ArrayList<>();
            if (user != null) {
                for (JSONObject member : members.where(m -> m.getIntValue("cid") == user.getIntValue("id") && active(m))) {
                    JSONObject circle = circles.get(member.getIntValue("circleId"));
                    if (circle != null && !circle.getBooleanValue("deleted")) {
                        result.add(circleView(store, circle, user));
                    }
                }
            }
            return Response.json(result);
        });
        server.on("GET", "/circle/getImageFileNameAndToken", request -> Response.json(uploadToken("circle")));
        server.on("GET", "/circle", request -> {
            JSONObject circle = "invitationSay".equals(request.param("type"))
                    ? circles.first(c -> c.getIntValue("invitationSayId") == request.intParam("invitationSayId", -1) && !c.getBooleanValue("deleted"))
                    : circles.first(c -> c.getString("key").equals(request.param("circleKey")) && !c.getBooleanValue("deleted"));
            return Response.json(circle == null ? null : circleView(store, circle, AccountRoutes.loggedIn(store, request)));
        });
        server.on("POST", "/circle", request -> {
            JSONObject user = user(store, request);
            JSONObject body = request.json();
            if (body.containsKey("circleId")) {
                return join(store, user, body);
            }
            // one circle per creator, found by the creator's mobile as its key
            if (circles.first(c -> c.getIntValue("creatorCid") == user.getIntValue("id") && !c.getBooleanValue("deleted")) != null) {
                return Response.status(400, "你已经创建过婚礼圈，一个用户只能创建一个婚礼圈");
            }
            body.remove("id");
            body.put("key", user.getString("mobile"));
            body.put("creatorCid", user.getIntValue("id"));
            body.put("deleted", false);
            JSONObject circle = circles.insert(body);
            JSONObject member = new JSONObject();
            member.put("cid", user.getIntValue("id"));
            member.put("circleId", circle.getIntValue("id"));
            member.put("identity", request.param("identity"));
            member.put("role", "creator");
            members.insert(member);
            return Response.json(circleView(store, circle, user));
        });
        server.on("POST", "/circle/update", request -> {
            JSONObject body = request.json();
            JSONObject circle = managed(store, request, body.getIntValue("id"));
            for (String field : new String[]{"groom", "bride", "hotelAddress", "weddingDate", "longitude", "latitude"}) {
                if (body.containsKey(field)) {
                    circle.put(field, body.get(field));
                }
            }
            return Response.json(true);
        });
        server.on("GET", "/circle/{id}", request -> {

            JSONObject circle = circles.get(request.intParam("id", 0));
            return Response.json(circle == null || circle.getBooleanValue("deleted") ? null : circleView(store, circle, AccountRoutes.loggedIn(store, request)));
        });
        server.on("POST", "/circle/{id}/delete", request -> {
            JSONObject user = user(store, request);
            JSONObject circle = circles.get(request.intParam("id", 0));
            if (circle == null || circle.getIntValue("creatorCid") != user.getIntValue("id")) {
                return Response.text("只有创建者可以删除婚礼圈");
            }
            String mobile = user.getString("mobile");
            JSONObject code = store.table("verificationCode").first(c -> c.getString("mobile").equals(mobile)
                    && c.getString("code").equals(request.param("verificationCode")));
            if (code == null) {
                return Response.text("验证码错误");
            }
            circle.put("deleted", true);
            return Response.text("success");
        });
        server.on("PUT", "/circle/{id}/{type}/{productId}", request -> {
            JSONObject circle = managed(store, request, request.intParam("id", 0));
            String field = request.param("type");
            if (!field.equals("albumId") && !field.equals("invitationId") && !field.equals("invitationSayId")) {
                return Response.status(400, "unknown product " + request.param("type"));
            }
            circle.put(field, request.intParam("productId", 0));
            return Response.json(true);
        });
        server.on("POST", "/circle/{id}/canWechatGuestVisit", request -> {
            managed(store, request, request.intParam("id", 0)).put("canWechatGuestVisit", Boolean.parseBoolean(request.param("canWechatGuestVisit")));
            return Response.json(null);
        });
        server.on("POST", "/circle/{id}/canWechatGuestOperate", request -> {
            managed(store, request, request.intParam("id", 0)).put("canWechatGuestOperate", Boolean.parseBoolean(request.param("canWechatGuestOperate")));
            return Response.json(null);
        });
        server.on("GET", "/verificationCode/{mobile}", request -> {
            JSONObject code = new JSONObject();
            code.put("mobile", request.param("mobile"));
            code.put("code", String.format("%06d", random.nextInt(1000000)));
            store.table("verificationCode").insert(code);
            return Response.json(true);
        });

        server.on("GET", "/circleMember/isGroomAndBrideJoined", request -> {
            int circleId = request.intParam("circleId", 0);
            JSONObject answer = new JSONObject();
            answer.put("groom", identityTaken(store, circleId, "新郎"));
            answer.put("bride", identityTaken(store, circleId, "新娘"));
            return Response.json(answer);
        });
        server.on("POST", "/circleMember", request -> join(store, user(store, request), request.json()));
        server.on("POST", "/circleMember/updateLastLoginTime", request -> {
            JSONObject member = member(store, user(store, request), request.intParam("circleId", 0));
            if (member == null) {
                return Response.json(false);
            }
            member.put("lastLoginTime", System.currentTimeMillis());
            return Response.json(true);
        });
        server.on("POST", "/circleMember/exit", request -> {
            JSONObject member = member(store, user(store, request), request.intParam("circleId", 0));
            // the creator deletes the circle instead of leaving it
            if (member == null || "creator".equals(member.getString("role"))) {
                return Response.json(false);
            }
            member.put("deleted", true);
            return Response.json(true);
        });
        server.on("GET", "/circleMember/list", request -> {
            int circleId = request.intParam("circleId", 0);
            member(store, user(store, request), circleId);
            return Response.json(memberViews(store, members.where(m -> m.getIntValue("circleId") == circleId && active(m))));
        });
        server.on("GET", "/circleMember/blackList", request -> {
            int circleId = request.intParam("circleId", 0);
            return Response.json(memberViews(store, members.where(m -> m.getIntValue("circleId") == circleId
                    && m.getBooleanValue("blacklisted") && !m.getBooleanValue("deleted"))));
        });
        server.on("POST", "/circleMember/update", request -> {
            JSONObject body = request.json();
            JSONObject member = members.get(body.getIntValue("id"));
            JSONObject user = user(store, request);
            if (member == null) {
                return Response.json(false);
            }
            JSONObject me = member(store, user, member.getIntValue("circleId"));
            boolean self = member.getIntValue("cid") == user.getIntValue("id");
            if (!self && !isManager(me)) {
                return Response.status(403, "没有权限");
            }
            if (body.containsKey("remark")) {
                member.put("remark", body.getString("remark"));
            }
            if (body.containsKey("identity")) {
                member.put("identity", body.getString("identity"));
            }
            // only the creator names admins, and the creator's own role stays
            if (body.containsKey("role") && me != null && "creator".equals(me.getString("role")) && !self) {
                member.put("role", body.getString("role"));
            }
            return Response.json(true);
        });
        server.on("POST", "/circleMember/{id}/{action}", request -> {
            JSONObject target = members.get(request.intParam("id", 0));
            JSONObject me = member(store, user(store, request), request.intParam("circleId", 0));
            if (target == null || !isManager(me) || "creator".equals(target.getString("role"))
                    || target.getIntValue("circleId") != me.getIntValue("circleId")) {
                return Response.text("没有权限");
            }
            switch (request.param("action")) {
                case "addBlackList":
                    target.put("blacklisted", true);
                    break;
                case "removeBlackList":
                    target.put("blacklisted", false);
                    break;
                case "delete":
                    target.put("deleted", true);
                    break;
                default:
                    return Response.status(404, "no route");
            }
            return Response.text("success");
        });

        server.on("GET", "/circleAlbum", request -> {
            int circleId = request.intParam("circleId", 0);
            List<JSONObject> result = new ArrayList<>();
            for (JSONObject album : albums.where(a -> a.getIntValue("circleId") == circleId && !a.getBooleanValue("deleted"))) {
                JSONObject view = (JSONObject) album.clone();
                view.put("postCount", posts.where(p -> p.getIntValue("circleAlbumId") == album.getIntValue("id") && !p.getBooleanValue("deleted")).size());
                result.add(view);
            }
            return Response.json(result);
        });
        server.on("POST", "/circleAlbum", request -> {
            JSONObject body = request.json();
            managed(store, request, body.getIntValue("circleId"));
            body.remove("id");
            return Response.json(albums.insert(body));
        });
        server.on("POST", "/circleAlbum/{id}/delete", request -> {
            JSONObject album = albums.get(request.intParam("id", 0));
            if (album == null) {
                return Response.text("相册不存在");
            }
            managed(store, request, album.getIntValue("circleId"));
            album.put("deleted", true);
            for (JSONObject post : posts.where(p -> p.getIntValue("circleAlbumId") == album.getIntValue("id"))) {
                post.put("circleAlbumId", 0);
            }
            return Response.text("success");
        });

        server.on("GET", "/circlePost/getImageFileNameAndToken", request -> Response.json(uploadToken("circlePost")));
        server.on("GET", "/circlePost", request -> {
            JSONObject user = user(store, request);
            int circleId = request.intParam("circleId", 0);
            if (member(store, user, circleId) == null) {
                return Response.status(403, "你未加入此婚礼圈");
            }
            int albumId = request.intParam("circleAlbumId", 0);
            List<JSONObject> found = posts.where(p -> p.getIntValue("circleId") == circleId && !p.getBooleanValue("deleted")
                    && (albumId == 0 || p.getIntValue("circleAlbumId") == albumId));
            found.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("id")).reversed());
            int rows = request.intParam("rows", 10);
            int from = (request.intParam("page", 1) - 1) * rows;
            List<JSONObject> page = new ArrayList<>();
            for (int i = from; i < Math.min(found.size(), from + rows); i++) {
                page.add(postView(store, found.get(i), user));
            }
            return Response.json(page);
        });
        server.on("GET", "/circlePost/{id}", request -> {
            JSONObject post = posts.get(request.intParam("id", 0));
            return Response.json(post == null ? null : postView(store, post, user(store, request)));
        });
        server.on("POST", "/circlePost", request -> {
            JSONObject user = user(store, request);
            int circleId = request.intParam("circleId", 0);
            JSONObject member = member(store, user, circleId);
            if (member == null || "ghost".equals(member.getString("role"))) {
                return Response.status(403, "想体验完整功能？马上创建或加入婚礼圈吧！");
            }
            JSONObject post = request.json();
            post.remove("id");
            post.put("circleId", circleId);
            post.put("cid", user.getIntValue("id"));
            post.put("identity", member.getString("identity"));
            post.put("createTime", System.currentTimeMillis());
            post.put("deleted", false);
            posts.insert(post);
            notify(store, circleId, user, post.getIntValue("id"), "post", post.getString("content"));
            return Response.json(postView(store, post, user));
        });
        server.on("PUT", "/circlePost/{id}/circleAlbumId/{albumId}", request -> {
            JSONObject post = ownPost(store, request);
            post.put("circleAlbumId", request.intParam("albumId", 0));
            return Response.text("success");
        });
        server.on("POST", "/circlePost/{id}/delete", request -> {
            ownPost(store, request).put("deleted", true);
            return Response.text("success");
        });

        server.on("POST", "/circleUp", request -> {
            JSONObject user = user(store, request);
            JSONObject member = member(store, user, request.intParam("circleId", 0));
            int postId = request.intParam("postId", 0);
            if (member == null) {
                return Response.json(null);
            }
            JSONObject up = ups.first(u -> u.getIntValue("postId") == postId && u.getIntValue("cid") == user.getIntValue("id"));
            if (up == null) {
                up = new JSONObject();
                up.put("postId", postId);
                up.put("cid", user.getIntValue("id"));
                up.put("circleMemberId", member.getIntValue("id"));
                up.put("identity", member.getString("identity"));
                up.put("createTime", System.currentTimeMillis());
                ups.insert(up);
                notify(store, member.getIntValue("circleId"), user, postId, "up", null);
            }
            return Response.json(upView(store, up));
        });
        server.on("POST", "/circleUp/delete", request -> {
            JSONObject user = user(store, request);
            int postId = request.intParam("postId", 0);
            JSONObject up = ups.first(u -> u.getIntValue("postId") == postId && u.getIntValue("cid") == user.getIntValue("id"));
            return Response.json(up != null && ups.delete(up.getIntValue("id")));
        });
        server.on("POST", "/circleComment", request -> {
            JSONObject user = user(store, request);
            int circleId = request.intParam("circleId", 0);
            JSONObject member = member(store, user, circleId);
            if (member == null || "ghost".equals(member.getString("role"))) {
                return Response.status(403, "想体验完整功能？马上创建或加入婚礼圈吧！");
            }
            JSONObject comment = request.json();
            comment.remove("id");
            comment.put("cid", user.getIntValue("id"));
            comment.put("identity", member.getString("identity"));
            comment.put("createTime", System.currentTimeMillis());
            comments.insert(comment);
            notify(store, circleId, user, comment.getIntValue("postId"), "comment", comment.getString("content"));
            JSONObject view = (JSONObject) comment.clone();
            view.put("miniCustomer", customerView(store, user.getIntValue("id")));
            return Response.json(view);
        });
        server.on("POST", "/circleReport", request -> {
            JSONObject report = request.json();
            report.put("cid", user(store, request).getIntValue("id"));
            return Response.json(store.table("circleReport").insert(report));
        });
        server.on("GET", "/circleMessage", request -> {
            JSONObject user = user(store, request);
            List<JSONObject> found = messages.where(m -> m.getIntValue("receiverCid") == user.getIntValue("id"));
            found.sort(Comparator.comparingInt((JSONObject m) -> m.getIntValue("id")).reversed());
            int from = (request.intParam("page", 1) - 1) * 10;
            List<JSONObject> page = new ArrayList<>();
            for (int i = from; i < Math.min(found.size(), from + 10); i++) {
                JSONObject message = found.get(i);
                JSONObject view = (JSONObject) message.clone();
                view.put("miniCustomer", customerView(store, message.getIntValue("senderCid")));
                JSONObject circle = circles.get(message.getIntValue("circleId"));
                view.put("miniCircle", circle == null || circle.getBooleanValue("deleted") ? null : circleView(store, circle, user));
                JSONObject post = posts.get(message.getIntValue("postId"));
                view.put("miniCirclePost", post == null ? null : postView(store, post, user));
                message.put("read", true);
                page.add(view);
            }
            return Response.json(page);
        });
    }

    /** Joins the user to the circle as the member body asks, after the join checks. */
    private static Response join(Store store, JSONObject user, JSONObject body) {
        int circleId = body.getIntValue("circleId");
        JSONObject circle = store.table("circle").get(circleId);
        if (circle == null || circle.getBooleanValue("deleted")) {
            return Response.status(400, "未找到对应婚礼圈，请检查婚礼ID是否正确");
        }
        JSONObject old = store.table("circleMember").first(m -> m.getIntValue("circleId") == circleId
                && m.getIntValue("cid") == user.getIntValue("id") && !m.getBooleanValue("deleted"));
        if (old != null && old.getBooleanValue("blacklisted")) {
            return Response.status(403, "你已被移出该婚礼圈");
        }
        if (old != null) {
            return Response.json(memberView(store, old));
        }
        String identity = body.getString("identity");
        if (("新郎".equals(identity) || "新娘".equals(identity)) && identityTaken(store, circleId, identity)) {
            return Response.status(400, identity + "已经加入婚礼圈");
        }
        String role = "ghost".equals(body.getString("role")) ? "ghost" : "normal";
        JSONObject member = new JSONObject();
        member.put("cid", user.getIntValue("id"));
        member.put("circleId", circleId);
        member.put("identity", identity);
        member.put("role", role);
        store.table("circleMember").insert(member);
        if (!"ghost".equals(role)) {
            notify(store, circleId, user, 0, "member", identity);
        }
        return Response.json(memberView(store, member));
    }

    private static JSONObject user(Store store, Request request) {
        JSONObject user = AccountRoutes.loggedIn(store, request);
        if (user == null) {
            throw new IllegalStateException("请先登录");
        }
        return user;
    }

    private static boolean active(JSONObject member) {
        return !member.getBooleanValue("deleted") && !member.getBooleanValue("blacklisted");
    }

    private static JSONObject member(Store store, JSONObject user, int circleId) {
        return user == null ? null : store.table("circleMember").first(m -> m.getIntValue("circleId") == circleId
                && m.getIntValue("cid") == user.getIntValue("id") && active(m));
    }

    private static boolean isManager(JSONObject member) {
        return member != null && ("creator".equals(member.getString("role")) || "admin".equals(member.getString("role")));
    }

    /** The circle, when the request's user is its creator or an admin. */
    private static JSONObject managed(Store store, Request request, int circleId) {
        JSONObject circle = store.table("circle").get(circleId);
        if (circle == null || !isManager(member(store, user(store, request), circleId))) {
            throw new IllegalStateException("没有权限");
        }
        return circle;
    }

    /** The post, when the request's user wrote it or manages its circle. */
    private static JSONObject ownPost(Store store, Request request) {
        JSONObject user = user(store, request);
        JSONObject post = store.table("circlePost").get(request.intParam("id", 0));
        if (post == null || post.getIntValue("cid") != user.getIntValue("id")
                && !isManager(member(store, user, post.getIntValue("circleId")))) {
            throw new IllegalStateException("没有权限");
        }
        return post;
    }

    private static boolean identityTaken(Store store, int circleId, String identity) {
        return store.table("circleMember").first(m -> m.getIntValue("circleId") == circleId
                && identity.equals(m.getString("identity")) && !m.getBooleanValue("deleted")) != null;
    }

    private static void notify(Store store, int circleId, JSONObject sender, int postId, String type, String content) {
        for (JSONObject member : store.table("circleMember").where(m -> m.getIntValue("circleId") == circleId && active(m)
                && m.getIntValue("cid") != sender.getIntValue("id") && !"ghost".equals(m.getString("role")))) {
            JSONObject message = new JSONObject();
            message.put("senderCid", sender.getIntValue("id"));
            message.put("receiverCid", member.getIntValue("cid"));
            message.put("circleId", circleId);
            message.put("postId", postId);
            message.put("type", type);
            message.put("content", content);
            message.put("read", false);
            message.put("createTime", System.currentTimeMillis());
            store.table("circleMessage").insert(message);
        }
    }

    private static JSONArray uploadToken(String folder) {
        JSONArray answer = new JSONArray();
        String key = folder + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        answer.add(key);
        answer.add(UploadRoutes.token(key));
        return answer;
    }

    private static JSONObject customerView(Store store, int cid) {
        JSONObject customer = store.table("customer").get(cid);
        if (customer == null) {
            return null;
        }
        JSONObject view = (JSONObject) customer.clone();
        view.remove("password");
        return view;
    }

    private static JSONObject circleView(Store store, JSONObject circle, JSONObject user) {
        JSONObject view = (JSONObject) circle.clone();
        int circleId = circle.getIntValue("id");
        JSONObject member = member(store, user, circleId);
        view.put("role", member == null ? null : member.getString("role"));
        view.put("memberCount", store.table("circleMember").where(m -> m.getIntValue("circleId") == circleId && active(m)).size());
        view.put("postCount", store.table("circlePost").where(p -> p.getIntValue("circleId") == circleId && !p.getBooleanValue("deleted")).size());
        return view;
    }

    private static JSONObject memberView(Store store, JSONObject member) {
        JSONObject view = (JSONObject) member.clone();
        view.put("miniCustomer", customerView(store, member.getIntValue("cid")));
        return view;
    }

    private static List<JSONObject> memberViews(Store store, List<JSONObject> found) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject member : found) {
            result.add(memberView(store, member));
        }
        return result;
    }

    private static JSONObject upView(Store store, JSONObject up) {
        JSONObject view = (JSONObject) up.clone();
        view.put("miniCustomer", customerView(store, up.getIntValue("cid")));
        return view;
    }

    private static JSONObject postView(Store store, JSONObject post, JSONObject user) {
        JSONObject view = (JSONObject) post.clone();
        int postId = post.getIntValue("id");
        view.put("miniCustomer", customerView(store, post.getIntValue("cid")));
        // the writer is shown with the identity the member holds now
        JSONObject writer = store.table("circleMember").first(m -> m.getIntValue("circleId") == post.getIntValue("circleId")
                && m.getIntValue("cid") == post.getIntValue("cid"));
        view.put("identity", writer == null ? post.getString("identity") : writer.getString("identity"));
        JSONObject album = store.table("circleAlbum").get(post.getIntValue("circleAlbumId"));
        view.put("albumName", album == null || album.getBooleanValue("deleted") ? null : album.getString("name"));
        List<JSONObject> upViews = new ArrayList<>();
        for (JSONObject up : store.table("circleUp").where(u -> u.getIntValue("postId") == postId)) {
            upViews.add(upView(store, up));
            if (user != null && up.getIntValue("cid") == user.getIntValue("id")) {
                view.put("up", true);
            }
        }
        view.put("miniCircleUps", upViews);
        view.put("upCount", upViews.size());
        List<JSONObject> commentViews = new ArrayList<>();
        for (JSONObject comment : store.table("circleComment").where(c -> c.getIntValue("postId") == postId)) {
            JSONObject commentView = (JSONObject) comment.clone();
            commentView.put("miniCustomer", customerView(store, comment.getIntValue("cid")));
            commentViews.add(commentView);
        }
        view.put("miniCircleComments", commentViews);
        view.put("commentCount", commentViews.size());
        return view;
    }
}
