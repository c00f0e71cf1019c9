/*
 * Part of the stand-in for the app's server (see AppServer): the wedding tools, i.e. the couple's
 * group and its cooperation, cash gifts and their tags, wedding tasks and task groups, guests,
 * guest groups and tables, the tools tab's counts, the marriage registry offices and the
 * steward's choices. The caller is the customer named by the cid parameter the app adds to every
 * request.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ToolRoutes {

    private static final String[] COLORS = {"#ff7b91", "#ffb15c", "#f7d154", "#7ed07b", "#5cc9e8", "#6e9bf5", "#b18cf2", "#a0a0a0"};
    /** The task groups a new couple starts with: the wedding services the steward asks the couple about. */
    private static final String[] FIRST_TASK_GROUPS = {"婚纱摄影", "婚宴酒店", "全球旅拍", "婚礼服务"};

    static void register(AppServer server) {
        Store store = server.store;
        int[] memberIds = {0};

        // The couple's group: the caller's own (made on first ask), with the caller as creator.
        server.on("GET", "/customerGroup/mine(/detail)?", request -> Response.json(mine(store, request)));
        server.on("GET", "/customerGroup/spouse", request -> Response.json(mine(store, request).get("partner")));
        server.on("GET", "/customerGroup/others", request -> {
            // The groups the caller was invited into, each with the tools granted to the caller.
            int cid = request.intParam("cid", 0);
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject group : store.table("customerGroup").where(g -> member(g.getJSONArray("friends"), cid) != null)) {
                groups.add(copy(group).fluentPut("toolAuths", member(group.getJSONArray("friends"), cid).get("toolEnums")));
            }
            return Response.json(groups);
        });
        server.on("GET", "/customerGroup/member/list", request -> {
            JSONObject group = store.table("customerGroup").get(request.intParam("groupId", 0));
            JSONArray members = new JSONArray();
            members.add(group.get("creator"));
            if (group.get("partner") != null) members.add(group.get("partner"));
            members.addAll(group.getJSONArray("friends"));
            return Response.json(members);
        });
        server.on("POST", "/customerGroup/member", request -> {
            JSONObject body = request.json();
            if (body.containsKey("toolEnums")) {
                // A friend, with the tools granted, into the group named by groupId.
                JSONObject group = store.table("customerGroup").get(request.intParam("groupId", 0));
                if (group == null) return Response.json(false);
                body.put("id", ++memberIds[0]);
                body.put("status", "invited");
                JSONObject customer = store.table("customer").first(c -> body.getString("mobile").equals(c.getString("mobile")));
                if (customer != null) body.put("customerId", customer.getIntValue("id"));
                group.getJSONArray("friends").add(body);
                return Response.json(true);
            }
            JSONObject group = mine(store, request);
            if (group.get("partner") != null) return Response.json(false);
            JSONObject partner = body;
            partner.put("status", "invited");
            partner.put("identity", "新娘".equals(group.getJSONObject("creator").getString("identity")) ? "新郎" : "新娘");
            JSONObject customer = store.table("customer").first(c -> partner.getString("mobile").equals(c.getString("mobile")));
            if (customer != null) partner.put("customerId", customer.getIntValue("id"));
            group.put("partner", partner);
            return Response.json(true);
        });
        server.on("PUT", "/customerGroup/member/{id}", request -> {
            JSONObject friend = friend(store, request.intParam("id", 0));
            if (friend == null) return Response.json(false);
            JSONObject body = request.json();
            friend.put("name", body.getString("name"));
            friend.put("toolEnums", body.get("toolEnums"));
            return Response.json(true);
        });
        server.on("POST", "/customerGroup/member/{id}/del", request -> {
            JSONObject friend = friend(store, request.intParam("id", 0));
            for (JSONObject group : store.table("customerGroup").all()) {
                if (friend != null && group.getJSONArray("friends").remove(friend)) return Response.json(true);
            }
            return Response.json(false);
        });
        server.on("POST", "/customerGroup/{id}/unbind", request -> {
            JSONObject group = store.table("customerGroup").get(request.intParam("id", 0));
            boolean bound = group != null && group.remove("partner") != null;
            return Response.json(bound);
        });
        server.on("DELETE", "/customerGroup/{id}/exit", request -> {
            JSONObject group = store.table("customerGroup").get(request.intParam("id", 0));
            JSONObject me = group == null ? null : member(group.getJSONArray("friends"), request.intParam("cid", 0));
            return Response.json(me != null && group.getJSONArray("friends").remove(me));
        });
        server.on("PUT", "/customerGroup/{id}", request -> {
            JSONObject group = store.table("customerGroup").get(request.intParam("id", 0));
            if (group == null) return Response.json(false);
            group.put("name", request.json().getString("name"));
            return Response.json(true);
        });
        server.on("POST", "/customer/update", request -> {
            JSONObject customer = store.table("customer").get(request.intParam("cid", 0));
            if (customer == null) return Response.json(false);
            JSONObject body = request.json();
            body.remove("id");
            body.values().removeIf(""::equals); // a field sent blank (the profile's unchanged avatar) stays as it was
            customer.putAll(body);
            if (body.containsKey("weddingDate")) mine(store, request).put("weddingDate", body.get("weddingDate"));
            return Response.json(true);
        });

        server.on("GET", "/registryOffice/list", request -> Response.json(store.table("registryOffice").where(
                o -> request.param("city") == null || request.param("city").equals(o.getString("city")))));

        // The steward's choices: the cities with a hotel business and the trip destinations (a city's hotel districts: ShopRoutes).
        server.on("GET", "/butler/hotelCity", request -> Response.json(store.table("city").where(c -> c.getString("hotelBusiness") != null)));
        server.on("GET", "/butler/tripCity", request -> {
            List<String> names = new ArrayList<>();
            for (JSONObject city : store.table("tripCity").all()) names.add(city.getString("name"));
            return Response.json(names);
        });

        // Cash gifts and their tags, per customer group.
        Store.Table entries = store.table("cashGiftEntry");
        Store.Table tags = store.table("cashGiftTag");
        server.on("GET", "/tool/cashGiftEntry", request -> Response.json(
                entries.where(e -> e.getIntValue("customerGroupId") == request.intParam("customerGroupId", 0))));
        server.on("POST", "/tool/cashGiftEntry", request -> {
            JSONObject entry = request.json();
            entry.put("createTime", System.currentTimeMillis());
            entry.put("updateTime", System.currentTimeMillis());
            return Response.json(entries.insert(entry));
        });
        server.on("POST", "/tool/cashGiftEntry/{id}", request -> {
            JSONObject entry = entries.get(request.intParam("id", 0));
            if (entry == null) return Response.status(404, "no entry");
            JSONObject body = request.json();
            body.remove("id");
            entry.putAll(body);
            entry.put("updateTime", System.currentTimeMillis());
            return Response.json(entry);
        });
        server.on("DELETE", "/tool/cashGiftEntry/{id}", request -> Response.json(entries.delete(request.intParam("id", 0))));
        server.on("GET", "/tool/cashGiftTag", request -> Response.json(
                tags.where(t -> t.getIntValue("customerGroupId") == request.intParam("customerGroupId", 0))));
        server.on("POST", "/tool/cashGiftTag", request -> Response.json(tags.insert(request.json())));
        server.on("PUT", "/tool/cashGiftTag/{id}", request -> {
            JSONObject tag = tags.get(request.intParam("id", 0));
            if (tag == null) return Response.status(404, "no tag");
            tag.put("name", request.json().getString("name"));
            return Response.json(tag);
        });
        server.on("DELETE", "/tool/cashGiftTag/{id}", request -> {
            int id = request.intParam("id", 0);
            for (JSONObject entry : entries.where(e -> e.getIntValue("tagId") == id)) entry.put("tagId", 0);
            return Response.json(tags.delete(id));
        });
        server.on("GET", "/tool/cashGiftAccount", request -> {
            JSONObject account = new JSONObject();
            account.put("totalAmount", entries.where(e -> e.getIntValue("customerGroupId") == request.intParam("groupId", 0))
                    .stream().mapToInt(e -> e.getIntValue("amount")).sum());
            return Response.json(account);
        });

        // Wedding tasks and their groups, per customer group.
        Store.Table todoGroups = store.table("todoGroup");
        Store.Table tasks = store.table("todoTask");
        server.on("GET", "/tool/todo/group", request -> Response.json(todoGroups.where(g -> g.getIntValue("groupId") == request.intParam("groupId", 0))));
        server.on("POST", "/tool/todo/group", request -> {
            JSONObject group = request.json();
            group.put("groupId", request.intParam("groupId", 0));
            if (group.getString("color") == null) group.put("color", COLORS[todoGroups.all().size() % COLORS.length]);
            history(store, request, "ADD", "TodoGroup", group.getString("title"));
            return Response.json(todoGroups.insert(group));
        });
        server.on("PUT", "/tool/todo/group/{id}", request -> {
            JSONObject group = todoGroups.get(request.intParam("id", 0));
            if (group == null) return Response.json(false);
            group.put("title", request.json().getString("title"));
            return Response.json(true);
        });
        server.on("DELETE", "/tool/todo/group/{id}", request -> {
            int id = request.intParam("id", 0);
            for (JSONObject task : tasks.where(t -> t.getIntValue("todoGroupId") == id)) tasks.delete(task.getIntValue("id"));
            return Response.json(todoGroups.delete(id));
        });
        server.on("GET", "/tool/todo/task", request -> {
            int todoGroupId = request.intParam("todoGroupId", 0);
            return Response.json(tasksOf(store, request, t -> todoGroupId == 0 || t.getIntValue("todoGroupId") == todoGroupId));
        });
        server.on("GET", "/tool/todo/task/recent", request -> {
            List<JSONObject> recent = tasksOf(store, request, t -> !t.getBooleanValue("finished"));
            recent.sort(Comparator.comparingLong(t -> t.getLongValue("executeTime")));
            return Response.json(recent);
        });
        server.on("GET", "/tool/todo/task/star", request -> Response.json(tasksOf(store, request, t -> t.getBooleanValue("star"))));
        server.on("GET", "/tool/todo/task/homePage", request -> Response.json(tasksOf(store, request,
                t -> t.getBooleanValue("finished") == "finished".equals(request.param("type")))));
        server.on("POST", "/tool/todo/task", request -> {
            JSONObject body = request.json();
            if (body.containsKey("ids")) {
                for (Object id : body.getJSONArray("ids")) {
                    JSONObject task = tasks.get(((Number) id).intValue());
                    if (task != null && tasks.delete(task.getIntValue("id"))) history(store, request, "DELETE", "TodoTask", task.getString("title"));
                }
                return Response.json(true);
            }
            body.put("groupId", request.intParam("groupId", 0));
            body.put("taskGroup", copy(todoGroups.get(body.getIntValue("todoGroupId"))));
            if (body.get("assignMembers") == null) body.put("assignMembers", new JSONArray());
            history(store, request, "ADD", "TodoTask", body.getString("title"));
            return Response.json(tasks.insert(body));
        });
        server.on("PUT", "/tool/todo/task/{id}/star", request -> flag(tasks, request, "star"));
        server.on("PUT", "/tool/todo/task/{id}/finish", request -> {
            JSONObject task = tasks.get(request.intParam("id", 0));
            if (task != null) history(store, request, Boolean.parseBoolean(request.json().getString("finished")) ? "FINISH" : "UNFINISH", "TodoTask", task.getString("title"));
            return flag(tasks, request, "finished");
        });
        server.on("PUT", "/tool/todo/task/{id}", request -> {
            JSONObject task = tasks.get(request.intParam("id", 0));
            if (task == null) return Response.status(404, "no task");
            JSONObject body = request.json();
            body.remove("id");
            task.putAll(body);
            task.put("taskGroup", copy(todoGroups.get(task.getIntValue("todoGroupId"))));
            history(store, request, "EDIT", "TodoTask", task.getString("title"));
            return Response.json(task);
        });

        // What was done to the tasks and task groups, newest first, 20 a page from page 1.
        server.on("GET", "/tool/operateHistory/todo", request -> {
            List<JSONObject> done = store.table("operateHistory").where(h -> h.getIntValue("groupId") == request.intParam("groupId", 0));
            done.sort(Comparator.comparingInt((JSONObject h) -> h.getIntValue("id")).reversed());
            return Response.json(Store.slice(done, (request.intParam("page", 1) - 1) * 20, 20));
        });

        // Guests, their groups and tables, per customer group.
        Store.Table guests = store.table("guestMember");
        Store.Table guestGroups = store.table("guestGroup");
        Store.Table tables = store.table("guestTable");
        server.on("GET", "/tool/guest/member", request -> {
            int guestGroupId = request.intParam("guestGroupId", 0);
            int guestTableId = request.intParam("guestTableId", 0);
            String status = request.param("status");
            return Response.json(guestsOf(store, request, g -> (guestGroupId == 0 || g.getIntValue("guestGroupId") == guestGroupId)
                    && (guestTableId == 0 || g.getIntValue("guestTableId") == guestTableId)
                    && (status == null || status.isEmpty() || status.equals(g.getString("status")))));
        });
        server.on("GET", "/tool/guest/member/search", request -> Response.json(guestsOf(store, request,
                g -> g.getString("name").contains(request.param("name")))));
        server.on("GET", "/tool/guest/member/status", request -> {
            JSONObject counts = new JSONObject();
            for (String status : new String[]{"notNotified", "notIdentified", "identified", "engaged"}) {
                counts.put(status, guestsOf(store, request, g -> status.equals(g.getString("status"))).size());
            }
            return Response.json(counts);
        });
        server.on("POST", "/tool/guest/member", request -> Response.json(addGuest(store, request, request.json())));
        server.on("POST", "/tool/guest/member/import", request -> {
            List<JSONObject> added = new ArrayList<>();
            for (Object member : request.json().getJSONArray("members")) added.add(addGuest(store, request, (JSONObject) member));
            return Response.json(added);
        });
        server.on("PUT", "/tool/guest/member", request -> {
            JSONObject body = request.json();
            for (Object id : body.getJSONArray("operateIds")) {
                JSONObject guest = guests.get(((Number) id).intValue());
                if (guest == null) continue;
                for (String key : new String[]{"status", "guestGroupId", "guestTableId"}) {
                    if (body.containsKey(key)) guest.put(key, body.get(key));
                }
            }
            return Response.json(true);
        });
        server.on("DELETE", "/tool/guest/member", request -> {
            for (String id : request.param("ids").split(",")) guests.delete(Integer.parseInt(id));
            return Response.json(true);
        });
        server.on("GET", "/tool/guest/member/{id}", request -> Response.json(guest(store, guests.get(request.intParam("id", 0)))));
        server.on("PUT", "/tool/guest/member/{id}", request -> {
            JSONObject guest = guests.get(request.intParam("id", 0));
            if (guest == null) return Response.status(404, "no guest");
            JSONObject body = request.json();
            body.remove("id");
            guest.putAll(body);
            return Response.json(guest(store, guest));
        });
        server.on("DELETE", "/tool/guest/member/{id}", request -> Response.json(guests.delete(request.intParam("id", 0))));
        server.on("GET", "/tool/guest/group", request -> {
            List<JSONObject> groups = guestGroups.where(g -> g.getIntValue("groupId") == request.intParam("groupId", 0));
            for (JSONObject group : groups) {
                group.put("memberCount", guests.where(g -> g.getIntValue("guestGroupId") == group.getIntValue("id")).size());
            }
            return Response.json(groups);
        });
        server.on("POST", "/tool/guest/group", request -> {
            JSONObject group = request.json();
            group.put("groupId", request.intParam("groupId", 0));
            return Response.json(guestGroups.insert(group));
        });
        server.on("PUT", "/tool/guest/group/{id}", request -> {
            JSONObject group = guestGroups.get(request.intParam("id", 0));
            if (group == null) return Response.json(false);
            group.put("name", request.json().getString("name"));
            return Response.json(true);
        });
        server.on("DELETE", "/tool/guest/group/{id}", request -> {
            int id = request.intParam("id", 0);
            for (JSONObject guest : guests.where(g -> g.getIntValue("guestGroupId") == id)) guest.put("guestGroupId", 0);
            return Response.json(guestGroups.delete(id));
        });
        server.on("GET", "/tool/guest/table", request -> {
            List<JSONObject> list = tablesOf(store, request);
            for (JSONObject table : list) table(store, table);
            return Response.json(list);
        });
        server.on("POST", "/tool/guest/table", request -> {
            JSONObject table = request.json();
            table.put("groupId", request.intParam("groupId", 0));
            table.put("sequence", tablesOf(store, request).size() + 1);
            return Response.json(table(store, tables.insert(table)));
        });
        server.on("PUT", "/tool/guest/table/exchange", request -> {
            // Moves the table (id and prevId in the query) to just after prevId (first when 0) and
            // numbers the tables 1, 2, ...; false when either table is gone.
            List<JSONObject> list = tablesOf(store, request);
            JSONObject moved = tables.get(request.intParam("id", 0));
            int prevId = request.intParam("prevId", 0);
            if (moved == null || !list.remove(moved) || prevId != 0 && tables.get(prevId) == null) return Response.json(false);
            int at = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getIntValue("id") == prevId) at = i + 1;
            }
            list.add(at, moved);
            for (int i = 0; i < list.size(); i++) list.get(i).put("sequence", i + 1);
            return Response.json(true);
        });
        server.on("PUT", "/tool/guest/table/member", request -> {
            JSONObject guest = guests.get(request.intParam("guestMemberId", 0));
            if (guest == null) return Response.json(false);
            guest.put("guestTableId", 0);
            return Response.json(true);
        });
        server.on("GET", "/tool/guest/table/{id}", request -> Response.json(table(store, tables.get(request.intParam("id", 0)))));
        server.on("PUT", "/tool/guest/table/{id}", request -> {
            JSONObject table = tables.get(request.intParam("id", 0));
            if (table == null) return Response.status(404, "no table");
            JSONObject body = request.json();
            table.put("remark", body.get("remark"));
            table.put("capacity", body.get("capacity"));
            return Response.json(table(store, table));
        });
        server.on("DELETE", "/tool/guest/table/{id}", request -> {
            int id = request.intParam("id", 0);
            for (JSONObject guest : guests.where(g -> g.getIntValue("guestTableId") == id)) guest.put("guestTableId", 0);
            return Response.json(tables.delete(id));
        });
        server.on("GET", "/tool/guest/index", request -> {
            JSONObject index = new JSONObject();
            index.put("totalAttendance", guestsOf(store, request, g -> true).stream().mapToInt(g -> g.getIntValue("attendance")).sum());
            index.put("totalTable", tablesOf(store, request).size());
            return Response.json(index);
        });
    }

    /** The caller's own group, made with the caller as creator and the first task groups when there is none. */
    static JSONObject mine(Store store, Request request) {
        int cid = request.intParam("cid", 0);
        JSONObject group = store.table("customerGroup").first(g -> g.getJSONObject("creator").getIntValue("customerId") == cid
                || g.get("partner") != null && g.getJSONObject("partner").getIntValue("customerId") == cid);
        if (group != null) return group;
        JSONObject customer = store.table("customer").get(cid);
        JSONObject creator = new JSONObject();
        creator.put("customerId", cid);
        creator.put("status", "joined");
        if (customer != null) {
            for (String key : new String[]{"name", "headImageUrl", "identity", "mobile"}) creator.put(key, customer.get(key));
        }
        group = new JSONObject();
        group.put("creator", creator);
        group.put("friends", new JSONArray());
        group.put("weddingDate", customer == null ? null : customer.get("weddingDate"));
        group = store.table("customerGroup").insert(group);
        for (int i = 0; i < FIRST_TASK_GROUPS.length; i++) {
            store.table("todoGroup").insert(new JSONObject().fluentPut("groupId", group.getIntValue("id")).fluentPut("title", FIRST_TASK_GROUPS[i]).fluentPut("color", COLORS[i]));
        }
        return group;
    }

    /** Notes an operation on a task or task group of the group named by groupId, by the caller. */
    private static void history(Store store, Request request, String operation, String itemType, String itemName) {
        JSONObject customer = store.table("customer").get(request.intParam("cid", 0));
        JSONObject entry = new JSONObject().fluentPut("groupId", request.intParam("groupId", 0)).fluentPut("createTime", System.currentTimeMillis())
                .fluentPut("operation", operation).fluentPut("itemType", itemType).fluentPut("itemName", itemName);
        if (customer != null) entry.fluentPut("operatorName", customer.get("name")).fluentPut("operatorHeadImg", customer.get("headImageUrl"));
        store.table("operateHistory").insert(entry);
    }

    private static JSONObject friend(Store store, int id) {
        for (JSONObject group : store.table("customerGroup").all()) {
            for (Object friend : group.getJSONArray("friends")) {
                if (((JSONObject) friend).getIntValue("id") == id) return (JSONObject) friend;
            }
        }
        return null;
    }

    private static JSONObject member(JSONArray members, int cid) {
        for (Object member : members) {
            if (((JSONObject) member).getIntValue("customerId") == cid) return (JSONObject) member;
        }
        return null;
    }

    private static List<JSONObject> tasksOf(Store store, Request request, java.util.function.Predicate<JSONObject> filter) {
        int groupId = request.intParam("groupId", 0);
        return store.table("todoTask").where(t -> t.getIntValue("groupId") == groupId && filter.test(t));
    }

    /** Sets a task's flag to the value sent (the app sends the negation of what it shows). */
    private static Response flag(Store.Table tasks, Request request, String name) {
        JSONObject task = tasks.get(request.intParam("id", 0));
        if (task == null) return Response.json(false);
        task.put(name, Boolean.parseBoolean(request.json().getString(name)));
        return Response.json(true);
    }

    private static List<JSONObject> guestsOf(Store store, Request request, java.util.function.Predicate<JSONObject> filter) {
        int groupId = request.intParam("groupId", 0);
        List<JSONObject> list = store.table("guestMember").where(g -> g.getIntValue("groupId") == groupId && filter.test(g));
        for (JSONObject guest : list) guest(store, guest);
        return list;
    }

    /** Adds a guest; one without a guest group goes into the group's "未分类" guest group. */
    private static JSONObject addGuest(Store store, Request request, JSONObject guest) {
        int groupId = request.intParam("groupId", 0);
        guest.put("groupId", groupId);
        if (guest.getIntValue("guestGroupId") == 0) {
            JSONObject other = store.table("guestGroup").first(g -> g.getIntValue("groupId") == groupId && "未分类".equals(g.getString("name")));
            if (other == null) other = store.table("guestGroup").insert(new JSONObject().fluentPut("groupId", groupId).fluentPut("name", "未分类"));
            guest.put("guestGroupId", other.getIntValue("id"));
        }
        if (guest.getString("status") == null) guest.put("status", "notNotified");
        if (!guest.containsKey("attendance")) guest.put("attendance", 1);
        return guest(store, store.table("guestMember").insert(guest));
    }

    /** Fills in a guest's group and table from their ids. */
    private static JSONObject guest(Store store, JSONObject guest) {
        if (guest == null) return null;
        guest.put("guestGroup", copy(store.table("guestGroup").get(guest.getIntValue("guestGroupId"))));
        JSONObject table = store.table("guestTable").get(guest.getIntValue("guestTableId"));
        if (table == null) {
            guest.remove("guestTable");
        } else {
            JSONObject plain = copy(table);
            plain.remove("guestMembers");
            guest.put("guestTable", plain);
        }
        return guest;
    }

    private static JSONObject copy(JSONObject row) {
        return row == null ? null : (JSONObject) row.clone();
    }

    private static List<JSONObject> tablesOf(Store store, Request request) {
        List<JSONObject> list = store.table("guestTable").where(t -> t.getIntValue("groupId") == request.intParam("groupId", 0));
        list.sort(Comparator.comparingInt(t -> t.getIntValue("sequence")));
        return list;
    }

    /** Fills in a table's guests and how many people they bring. */
    private static JSONObject table(Store store, JSONObject table) {
        if (table == null) return null;
        List<JSONObject> seated = store.table("guestMember").where(g -> g.getIntValue("guestTableId") == table.getIntValue("id"));
        for (JSONObject guest : seated) guest(store, guest);
        table.put("guestMembers", seated);
        table.put("guestMemberCount", seated.stream().mapToInt(g -> g.getIntValue("attendance")).sum());
        return table;
    }
}
