/*
 * Part of the stand-in for the app's server (see AppServer): photography (teams, albums, guest
 * works, scenic spots, tags, cloud images, packages, consult orders, team follows and comments),
 * trip shoots (cities, teams, works, monthly guest works) and the photo selection after the shoot
 * (follow orders, their images and remarks, wedding items, the staff's rating). Payments are made
 * but never paid: a payment's result is always false and paying the selection is refused. The
 * caller is the customer named by the cid parameter the app adds to every request.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PhotoRoutes {

    static void register(AppServer server) {
        Store store = server.store;

        // Lists and single items, each backed by its table; "page" pages by 20.
        String[][] lists = {
                {"/photoGuestWorks/listForPhoto", "photoGuestWorks"}, {"/photoGuestWorks/listForIndex", "photoGuestWorks"},
                {"/photoSpecialAlbum/listForPhoto", "photoSpecialAlbum"}, {"/photoScenic/listForPhoto", "photoScenic"},
                {"/photoScenic/list", "photoScenic"}, {"/photoTag/list", "photoTag"},
                {"/photoPackage/list", "photoPackage"}, {"/adSetting/list", "adSetting"}, {"/fineFixDemo/list", "fineFixDemo"},
                {"/tripCity/listAll", "tripCity"}, {"/tripTeam/listForAd", "photoTeam"},
                {"/tripGuestWork/monthly", "tripGuestWork"}, {"/photoWeddingItem/list", "photoWeddingItem"},
                {"/photoSpecialAlbum/list", "photoSpecialAlbum"}, {"/photoGuestWorks/list", "photoGuestWorks"},
                {"/photoTripWorks", "photoTripWorks"}};
        for (String[] list : lists) {
            server.on("GET", list[0], request -> Response.json(page(store.table(list[1]).all(), request)));
        }
        // Teams of a photographer level and the current city; trip teams of a trip city (none: all).
        server.on("GET", "/photoTeam/list", request -> Response.json(page(teams(store, request, request.param("photographerLevel")), request)));
        server.on("GET", "/tripTeam/list", request -> {
            JSONObject city = store.table("tripCity").get(request.intParam("tripCityId", 0));
            return Response.json(page(store.table("photoTeam").where(t -> city == null || city.getString("name").equals(t.getString("city"))), request));
        });
        // Cloud images carrying any of the tags whose ids are given joined with "-".
        server.on("GET", "/photoImageCloud/list", request -> {
            List<String> ids = request.param("tags") == null ? null : Arrays.asList(request.param("tags").split("-"));
            List<String> names = new ArrayList<>();
            for (JSONObject category : store.table("photoTag").all()) {
                for (Object tag : category.getJSONArray("tags") == null ? new JSONArray() : category.getJSONArray("tags")) {
                    if (ids != null && ids.contains(((JSONObject) tag).getString("id"))) names.add(((JSONObject) tag).getString("name"));
                }
            }
            return Response.json(page(store.table("photoImageCloud").where(i -> ids == null
                    || i.getJSONArray("photoTags") != null && i.getJSONArray("photoTags").stream().anyMatch(names::contains)), request));
        });
        // The home page's photographers: per level, the first avatars and the count of the teams its list shows.
        server.on("GET", "/photoTeam/listForIndex", request -> {
            JSONObject levels = new JSONObject();
            for (String level : new String[]{"Licentiate", "Associate", "Fellow"}) {
                List<JSONObject> teams = teams(store, request, level);
                levels.put(level.toLowerCase(), new JSONObject().fluentPut("count", teams.size()).fluentPut("imageUrls", teams.stream().limit(3)
                        .map(t -> t.getJSONObject("photographer") == null ? "" : t.getJSONObject("photographer").getString("headImgFileName")).collect(Collectors.toList())));
            }
            return Response.json(levels);
        });
        // A follow order's pay options, stored on the order (before /photoFollowOrder/{id}).
        server.on("GET", "/photoFollowOrder/pay", request -> {
            JSONObject order = store.table("photoFollowOrder").get(request.intParam("id", 0));
            return Response.json(order == null ? new JSONArray() : order.getJSONArray("payOptions"));
        });
        // A trip shoot package with the other packages as its related ones.
        server.on("GET", "/photoTripShootPackage/{id}", request -> {
            JSONObject found = store.table("photoPackage").get(request.intParam("id", 0));
            if (found == null) return Response.status(404, "no such package");
            JSONObject tripPackage = new JSONObject(found);
            tripPackage.put("miniPhotoTripShootPackages", store.table("photoPackage").where(p -> p != found));
            return Response.json(tripPackage);
        });
        String[][] items = {
                {"/photoTeam/{id}", "photoTeam"}, {"/photoGuestWorks/{id}", "photoGuestWorks"},
                {"/photoSpecialAlbum/{id}", "photoSpecialAlbum"}, {"/photoScenic/{id}", "photoScenic"},
                {"/photoPackage/{id}", "photoPackage"},
{"/photoTripWorks/{id}", "photoTripWorks"},
                {"/tripCity/{id}", "tripCity"}, {"/tripGuestWork/monthly/{id}", "tripGuestWork"},
                {"/photoFollowOrder/{id}", "photoFollowOrder"}};
        for (String[] item : items) {
            server.on("GET", item[0], request -> Response.json(store.table(item[1]).get(request.intParam("id", 0))));
        }

        // A cloud image with the caller's like and the count of likes; liking and unliking it.
        server.on("GET", "/photoImageCloud/{id}", request -> {
            JSONObject image = store.table("photoImageCloud").get(request.intParam("id", 0));
            if (image == null) return Response.status(404, "no such image");
            JSONObject detail = new JSONObject(image);
            detail.put("upCount", store.table("photoImageCloudUp").where(u -> u.getIntValue("imageCloudId") == image.getIntValue("id")).size());
            detail.put("up", like(store, request, image.getIntValue("id")) != null);
            detail.putIfAbsent("relatedRecommends", new JSONArray());
            return Response.json(detail);
        });
        server.on("POST", "/photoImageCloudUp/add", request -> {
            int imageId = request.intParam("imageCloudId", 0);
            if (store.table("photoImageCloud").get(imageId) == null || like(store, request, imageId) != null) return Response.json(false);
            store.table("photoImageCloudUp").insert(new JSONObject().fluentPut("cid", request.intParam("cid", 0)).fluentPut("imageCloudId", imageId));
            return Response.json(true);
        });
        server.on("POST", "/photoImageCloudUp/delete", request -> {
            JSONObject like = like(store, request, request.intParam("imageCloudId", 0));
            return Response.json(like != null && store.table("photoImageCloudUp").delete(like.getIntValue("id")));
        });

        // Comments of a team, and the caller's own with the images it uploaded.
        server.on("GET", "/photoTeamComment/list", request -> Response.json(page(
                store.table("photoTeamComment").where(c -> c.getIntValue("teamId") == request.intParam("teamId", 0)), request)));
        server.on("GET", "/photoTeamComment/addUpCount", request -> Response.json(
                store.table("photoTeamComment").where(c -> c.getIntValue("teamId") == request.intParam("teamId", 0)).size()));
        server.on("GET", "/photoTeamComment/token", request -> {
            JSONArray tokens = new JSONArray();
            for (int i = 0; i < request.intParam("count", 9); i++) {
                String fileName = "comment-" + System.nanoTime();
                tokens.add(new JSONObject().fluentPut("fileName", fileName).fluentPut("token", UploadRoutes.token(fileName)));
            }
            return Response.json(tokens);
        });
        server.on("POST", "/photoTeamComment/add", request -> {
            JSONObject comment = request.json();
            comment.put("cid", request.intParam("cid", 0));
            store.table("photoTeamComment").insert(comment);
            return Response.text("success");
        });

        // Following a team.
        server.on("GET", "/photoTeamFollow/isFollow", request -> Response.json(follow(store, request) != null));
        server.on("POST", "/photoTeamFollow/add", request -> {
            if (follow(store, request) == null) {
                store.table("photoTeamFollow").insert(new JSONObject().fluentPut("cid", request.intParam("cid", 0))
                        .fluentPut("teamId", request.intParam("teamId", 0)));
            }
            return Response.json(true);
        });
        server.on("POST", "/photoTeamFollow/delete", request -> {
            JSONObject follow = follow(store, request);
            return Response.json(follow != null && store.table("photoTeamFollow").delete(follow.getIntValue("id")));
        });

        // A lead for a free scheme or a package.
        server.on("POST", "/photoConsultOrder", request -> {
            JSONObject order = request.json();
            if (order.getString("mobile") == null || order.getString("mobile").isEmpty()) {
                return Response.text("mobile required");
            }
            order.fluentPut("cid", request.intParam("cid", 0)).put("createTime", System.currentTimeMillis());
            store.table("photoConsultOrder").insert(order);
            return Response.text("success");
        });
        server.on("GET", "/photoConsultOrder/recentCount", request -> Response.json(store.table("photoConsultOrder").all().size()));

        // Paying a follow order: a payment is made but stays unpaid.
        server.on("POST", "/payment/photo", request -> {
            if (store.table("photoFollowOrder").get(request.intParam("photoFollowOrderId", 0)) == null) {
                return Response.status(404, "no such order");
            }
            JSONObject payment = new JSONObject();
            payment.putAll(request.params);
            payment.put("paid", false);
            return Response.json(store.table("payment").insert(payment).getIntValue("id"));
        });
        server.on("GET", "/payment/{id}/alipayParams", request -> Response.text("payment=" + request.param("id")));
        server.on("GET", "/payment/{id}/wechatParams", request -> Response.json(new JSONObject()
                .fluentPut("appId", "wx").fluentPut("partnerId", "1").fluentPut("prepayId", request.param("id"))
                .fluentPut("package", "Sign=WXPay").fluentPut("nonceStr", "n").fluentPut("timestamp", "0").fluentPut("sign", "s")));
        server.on("GET", "/payment/{id}/result", request -> {
            JSONObject payment = store.table("payment").get(request.intParam("id", 0));
            return Response.json(payment != null && payment.getBooleanValue("paid"));
        });
        server.on("PUT", "/photoFollowOrder/{id}/payPhotoSelector", request -> Response.status(402, "not paid"));

        // Photo selection: the order's images, choosing them, wedding items, the staff's rating.
        server.on("GET", "/photoImage/list", request -> Response.json(
                store.table("photoImage").where(i -> i.getIntValue("followOrderId") == request.intParam("followOrderId", 0))));
        server.on("GET", "/photoImage/listChosen", request -> Response.json(store.table("photoImage").where(i ->
                i.getIntValue("followOrderId") == request.intParam("followOrderId", 0) && i.getBooleanValue("chosen"))));
        server.on("*", "/photoImage/{id}/chosen/{chosen}", request -> {
            JSONObject image = store.table("photoImage").get(request.intParam("id", 0));
            if (image == null) return Response.status(404, "no such image");
            image.put("chosen", Boolean.parseBoolean(request.param("chosen")));
            return Response.json(store.table("photoImage").where(i -> i.getIntValue("followOrderId") == image.getIntValue("followOrderId")
                    && i.getBooleanValue("chosen")).size());
        });
        // How many retouched photos are given for how many chosen beyond the order's own.
        server.on("GET", "/photoSelector/fineFixGivenCondition", request -> {
            JSONObject order = store.table("photoFollowOrder").get(request.intParam("followOrderId", 0));
            if (order == null) return Response.status(404, "no such order");
            return Response.json(new JSONObject().fluentPut("presentCondition", order.getIntValue("presentCondition"))
                    .fluentPut("presentValue", order.getIntValue("presentValue")));
        });
        // The retouch style chosen for an order, and choosing it.
        server.on("POST", "/photoFollowOrder/selectorStyle", request -> {
            JSONObject order = store.table("photoFollowOrder").get(request.intParam("id", 0));
            if (order == null) return Response.status(404, "no such order");
            return Response.json(new JSONObject().fluentPut("dermabrasion", order.get("dermabrasion"))
                    .fluentPut("figure", order.get("figure")).fluentPut("photoTypeSetting", order.get("photoTypeSetting")));
        });
        server.on("POST", "/photoFollowOrder/{id}/updateStyle", request -> {
            JSONObject order = store.table("photoFollowOrder").get(request.intParam("id", 0));
            if (order == null) return Response.status(404, "no such order");
            for (String key : new String[]{"dermabrasion", "figure", "photoTypeSetting"}) {
                order.put(key, request.param(key));
            }
            return Response.json(null);
        });
        // What the selection costs: photos chosen for retouching beyond those the order includes,
        // the wedding items put in its cart, and the customer's remark.
        server.on("GET", "/photoSelector/fineFixCountForPayment", request -> {
            int orderId = request.intParam("followOrderId", 0);
            JSONObject order = store.table("photoFollowOrder").get(orderId);
            int chosen = store.table("photoImage").where(i -> i.getIntValue("followOrderId") == orderId && i.getBooleanValue("chosen")).size();
            return Response.json(chosen - (order == null ? 0 : order.getIntValue("givenFineFixCount")));
        });
        server.on("GET", "/photoWeddingItemPackage/listWeddingItem", request -> Response.json(store.table("photoWeddingItemPackage").where(p ->
                p.getIntValue("weddingPackageId") == request.intParam("weddingPackageId", 0)
                        && (request.param("followOrderId") == null || p.getIntValue("followOrderId") == request.intParam("followOrderId", 0)))));
        // The cart: a wedding item's products, adding count of one product, deleting one or several.
        server.on("GET", "/photoWeddingItemProduct/price", request -> Response.json(store.table("photoWeddingItemProduct")
                .where(p -> p.getIntValue("weddingItemId") == request.intParam("weddingItemId", 0))));
        server.on("POST", "/photoWeddingItemPackage", request -> {
            int itemId = request.intParam("weddingItemId", 0);
            JSONObject product = store.table("photoWeddingItemProduct").first(p -> p.getIntValue("weddingItemId") == itemId
                    && p.getIntValue("patternId") == request.intParam("patternId", 0) && p.getIntValue("sizeId") == request.intParam("sizeId", 0));
            if (product == null) return Response.status(404, "no such product");
            JSONObject item = null;
            for (JSONObject type : store.table("photoWeddingItem").all()) {
                for (Object candidate : type.getJSONArray("weddingItems")) {
                    if (((JSONObject) candidate).getIntValue("id") == itemId) item = (JSONObject) candidate;
                }
            }
            // The row belongs to the caller's order of that wedding package.
            JSONObject order = store.table("photoFollowOrder").first(o -> o.getIntValue("cid") == request.intParam("cid", 0)
                    && o.getIntValue("weddingPackageId") == request.intParam("weddingPackageId", 0));
            JSONArray added = new JSONArray();
            for (int i = 0; i < request.intParam("count", 1); i++) {
                added.add(store.table("photoWeddingItemPackage").insert(new JSONObject().fluentPut("weddingPackageId", request.intParam("weddingPackageId", 0))
                        .fluentPut("followOrderId", order == null ? null : order.get("id"))
                        .fluentPut("cid", request.intParam("cid", 0)).fluentPut("source", "Custom").fluentPut("price", product.getIntValue("price"))
                        .fluentPut("photoWeddingItem", item).fluentPut("photoWeddingItemProduct", product).fluentPut("photoImages", new JSONArray())));
            }
            return Response.json(added);
        });
        server.on("POST", "/photoWeddingItemPackage/delete", request -> Response.json(store.table("photoWeddingItemPackage").delete(request.intParam("id", 0))));
        server.on("POST", "/photoWeddingItemPackage/deleteByIds", request -> {
            boolean deleted = true;
            for (Object id : request.json().getJSONArray("ids")) {
                deleted &= store.table("photoWeddingItemPackage").delete((Integer) id);
            }
            return Response.json(deleted);
        });
        // Matching the order's photos to its cart rows: several at once, taking one off, and the
        // products whose rows hold a photo.
        server.on("POST", "/photoImageWeddingItemPackage", request -> {
            boolean matched = true;
            for (Object form : request.json().getJSONArray("photoImageWeddingItemPackageForms")) {
                JSONObject f = (JSONObject) form;
                matched &= match(store, f.getIntValue("photoImageId"), f.getIntValue("weddingItemPackageId"), f.getBooleanValue("albumImage"), "add".equals(f.getString("addOrDelete")));
            }
            return Response.json(matched);
        });
        server.on("POST", "/photoImageWeddingItemPackage/delete", request -> Response.json(match(store, request.intParam("photoImageId", 0),
                request.intParam("weddingItemPackageId", 0), Boolean.parseBoolean(request.param("albumImage")), false)));
        server.on("GET", "/photoWeddingItemProduct/listByImageId", request -> Response.json(store.table("photoWeddingItemPackage").where(p ->
                p.getJSONArray("photoImages") != null && p.getJSONArray("photoImages").stream().anyMatch(i -> ((JSONObject) i).getIntValue("id") == request.intParam("photoImageId", 0)))
                .stream().map(p -> p.getJSONObject("photoWeddingItemProduct")).collect(Collectors.toList())));
        server.on("POST", "/photoImage/updateRemark", request -> {
            JSONObject image = store.table("photoImage").get(request.intParam("id", 0));
            if (image == null) return Response.status(404, "no such image");
            image.put("remark", request.param("remark"));
            return Response.json(null);
        });
        server.on("POST", "/photoFollowOrder/updateCustomerRemark", request -> {
            JSONObject order = store.table("photoFollowOrder").get(request.intParam("id", 0));
            if (order == null) return Response.status(404, "no such order");
            order.put("customerRemark", request.param("customerRemark"));
            return Response.json(null);
        });
        // The caller's shot orders and whether their photos can be chosen: not before the rest is
        // paid, nor before the photos are uploaded.
        server.on("GET", "/photoSelector/status", request -> Response.json(store.table("photoFollowOrder").where(o ->
                o.getIntValue("cid") == request.intParam("cid", 0) && o.getDate("shootTime") != null && o.getDate("shootTime").getTime() <= System.currentTimeMillis())
                .stream().map(o -> new JSONObject().fluentPut("followOrderId", o.getIntValue("id")).fluentPut("shootCategory", o.getString("shootCategory"))
                        .fluentPut("status", !o.getBooleanValue("payBalance") ? "notPayResidual"
                                : store.table("photoImage").first(i -> i.getIntValue("followOrderId") == o.getIntValue("id")) == null ? "paidButServerNotFinish" : "canSelectPhoto"))
                .collect(Collectors.toList())));
        server.on("GET", "/photoSelector/finishedFollowOrderIds", request -> Response.json(store.table("photoFollowOrder")
                .where(o -> o.getBooleanValue("payBalance")).stream().map(o -> o.getIntValue("id")).collect(Collectors.toList())));
        server.on("*", "/returnVisit", request -> {
            JSONObject visit = new JSONObject();
            visit.putAll(request.params);
            visit.putAll(request.json());
            store.table("returnVisit").insert(visit);
            return Response.json(null);
        });
    }

    /** Puts a photo on a cart row (as a cover photo if albumImage) or takes it off; false if either is missing. */
    private static boolean match(Store store, int imageId, int packageId, boolean albumImage, boolean add) {
        JSONObject row = store.table("photoWeddingItemPackage").get(packageId);
        JSONObject image = store.table("photoImage").get(imageId);
        if (row == null || image == null) return false;
        if (row.getJSONArray("photoImages") == null) row.put("photoImages", new JSONArray());
        JSONArray images = row.getJSONArray("photoImages");
        boolean found = images.removeIf(i -> ((JSONObject) i).getIntValue("id") == imageId && ((JSONObject) i).getBooleanValue("albumImage") == albumImage);
        if (add) images.add(((JSONObject) image.clone()).fluentPut("albumImage", albumImage));
        return add || found;
    }

    /** The teams of a photographer level (null: all) in the current city ("全国" or none: every city). */
    private static List<JSONObject> teams(Store store, Request request, String level) {
        String city = request.param("city");
        return store.table("photoTeam").where(t -> (level == null || level.equals(t.getString("photographerLevel")))
                && (city == null || "全国".equals(city) || city.equals(t.getString("city"))));
    }

    private static JSONObject follow(Store store, Request request) {
        int cid = request.intParam("cid", 0), teamId = request.intParam("teamId", 0);
        return store.table("photoTeamFollow").first(f -> f.getIntValue("cid") == cid && f.getIntValue("teamId") == teamId);
    }

    private static JSONObject like(Store store, Request request, int imageId) {
        int cid = request.intParam("cid", 0);
        return store.table("photoImageCloudUp").first(u -> u.getIntValue("cid") == cid && u.getIntValue("imageCloudId") == imageId);
    }

    private static List<JSONObject> page(List<JSONObject> rows, Request request) {
        int page = request.intParam("page", 0);
        if (page <= 0) return rows;
        return Store.slice(rows, (page - 1) * 20, 20);
    }
}
