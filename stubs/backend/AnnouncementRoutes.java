/*
 * Part of the stand-in backend (see StandInBackend): a team's announcements ("proclamations"),
 * type "0" news or "1" notice, published by a team manager to the recipients the app sends (the
 * app adds the publisher). Each recipient has its own read state ("sign" 1 once read, the
 * publisher's at once); each other recipient gets a notice (40002 news, 40003 notice).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AnnouncementRoutes {

    /** companyId, name (the title), content, type ("0" news, "1" notice), status, promulgatorId, sourceId. */
    public final Table proclamations = new Table();
    /** proclamationId, userId, sign (1 read, 0 unread). */
    public final Table recipients = new Table();

    AnnouncementRoutes(StandInBackend backend) {
        TeamRoutes teams = backend.teams;
        AccountRoutes accounts = backend.accounts;

        backend.route("POST", "proclamation", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            String companyId = AccountRoutes.required(AccountRoutes.string(body, "companyId"), "companyId");
            long teamId = Long.parseLong(companyId);
            teams.requireManager(teamId, userId);
            String type = AccountRoutes.string(body, "type");
            if (!"0".equals(type) && !"1".equals(type)) throw new ApiError(400, "Choose news or a notice");
            String name = AccountRoutes.required(AccountRoutes.string(body, "name"), "title");
            String content = AccountRoutes.required(AccountRoutes.string(body, "content"), "content");
            Set<Long> to = new LinkedHashSet<>();
            if (body.has("addUserIds") && body.get("addUserIds").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("addUserIds")) {
                    if (id.isJsonNull()) continue;
                    teams.requireMember(teamId, id.getAsLong());
                    to.add(id.getAsLong());
                }
            }
            if (to.isEmpty()) throw new ApiError(400, "Choose the recipients");

            JsonObject proclamation = new JsonObject();
            proclamation.addProperty("companyId", teamId);
            proclamation.addProperty("name", name);
            proclamation.addProperty("content", content);
            proclamation.addProperty("type", type);
            proclamation.addProperty("status", AccountRoutes.string(body, "status") == null ? "1" : AccountRoutes.string(body, "status"));
            proclamation.addProperty("promulgatorId", userId);
            proclamation.addProperty("sourceId", teamId);
            proclamations.insert(proclamation);
            for (long recipient : to) {
                JsonObject entry = new JsonObject();
                entry.add("proclamationId", proclamation.get("id"));
                entry.addProperty("userId", recipient);
                entry.addProperty("sign", recipient == userId ? 1 : 0);
                recipients.insert(entry);
                if (recipient != userId) {
                    backend.feed.notice(recipient, type.equals("0") ? 40002 : 40003, userId, teams.companyRow(teamId));
                }
            }
            return null;
        });

        // type 0: news, 1: notices, 2: all; status: the published ones (1) unless told.
        backend.route("GET", "proclamation/{companyId}/list", call -> {
            long companyId = call.pathLong("companyId");
            long userId = call.userId();
            teams.requireMember(companyId, userId);
            int type = call.queryInt("type", 2);
            String status = call.query("status") == null ? "1" : call.query("status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject entry : recipients.find(r -> TeamRoutes.is(r, "userId", userId))) {
                JsonObject p = proclamations.get(entry.get("proclamationId").getAsLong());
                if (!TeamRoutes.is(p, "companyId", companyId) || !status.equals(p.get("status").getAsString())) continue;
                if (type != 2 && !String.valueOf(type).equals(p.get("type").getAsString())) continue;
                JsonObject row = new JsonObject();
                row.add("id", p.get("id"));
                row.add("createDate", p.get("createDate"));
                row.add("updateDate", p.get("updateDate"));
                row.add("sign", entry.get("sign"));
                row.add("username", accounts.users.get(p.get("promulgatorId").getAsLong()).get("name"));
                row.add("proclamationName", p.get("name"));
                rows.add(row);
            }
            Collections.reverse(rows);
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        backend.route("GET", "proclamation/{proclamationId}/info", call -> {
            long userId = call.userId();
            JsonObject p = proclamations.require(call.pathLong("proclamationId"), "Announcement");
            long id = p.get("id").getAsLong();
            JsonObject entry = recipients.first(r -> TeamRoutes.is(r, "proclamationId", id) && TeamRoutes.is(r, "userId", userId));
            if (entry == null) throw new ApiError(403, "This announcement was not sent to you");
            entry.addProperty("sign", 1);
            JsonObject data = p.deepCopy();
            data.add("user", accounts.publicUser(accounts.users.get(p.get("promulgatorId").getAsLong())));
            return data;
        });

        teams.counters.put("proclamation", (companyId, userId) -> recipients.find(r -> TeamRoutes.is(r, "userId", userId)
                && r.get("sign").getAsInt() == 0
                && TeamRoutes.is(proclamations.get(r.get("proclamationId").getAsLong()), "companyId", companyId)).size());
    }
}
