/*
 * Part of the stand-in for the app's server (see AppServer): accounts, i.e. SMS codes,
 * registration, the logins (password, code, WeChat), password reset, log out, and what the
 * "mine" tab and the profile screens read and write (photo orders, guests' replies, friends'
 * weddings).
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AccountRoutes {

    private static final Random random = new Random();

    static void register(AppServer server) {
        Store store = server.store;
        Store.Table customers = store.table("customer");
        Store.Table codes = store.table("verificationCode");

        // Guests' replies to the caller's invitations, newest first, a page at a time; listing marks them read.
        server.on("GET", "/invitation/reply/list", request -> {
            JSONArray answer = new JSONArray();
            for (JSONObject invitation : store.table("invitation").where(i -> i.getIntValue("cid") == request.intParam("cid", 0))) {
                for (JSONObject reply : store.table("invitationAttendance").where(a -> a.getIntValue("invitationId") == invitation.getIntValue("id"))) {
                    answer.add(((JSONObject) reply.clone()).fluentPut("name", reply.get("guestName")).fluentPut("invitationTitle", invitation.get("title")));
                }
            }
            answer.sort(Comparator.comparingLong(r -> -((JSONObject) r).getLongValue("createTime")));
            int count = request.intParam("count", 30);
            List<Object> page = Store.slice(answer, (request.intParam("page", 1) - 1) * count, count);
            for (Object reply : page) {
                store.table("invitationAttendance").get(((JSONObject) reply).getIntValue("id")).put("read", true);
            }
            return Response.json(page);
        });
        // How many of those replies are new (not listed yet).
        server.on("GET", "/invitation/reply/count", request -> Response.json(store.table("invitationAttendance").where(a -> !a.getBooleanValue("read")
                && store.table("invitation").first(i -> i.getIntValue("id") == a.getIntValue("invitationId") && i.getIntValue("cid") == request.intParam("cid", 0)) != null).size()));

        server.on("GET", "/customer/mobileStatus/{mobile}", request -> {
            JSONObject customer = byMobile(store, request.param("mobile"));
            return Response.text(customer == null ? "unused" : customer.getString("password") == null ? "pwdUnset" : "pwdSet");
        });
        server.on("POST", "/verificationCode/confirm", request ->
                Response.json(codeMatches(store, request.param("mobile"), request.param("verificationCode"))));
        server.on("POST", "/verificationCode/{mobile}", request -> {
            String mobile = request.param("mobile");
            boolean registered = byMobile(store, mobile) != null;
            if ("login".equals(request.param("type")) && !registered) {
                return Response.json(false);
            }
            for (JSONObject old : codes.where(c -> mobile.equals(c.getString("mobile")))) {
                codes.delete(old.getIntValue("id"));
            }
            JSONObject code = new JSONObject();
            code.put("mobile", mobile);
            code.put("code", String.format("%06d", random.nextInt(1000000)));
            codes.insert(code);
            return Response.json(true);
        });
        server.on("POST", "/register", request -> {
            JSONObject body = request.json();
            String mobile = body.getString("mobile");
            if (!codeMatches(store, mobile, request.param("verificationCode"))) {
                return Response.text("验证码错误");
            }
            if (byMobile(store, mobile) != null) {
                return Response.text("手机号已注册");
            }
            JSONObject customer = new JSONObject();
            customer.put("mobile", mobile);
            customer.put("password", body.getString("password"));
            customer.put("new", true);
            customers.insert(customer);
            return Response.text("success");
        });
        server.on("POST", "/loginByPassword", request -> {
            JSONObject customer = byMobile(store, request.param("mobile"));
            if (customer == null || !request.param("password").equals(customer.getString("password"))) {
                return Response.text("");
            }
            return Response.text(newSession(store, customer));
        });
        server.on("POST", "/customer/getCustomerByMobileAndPassword", request -> {
            JSONObject customer = byMobile(store, request.param("mobile"));
            return Response.json(customer != null && request.param("password").equals(customer.getString("password")) ? customer : null);
        });
        server.on("POST", "/customer/getCustomerByMobileAndCode", request -> {
            JSONObject customer = byMobile(store, request.param("mobile"));
            if (customer == null || !codeMatches(store, request.param("mobile"), request.param("verificationCode"))) {
                return Response.json(null);
            }
            JSONObject answer = (JSONObject) customer.clone();
            answer.put("uuid", newSession(store, customer));
            return Response.json(answer);
        });
        server.on("POST", "/resetPwd", request -> {
            String code = request.param("verificationCode");
            JSONObject customer = code == null || code.isEmpty() ? loggedIn(store, request)
                    : codeMatches(store, request.param("mobile"), code) ? byMobile(store, request.param("mobile")) : null;
            if (customer == null) {
                return Response.text(code == null || code.isEmpty() ? "fail" : "验证码错误");
            }
            customer.put("password", request.param("password"));
            return Response.text("success");
        });
        server.on("GET", "/logout", request -> {
            JSONObject customer = loggedIn(store, request);
            if (customer == null) {
                return Response.json(false);
            }
            for (JSONObject session : store.table("session").where(s -> s.getIntValue("cid") == customer.getIntValue("id"))) {
                store.table("session").delete(session.getIntValue("id"));
            }
            return Response.json(true);
        });
        server.on("POST", "/wechat/login", request -> {
            String unionId = request.json().getString("unionid");
            JSONObject customer = customers.first(c -> unionId != null && unionId.equals(c.getString("wechatUnionId")));
            if (customer == null) {
                return Response.json(null);
            }
            JSONObject answer = (JSONObject) customer.clone();
            answer.put("uuid", newSession(store, customer));
            return Response.json(answer);
        });
        server.on("POST", "/wechat/relate", request -> {
            String mobile = request.param("mobile");
            if (request.param("unionId") == null || !codeMatches(store, mobile, request.param("verificationCode"))) {
                return Response.status(400, "验证码错误");
            }
            JSONObject customer = byMobile(store, mobile);
            if (customer == null) {
                customer = new JSONObject();
                customer.put("mobile", mobile);
                customer.put("new", true);
                customers.insert(customer);
            }
            customer.put("wechatUnionId", request.param("unionId"));
            JSONObject answer = (JSONObject) customer.clone();
            answer.put("uuid", newSession(store, customer));
            return Response.json(answer);
        });
        // Binding WeChat from the profile: whether another account holds it, then moving it to the caller.
        server.on("POST", "/wechat/checkBinding", request -> {
            String unionId = request.json().getString("unionid");
            boolean bound = customers.first(c -> unionId != null && unionId.equals(c.getString("wechatUnionId"))
                    && c.getIntValue("id") != request.intParam("cid", 0)) != null;
            return Response.json(new JSONObject().fluentPut("isBinding", bound).fluentPut("message", bound ? "该微信已绑定其他账号，是否改为绑定当前账号？" : null));
        });
        server.on("POST", "/customer/{id}/relateWechat", request -> {
            JSONObject customer = loggedIn(store, request);
            String unionId = request.json().getString("unionid");
            if (customer == null || customer.getIntValue("id") != request.intParam("id", 0) || unionId == null) {
                return Response.status(400, "绑定失败");
            }
            for (JSONObject holder : customers.where(c -> unionId.equals(c.getString("wechatUnionId")))) {
                holder.remove("wechatUnionId");
            }
            customer.put("wechatUnionId", unionId);
            return Response.json(true);
        });
        // What the user follows: hotels, merchants, services and works (mallFollow, by type),
        // photo teams and liked cloud images; removing several at once.
        Store.Table follows = store.table("mallFollow");
        String[][] followLists = {{"/follow", "Hotel", "hotel", "hotelId"}, {"/follow/merchant", "Merchant", "merchant", "merchantId"},
                {"/follow/service", "Service", "mallService", "mallServiceId"}, {"/follow/work", "Work", "mallWork", "mallWorkId"}};
        for (String[] list : followLists) {
            server.on("GET", list[0], request -> {
                JSONArray answer = new JSONArray();
                for (JSONObject follow : follows.where(f -> list[1].equals(f.getString("type")) && f.getIntValue("cid") == request.intParam("cid", 0))) {
                    JSONObject row = (JSONObject) follow.clone();
                    row.put(list[3], follow.getIntValue("targetId"));
                    row.put(list[2], store.table(list[2]).get(follow.getIntValue("targetId")));
                    answer.add(row);
                }
                return Response.json(answer);
            });
        }
        server.on("GET", "/photoTeamFollow", request -> {
            JSONArray answer = new JSONArray();
            for (JSONObject follow : store.table("photoTeamFollow").where(f -> f.getIntValue("cid") == request.intParam("cid", 0))) {
                answer.add(new JSONObject().fluentPut("id", follow.get("id")).fluentPut("photoTeam", store.table("photoTeam").get(follow.getIntValue("teamId"))));
            }
            return Response.json(answer);
        });
        server.on("GET", "/photoImageCloud/listUp", request -> {
            JSONArray answer = new JSONArray();
            for (JSONObject up : store.table("photoImageCloudUp").where(u -> u.getIntValue("cid") == request.intParam("cid", 0))) {
                answer.add(store.table("photoImageCloud").get(up.getIntValue("imageCloudId")));
            }
            return Response.json(answer);
        });
        server.on("POST", "/follow/deleteMulti", request -> {
            JSONObject form = request.json();
            int cid = request.intParam("cid", 0);
            String[][] kinds = {{"hotelIds", "Hotel"}, {"merchantIds", "Merchant"}, {"serviceIds", "Service"}, {"workIds", "Work"}};
            for (String[] kind : kinds) {
                List<Integer> ids = form.getJSONArray(kind[0]) == null ? new JSONArray().toJavaList(Integer.class) : form.getJSONArray(kind[0]).toJavaList(Integer.class);
                for (JSONObject follow : follows.where(f -> kind[1].equals(f.getString("type")) && f.getIntValue("cid") == cid && ids.contains(f.getIntValue("targetId")))) {
                    follows.delete(follow.getIntValue("id"));
                }
            }
            JSONArray teams = form.getJSONArray("photoTeamIds");
            for (JSONObject follow : store.table("photoTeamFollow").where(f -> f.getIntValue("cid") == cid && teams != null && teams.contains(f.getIntValue("teamId")))) {
                store.table("photoTeamFollow").delete(follow.getIntValue("id"));
            }
            return Response.json(true);
        });

        // The user's photo orders: list, one order, its progress, cancelling, answering a change
        // the studio made, and the order's payments.
        Store.Table orders = store.table("photoFollowOrder");
        server.on("GET", "/photoFollowOrder/list", request -> Response.json(orders.where(o -> o.getIntValue("cid") == request.intParam("cid", 0))));
        // The caller's newest order still in effect (not cancelled): the mine tab's pre-shoot row.
        server.on("GET", "/photoFollowOrder/effectOrder", request -> Response.json(orders.where(o -> o.getIntValue("cid") == request.intParam("cid", 0)
                && !"失效".equals(o.getString("status"))).stream().max(Comparator.comparingInt(o -> o.getIntValue("id"))).orElse(null)));
        server.on("GET", "/photoFollowOrder/progress", request -> {
            JSONObject order = orders.get(request.intParam("id", 0));
            return Response.json(order == null || order.getJSONArray("progressItems") == null ? new JSONArray() : order.getJSONArray("progressItems"));
        });
        server.on("GET", "/photoFollowOrder/selfSpend", request -> {
            JSONObject order = orders.get(request.intParam("id", 0));
            return Response.json(order == null || order.getJSONArray("selfSpends") == null ? new JSONArray() : order.getJSONArray("selfSpends"));
        });
        server.on("GET", "/photoFollowOrder/{id}/status/cancel", request -> {
            JSONObject order = orders.get(request.intParam("id", 0));
            if (order == null || order.getIntValue("cid") != request.intParam("cid", 0)) {
                return Response.json(null);
            }
            order.put("status", "失效");
            return Response.json(order);
        });
        for (String status : new String[]{"accepted", "rejected"}) {
            server.on("GET", "/photoFollowOrderModification/{id}/status/" + status, request -> {
                for (JSONObject order : orders.where(o -> o.getIntValue("cid") == request.intParam("cid", 0))) {
                    JSONArray modifications = order.getJSONArray("photoFollowOrderModifications");
                    for (int i = 0; modifications != null && i < modifications.size(); i++) {
                        JSONObject modification = modifications.getJSONObject(i);
                        if (modification.getIntValue("id") == request.intParam("id", 0) && "wait".equals(modification.getString("status"))) {
                            modification.put("status", status);
                            return Response.json(true);
                        }
                    }
                }
                return Response.json(false);
            });
        }
        // The link on an order's preparation page that marks its advice read.
        server.on("POST", "/photoOrder/{id}/preparation/readAdvise", request -> {
            JSONObject order = orders.get(request.intParam("id", 0));
            if (order == null || order.getIntValue("cid") != request.intParam("cid", 0)) {
                return Response.status(404, "no such order");
            }
            order.put("adviseRead", true);
            return Response.json(null);
        });
        server.on("GET", "/payment/list", request -> Response.json(store.table("payment").where(
                p -> p.getIntValue("photoFollowOrderId") == request.intParam("followOrderId", 0) && p.getBooleanValue("paid"))));
        // The avatar: a key and token for the upload, then the uploaded key as the head image.
        server.on("GET", "/customer/getImageFileNameAndToken", request -> {
            String key = "customer/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            JSONArray answer = new JSONArray();
            answer.add(key);
            answer.add(UploadRoutes.token(key));
            return Response.json(answer);
        });
        server.on("POST", "/customer/updateHeadImageFileName", request -> {
            JSONObject customer = loggedIn(store, request);
            String key = request.param("headImageFileName");
            if (customer == null || key == null || !store.uploads.containsKey(key)) {
                return Response.text("");
            }
            customer.put("headImageFileName", key);
            return Response.text(key);
        });
        // Recommending friends: what the referrer (by hddAccountId) earned from friends' deals,
        // what is left to withdraw, the unread notes of new money and new invites, the friends
        // invited, and withdrawing the earnings to a bank card (checked by an SMS code).
        Store.Table referrals = store.table("referral");
        server.on("GET", "/referrer/{id}/earningCount", request -> Response.json(referrals.where(
                r -> r.getIntValue("referrerId") == request.intParam("id", 0)).stream().mapToInt(r -> r.getIntValue("money")).sum()));
        server.on("GET", "/referrer/{id}/withdrawableCount", request -> Response.json(withdrawable(store, request.intParam("id", 0))));
        server.on("GET", "/referrer/{id}/unreadMoneyMessage", request -> Response.json(referrals.where(
                r -> r.getIntValue("referrerId") == request.intParam("id", 0) && r.getIntValue("money") > 0 && !r.getBooleanValue("read")).size()));
        server.on("GET", "/referrer/{id}/unreadInviteMessage", request -> Response.json(referrals.where(
                r -> r.getIntValue("referrerId") == request.intParam("id", 0) && !r.getBooleanValue("read")).size()));
        server.on("POST", "/referrer/{id}/inviteFriend", request -> {
            String mobile = request.param("mobile");
            if (referrals.first(r -> mobile.equals(r.getString("mobile"))) != null) {
                return Response.json(new JSONObject().fluentPut("status", "invited"));
            }
            referrals.insert(new JSONObject().fluentPut("referrerId", request.intParam("id", 0)).fluentPut("name", request.param("name"))
                    .fluentPut("mobile", mobile).fluentPut("city", request.param("city")).fluentPut("weddingDate", request.param("weddingDateTimestamp"))
                    .fluentPut("progress", "已推荐").fluentPut("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            return Response.json(new JSONObject().fluentPut("status", "success"));
        });
        server.on("GET", "/referrer/{id}/inviteHistory", request -> Response.json(referrals.where(r -> r.getIntValue("referrerId") == request.intParam("id", 0))));
        server.on("GET", "/referrer/{id}/inviteCount", request -> Response.json(referrals.where(r -> r.getIntValue("referrerId") == request.intParam("id", 0)).size()));
        server.on("GET", "/referrer/{id}/dealCount", request -> Response.json(referrals.where(
                r -> r.getIntValue("referrerId") == request.intParam("id", 0) && r.getIntValue("money") > 0).size()));
        Store.Table withdrawals = store.table("withdrawal");
        server.on("GET", "/referrer/{id}/moneyHistory", request -> {
            int id = request.intParam("id", 0);
            JSONArray answer = new JSONArray();
            for (JSONObject deal : referrals.where(r -> r.getIntValue("referrerId") == id && r.getIntValue("money") > 0)) {
                answer.add(new JSONObject().fluentPut("title", deal.getString("name") + "成单 +" + deal.getIntValue("money")).fluentPut("date", deal.get("dealTime")));
            }
            for (JSONObject withdrawal : withdrawals.where(w -> w.getIntValue("referrerId") == id)) {
                answer.add(new JSONObject().fluentPut("title", "提现 -" + withdrawal.getIntValue("deposit")).fluentPut("date", withdrawal.get("createTime")));
            }
            return Response.json(answer);
        });
        server.on("POST", "/referrer/{id}/withdrawDeposit", request -> {
            JSONObject customer = loggedIn(store, request);
            JSONObject withdrawal = request.json();
            int id = request.intParam("id", 0);
            if (customer == null || customer.getIntValue("hddAccountId") != id || !codeMatches(store, customer.getString("mobile"), withdrawal.getString("verificationCode"))) {
                return Response.text("验证码错误");
            }
            if (withdrawal.getIntValue("deposit") <= 0 || withdrawal.getIntValue("deposit") > withdrawable(store, id)) {
                return Response.text("超出可兑换金额");
            }
            withdrawal.remove("verificationCode");
            withdrawals.insert(withdrawal.fluentPut("referrerId", id).fluentPut("createTime", System.currentTimeMillis()));
            return Response.text("提现申请已提交");
        });
        // Friends' weddings: the contacts a user uploads (a list, or the list's text), and how many
        // photo orders those friends made, with the contact's name of the newest one.
        server.on("POST", "/customerRelation/add", request -> {
            Object relations = request.json().get("customerRelations");
            JSONArray contacts = relations instanceof String ? JSONArray.parseArray((String) relations) : (JSONArray) relations;
            int cid = request.intParam("cid", 0);
            if (customers.get(cid) == null || contacts == null) {
                return Response.json(false);
            }
            for (Object contact : contacts) {
                String mobile = ((JSONObject) contact).getString("mobile");
                if (store.table("customerRelation").first(r -> r.getIntValue("cid") == cid && r.getString("mobile").equals(mobile)) == null) {
                    store.table("customerRelation").insert(((JSONObject) contact).fluentPut("cid", cid));
                }
            }
            return Response.json(true);
        });
        server.on("GET", "/customerRelationOrder/new", request -> {
            JSONObject answer = new JSONObject().fluentPut("count", 0);
            for (JSONObject order : orders.all()) {
                JSONObject owner = customers.get(order.getIntValue("cid"));
                JSONObject relation = owner == null ? null : store.table("customerRelation").first(r -> r.getIntValue("cid") == request.intParam("cid", 0)
                        && r.getString("mobile").equals(owner.getString("mobile")));
                if (relation != null) answer.fluentPut("count", answer.getIntValue("count") + 1).put("name", relation.getString("name"));
            }
            return Response.json(answer);
        });
        server.on("POST", "/feedback/add", request -> {
            JSONObject feedback = request.json();
            feedback.put("cid", request.intParam("cid", 0));
            store.table("feedback").insert(feedback);
            return Response.json(true);
        });
        // What the user consulted: hotels (booking orders), photo teams and mall merchants or
        // services, each with the thing consulted.
        server.on("GET", "/order", request -> Response.json(consults(store, request, "order", "interestHotel", "hotel", "interestedHotelId1")));
        server.on("GET", "/photoConsultOrder/list", request -> Response.json(consults(store, request, "photoConsultOrder", "photoTeam", "photoTeam", "interestedTeamId")));
        server.on("GET", "/mall/consultOrder", request -> {
            List<JSONObject> answer = consults(store, request, "mallConsultOrder", "merchant", "merchant", "merchantId");
            for (JSONObject order : answer) {
                JSONObject service = store.table("mallService").get(order.getIntValue("mallServiceId"));
                if (service != null) {
                    order.put("mallService", ((JSONObject) service.clone()).fluentPut("merchant", store.table("merchant").get(service.getIntValue("merchantId"))));
                }
            }
            return Response.json(answer);
        });
        // The user's coupons with what each coupon is, and on the mine tab how many can be used.
        server.on("GET", "/photoHddCouponReceival/list", request -> {
            List<JSONObject> answer = coupons(store, request);
            answer.replaceAll(r -> ((JSONObject) r.clone()).fluentPut("coupon", store.table("hddCoupon").get(r.getIntValue("couponId"))));
            return Response.json(answer);
        });
        server.on("GET", "/customer/getCounts", request -> Response.json(new JSONObject().fluentPut("hddCouponCount", coupons(store, request).stream()
                .filter(r -> !"Used".equals(r.getString("status")) && (r.getLong("validTime") == null || r.getLongValue("validTime") >= System.currentTimeMillis())).count())));
    }

    private static List<JSONObject> coupons(Store store, Request request) {
        return store.table("hddCouponReceival").where(r -> r.getIntValue("cid") == request.intParam("cid", 0));
    }

    private static List<JSONObject> consults(Store store, Request request, String table, String field, String target, String targetId) {
        List<JSONObject> answer = store.table(table).where(o -> o.getIntValue("cid") == request.intParam("cid", 0));
        answer.replaceAll(o -> ((JSONObject) o.clone()).fluentPut(field, store.table(target).get(o.getIntValue(targetId))));
        return answer;
    }

    private static int withdrawable(Store store, int referrerId) {
        return store.table("referral").where(r -> r.getIntValue("referrerId") == referrerId && !r.getBooleanValue("withdrawn")).stream().mapToInt(r -> r.getIntValue("money")).sum()
                - store.table("withdrawal").where(w -> w.getIntValue("referrerId") == referrerId).stream().mapToInt(w -> w.getIntValue("deposit")).sum();
    }

    static JSONObject byMobile(Store store, String mobile) {
        return store.table("customer").first(c -> c.getString("mobile").equals(mobile));
    }

    /** The customer whose session the request's cid and key ("<mobile>_<uuid>") name, or null. */
    static JSONObject loggedIn(Store store, Request request) {
        JSONObject customer = store.table("customer").get(request.intParam("cid", 0));
        String key = request.param("key");
        if (customer == null || key == null) {
            return null;
        }
        List<JSONObject> sessions = store.table("session").where(s -> s.getIntValue("cid") == customer.getIntValue("id")
                && key.equals(customer.getString("mobile") + "_" + s.getString("uuid")));
        return sessions.isEmpty() ? null : customer;
    }

    private static boolean codeMatches(Store store, String mobile, String code) {
        return code != null && store.table("verificationCode").first(
                c -> c.getString("mobile").equals(mobile) && c.getString("code").equals(code)) != null;
    }

    private static String newSession(Store store, JSONObject customer) {
        JSONObject session = new JSONObject();
        session.put("cid", customer.getIntValue("id"));
        session.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        store.table("session").insert(session);
        return session.getString("uuid");
    }
}
