/*
 * Part of the stand-in for the app's server (see AppServer): wedding invitations, i.e. themes and
 * their files, the caller's invitations and their pages, the editing version check, stickers,
 * music, settings, sharing, guests' replies and blessings.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public class InvitationRoutes {

    /** Codes of the editing check: locked, deleted, stale local copy, go ahead. */
    static final int LOCKED = 1, DELETED = 2, RELOAD = 3, EDIT = 4;

    static void register(AppServer server) {
        Store store = server.store;
        Store.Table themes = store.table("invitationTheme");
        Store.Table invitations = store.table("invitation");
        int[] pageIds = {0};
        int[] stickerIds = {0};

        // The default theme, whose templates every theme also offers, and one theme to choose.
        String files = server.url() + "/files/";
        for (String name : new String[]{"background.png", "cover.png", "contact.png", "attendance.png", "example.png"}) {
            store.table("file").insert(new JSONObject().fluentPut("name", name).fluentPut("type", "image/png").fluentPut("content", png()));
        }
        themes.insert(theme("Normal", "默认", files, "normal"));
        themes.insert(theme("Spring", "春日", files, "spring"));

        // Theme files (backgrounds, masks, fonts, covers) as stored by name, base64-encoded.
        server.on("GET", "/files/{name}", request -> {
            JSONObject file = store.table("file").first(f -> f.getString("name").equals(request.param("name")));
            return file == null ? Response.status(404, "no file")
                    : Response.bytes(Base64.getDecoder().decode(file.getString("content")), file.getString("type"));
        });

        server.on("GET", "/wechatInvitationTheme/template", request -> Response.json(themes.where(
                t -> !"Normal".equals(t.getString("theme")) && !t.getBooleanValue("deleted"))));
        // A theme's whole content, sent only when newer than the version the app holds.
        server.on("GET", "/wechatInvitationTheme/template/{name}", request -> {
            JSONObject theme = themes.first(t -> t.getString("theme").equals(request.param("name")));
            if (theme == null || theme.getIntValue("updateVersion") <= request.intParam("version", 0)) {
                return Response.text("");
            }
            return Response.json(theme);
        });

        // The caller's invitations, for the invitation list and for choosing one in a circle.
        for (String path : new String[]{"/wechatInvitation/listByCid", "/invitation/list/data"}) {
            server.on("GET", path, request -> Response.json(invitations.where(
                    i -> i.getIntValue("cid") == request.intParam("cid", 0) && !i.getBooleanValue("deleted"))));
        }
        server.on("GET", "/wechatInvitation/more", request -> {
            JSONObject customer = store.table("customer").get(request.intParam("cid", 0));
            return Response.json(customer != null && customer.getBooleanValue("invitationMore"));
        });
        // A new invitation of the caller's from a theme: its cover, information and blessing pages.
        server.on("GET", "/wechatInvitation", request -> {
            JSONObject theme = themes.first(t -> t.getString("theme").equals(request.param("theme")));
            if (theme == null) return Response.status(404, "no theme");
            JSONObject invitation = new JSONObject();
            invitation.put("cid", request.intParam("cid", 0));
            invitation.put("theme", theme.getString("theme"));
            invitation.put("title", theme.getString("nameCn"));
            JSONArray pages = new JSONArray();
            for (String type : new String[]{"cover", "information", "blessing"}) {
                JSONObject page = new JSONObject();
                page.put("id", ++pageIds[0]);
                page.put("pageType", type);
                page.put("templateType", "default");
                page.put("sequence", pages.size());
                page.put("images", new JSONArray());
                page.put("texts", new JSONArray());
                page.put("stickers", new JSONArray());
                pages.add(page);
            }
            invitation.put("pages", pages);
            invitations.insert(invitation);
            for (Object page : pages) ((JSONObject) page).put("invitationId", invitation.getIntValue("id"));
            return Response.json(invitation);
        });
        // Upload names and tokens for the page images the editor sends to the image host.
        server.on("GET", "/wechatInvitation/token", request -> {
            JSONArray tokens = new JSONArray();
            for (int i = 0; i < request.intParam("count", 1); i++) {
                String key = "invitation-" + System.nanoTime() + "." + request.param("ext");
                tokens.add(new JSONObject().fluentPut("fileName", key).fluentPut("token", UploadRoutes.token(key)));
            }
            return Response.json(tokens);
        });
        server.on("GET", "/wechatInvitation/{id}", request -> Response.json(invitations.get(request.intParam("id", 0))));
        server.on("DELETE", "/wechatInvitation/{id}", request -> {
            JSONObject invitation = invitations.get(request.intParam("id", 0));
            if (invitation == null || invitation.getBooleanValue("deleted")) return Response.json(false);
            invitation.put("deleted", true);
            return Response.json(true);
        });
        server.on("POST", "/wechatInvitation/{id}/startEditing", request -> {
            JSONObject invitation = invitations.get(request.intParam("id", 0));
            if (invitation == null || invitation.getBooleanValue("deleted")) return Response.json(DELETED);
            if (invitation.getBooleanValue("locked")) return Response.json(LOCKED);
            if (request.intParam("version", 0) < invitation.getIntValue("updateVersion")) return Response.json(RELOAD);
            return Response.json(EDIT);
        });
        server.on("*", "/wechatInvitation/{id}/afterEditing", request -> {
            JSONObject invitation = invitations.get(request.intParam("id", 0));
            invitation.put("updateVersion", invitation.getIntValue("updateVersion") + 1);
            return Response.json(invitation.getIntValue("updateVersion"));
        });
        server.on("*", "/wechatInvitation/{id}/title", request ->
                set(invitations, request, "title", decode(request.param("title"))));
        server.on("*", "/wechatInvitation/{id}/musicId", request -> {
            int musicId = request.intParam("musicId", 0);
            set(invitations, request, "music", store.table("invitationMusic").get(musicId));
            return set(invitations, request, "musicId", musicId);
        });
        server.on("POST", "/wechatInvitation/{id}/closeAttendanceStatistics", request ->
                set(invitations, request, "closeAttendanceStatistics", Boolean.valueOf(request.param("closeAttendanceStatistics"))));
        server.on("POST", "/wechatInvitation/{id}/mobileRequired", request ->
                set(invitations, request, "mobileRequired", Boolean.valueOf(request.param("mobileRequired"))));
        // The shared cover the app uploaded for the invitation's share card.
        server.on("POST", "/wechatInvitation/{id}/imgFileNameForTransmit", request ->
                set(invitations, request, "imgFileNameForTransmit", request.param("imgFileNameForTransmit")));
        server.on("POST", "/wechatInvitation/{id}/loading", request -> set(invitations, request, "loading", request.param("loading")));
        // Saved share texts; the reply is the path of the shared page.
        server.on("POST", "/wechatInvitation/{id}/addShareInfo", request -> {
            JSONObject share = new JSONObject();
            share.put("invitationId", request.intParam("id", 0));
            share.put("title", decode(request.param("title")));
            share.put("desc", decode(request.param("desc")));
            share.put("hangTag", decode(request.param("hangTag")));
            return Response.text("share" + store.table("invitationShare").insert(share).getIntValue("id"));
        });
        server.on("POST", "/wechatInvitation/{id}/weddingInfo", request -> {
            JSONObject invitation = invitations.get(request.intParam("id", 0));
            if (invitation == null) return Response.json(false);
            invitation.putAll(request.json());
            return Response.json(true);
        });
        server.on("POST", "/wechatInvitation/{id}/coverPage", request -> {
            JSONObject invitation = invitations.get(request.intParam("id", 0));
            JSONObject body = request.json();
            for (String key : new String[]{"coverImgFileName", "imgFileName4CoverPage", "bride", "bridegroom", "weddingTime", "hotel",
                    "contactNameA", "contactNameB", "contactMobileA", "contactMobileB"}) {
                if (body.containsKey(key)) invitation.put(key, body.get(key));
            }
            return Response.json(invitation);
        });

        server.on("*", "/wechatInvitationPage/dragPage/{id}", request -> {
            int id = request.intParam("id", 0);
            JSONObject invitation = invitations.first(i -> page(i, id) != null);
            if (invitation == null) return Response.json(false);
            JSONArray pages = invitation.getJSONArray("pages");
            JSONObject page = page(invitation, id);
            pages.remove(page);
            pages.add(Math.min(request.intParam("newSequence", 0), pages.size()), page);
            for (int i = 0; i < pages.size(); i++) pages.getJSONObject(i).put("sequence", i);
            return Response.json(true);
        });
        server.on("DELETE", "/wechatInvitationPage/{id}", request -> {
            int id = request.intParam("id", 0);
            JSONObject invitation = invitations.first(i -> page(i, id) != null);
            return Response.json(invitation != null && invitation.getJSONArray("pages").remove(page(invitation, id)));
        });
        server.on("POST", "/wechatInvitationPage/add", request -> {
            JSONObject page = request.json();
            JSONObject invitation = invitations.get(page.getIntValue("invitationId"));
            page.put("stickers", stickers(store, new JSONArray(), page.getJSONArray("stickers"), stickerIds));
            page.put("id", ++pageIds[0]);
            page.put("pageType", "jigsaw");
            page.put("sequence", invitation.getJSONArray("pages").size());
            invitation.getJSONArray("pages").add(page);
            return Response.json(page);
        });
        server.on("POST", "/wechatInvitationPage/update", request -> {
            JSONObject page = request.json();
            JSONObject invitation = invitations.get(page.getIntValue("invitationId"));
            JSONObject old = page(invitation, page.getIntValue("id"));
            if (old == null) return Response.status(404, "no page");
            page.put("stickers", stickers(store, old.getJSONArray("stickers"), page.getJSONArray("stickers"), stickerIds));
            old.putAll(page);
            return Response.json(old);
        });

        server.on("GET", "/wechatInvitationSticker/list", request -> Response.json(store.table("invitationSticker").all()));
        server.on("GET", "/wechatInvitationMusic/listGroupByTag", request -> {
            JSONArray groups = new JSONArray();
            for (JSONObject music : store.table("invitationMusic").all()) {
                JSONObject group = null;
                for (Object g : groups) {
                    if (((JSONObject) g).getString("tag").equals(music.getString("tag"))) group = (JSONObject) g;
                }
                if (group == null) {
                    group = new JSONObject();
                    group.put("tag", music.getString("tag"));
                    group.put("tagCN", music.getString("tagCN"));
                    group.put("musics", new JSONArray());
                    groups.add(group);
                }
                group.getJSONArray("musics").add(music);
            }
            return Response.json(groups);
        });

        // A key and code that let the caller upload music from the web upload page.
        server.on("GET", "/wechatInvitationMusic/upload/verifyCode", request -> Response.json(store.table("invitationMusicVerify").insert(
                new JSONObject().fluentPut("cid", request.intParam("cid", 0)).fluentPut("verifyKey", java.util.UUID.randomUUID().toString())
                        .fluentPut("verifyCode", String.format("%06d", new java.util.Random().nextInt(1000000))))));

        // Guests' replies and blessings, per invitation.
        Store.Table attendances = store.table("invitationAttendance");
        Store.Table comments = store.table("invitationComment");
        server.on("GET", "/wechatInvitationAttendance/list", request -> Response.json(attendances.where(
                a -> a.getIntValue("invitationId") == request.intParam("invitationId", 0))));
        // Replies become guests of the caller's group; each is exported once.
        server.on("POST", "/wechatInvitationAttendance/exportToGuest", request -> {
            JSONObject group = ToolRoutes.mine(store, request);
            for (String id : request.param("attendanceIds").split(",")) {
                JSONObject attendance = attendances.get(Integer.parseInt(id.trim()));
                if (attendance == null || attendance.getBooleanValue("exportedToGuest")) continue;
                JSONObject guest = new JSONObject();
                guest.put("groupId", group.getIntValue("id"));
                guest.put("name", attendance.getString("guestName"));
                guest.put("mobile", attendance.getString("mobile"));
                guest.put("attendance", attendance.getIntValue("attendCount"));
                guest.put("status", "identified");
                store.table("guestMember").insert(guest);
                attendance.put("exportedToGuest", true);
            }
            return Response.json(true);
        });
        server.on("GET", "/wechatInvitationComment/list", request -> Response.json(comments.where(
                c -> c.getIntValue("invitationId") == request.intParam("invitationId", 0))));
        server.on("POST", "/wechatInvitationComment/{id}/hidden", request ->
                set(comments, request, "hidden", Boolean.valueOf(request.param("hidden"))));
        server.on("DELETE", "/wechatInvitationComment/{id}", request -> Response.json(comments.delete(request.intParam("id", 0))));
        server.on("POST", "/wechatInvitationHostReply", request -> {
            JSONObject reply = request.json();
            JSONObject comment = comments.get(reply.getIntValue("commentId"));
            if (comment == null) return Response.status(404, "no comment");
            if (comment.getJSONArray("hostReplies") == null) comment.put("hostReplies", new JSONArray());
            comment.getJSONArray("hostReplies").add(reply);
            return Response.json(reply);
        });
    }

    private static JSONObject theme(String name, String nameCn, String files, String prefix) {
        JSONObject theme = new JSONObject().fluentPut("theme", name).fluentPut("nameCn", nameCn).fluentPut("updateVersion", 1)
                .fluentPut("exampleImgUrl4CoverPage", files + "cover.png").fluentPut("defaultCoverImgUrl", files + "cover.png")
                .fluentPut("specialFonts", new JSONArray()).fluentPut("exampleImgUrls", new JSONArray());
        String text = "{clickedAction:'editText',sequence:0,defaultText:'我们结婚啦',x:20,y:420,width:280,height:40,fontSize:18}";
        theme.put("coverPageTemplates", templates(prefix + "_cover", files, "{clickedAction:'uploadCover',x:0,y:0,width:320,height:400}", text));
        theme.put("infoPageTemplates", templates(prefix + "_info", files, "{clickedAction:'editWeddingInfo',x:20,y:40,width:280,height:200}",
                "{clickedAction:'contact',blockImgUrl:'" + files + "contact.png',x:20,y:300,width:280,height:60}"));
        theme.put("blessingPageTemplates", templates(prefix + "_blessing", files,
                "{clickedAction:'attendance',blockImgUrl:'" + files + "attendance.png',x:20,y:300,width:280,height:60}"));
        JSONArray jigsaw = templates(prefix + "_photo", files, "{clickedAction:'uploadImage',sequence:0,x:20,y:20,width:280,height:360}", text);
        jigsaw.getJSONObject(0).fluentPut("jigsawImageCount", 1).put("exampleImgUrl", files + "example.png");
        theme.put("jigsawPageTemplates", jigsaw);
        return theme;
    }

    private static JSONArray templates(String name, String files, String... blocks) {
        JSONObject template = new JSONObject().fluentPut("pageTemplate", name).fluentPut("backgroundImgUrl", files + "background.png")
                .fluentPut("backgroundImgWidth", 320).fluentPut("backgroundImgHeight", 512)
                .fluentPut("blocks", JSONArray.parseArray("[" + String.join(",", blocks) + "]"));
        return new JSONArray().fluentAdd(template);
    }

    private static String png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(32, 51, BufferedImage.TYPE_INT_RGB), "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response set(Store.Table table, Request request, String key, Object value) {
        JSONObject row = table.get(request.intParam("id", 0));
        if (row == null) return Response.json(false);
        row.put(key, value);
        return Response.json(true);
    }

    private static JSONObject page(JSONObject invitation, int id) {
        List<Object> pages = invitation == null ? null : invitation.getJSONArray("pages");
        if (pages == null) return null;
        for (Object page : pages) {
            if (((JSONObject) page).getIntValue("id") == id) return (JSONObject) page;
        }
        return null;
    }

    /**
     * A page's stickers after the editor's changes: a sent sticker without an id is added with the
     * file and size of its catalogue sticker, one with an id moves that sticker, a deleted one goes.
     */
    private static JSONArray stickers(Store store, JSONArray kept, JSONArray sent, int[] ids) {
        JSONArray result = new JSONArray();
        if (kept != null) result.addAll(kept);
        for (Object item : sent == null ? new JSONArray() : sent) {
            JSONObject sticker = (JSONObject) item;
            JSONObject old = null;
            for (Object k : result) {
                if (sticker.getIntValue("id") != 0 && ((JSONObject) k).getIntValue("id") == sticker.getIntValue("id")) old = (JSONObject) k;
            }
            if (sticker.getBooleanValue("deleted")) {
                result.remove(old);
            } else if (old != null) {
                old.putAll(sticker);
            } else {
                JSONObject catalogue = store.table("invitationSticker").get(sticker.getIntValue("stickerId"));
                if (catalogue == null) continue;
                sticker.put("id", ++ids[0]);
                for (String key : new String[]{"fileName", "width", "height"}) sticker.put(key, catalogue.get(key));
                result.add(sticker);
            }
        }
        return result;
    }

    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
