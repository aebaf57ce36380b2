/*
 * Part of the stand-in backend (see StandInBackend): the activity feed ("dynamic") and the users'
 * notices. Other parts of the backend record into them as things happen (dynamic(...), notice(...)).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class FeedRoutes {

    /** Feed rows: companyId, originator_type, creator, create_time, action, content, parentType, parentTypeId, project... */
    public final Table dynamics = new Table();
    /** Notices: userId (the recipient), typeId (NoticeContentHelper's codes), looked, company/project/user... */
    public final Table notices = new Table();
    private final StandInBackend backend;

    FeedRoutes(StandInBackend backend) {
        this.backend = backend;

        backend.route("GET", "dynamic/{path}", call -> {
            Long companyId = call.queryLong("companyId") != null ? call.queryLong("companyId") : call.queryLong("parentTypeId");
            if (companyId == null) throw new ApiError(400, "Missing companyId");
            backend.teams.requireMember(companyId, call.userId());
            String path = call.path("path");
            String originator = call.query("originatorType");
            Predicate<JsonObject> filter = d -> TeamRoutes.is(d, "companyId", companyId);
            if (path.equals("getDynamicOriginator") && originator != null) {
                filter = filter.and(d -> originator.equals(AccountRoutes.string(d, "originator_type")));
            } else if (path.equals("getUserProjectDynamic")) {
                filter = filter.and(d -> d.has("project"));
            } else if (!path.equals("getDynamicAll")) {
                throw new ApiError(404, "No such feed: " + path);
            }
            return page(call, visible(dynamics.find(filter), call.userId()), 20);
        });

        backend.route("GET", "dynamic", call -> {
            Long parentType = call.queryLong("parentType");
            Long parentTypeId = call.queryLong("parentTypeId");
            List<JsonObject> rows = dynamics.find(d -> (parentType == null || TeamRoutes.is(d, "parentType", parentType))
                    && (parentTypeId == null || TeamRoutes.is(d, "parentTypeId", parentTypeId)));
            return page(call, visible(rows, call.userId()), 10);
        });

        backend.route("GET", "notice/user/notice/count", call -> {
            long userId = call.userId();
            return notices.find(n -> TeamRoutes.is(n, "userId", userId) && !n.get("looked").getAsBoolean()).size();
        });

        // type 0: all notices, 1: the unread ones.
        backend.route("GET", "notice/user/notice", call -> {
            long userId = call.userId();
            boolean unread = call.queryInt("type", 0) == 1;
            List<JsonObject> rows = notices.find(n -> TeamRoutes.is(n, "userId", userId)
                    && (!unread || !n.get("looked").getAsBoolean()));
            return page(call, rows, 10);
        });

        backend.route("PUT", "notice/id/update/{noticeId}", call -> {
            JsonObject notice = notices.require(call.pathLong("noticeId"), "Notice");
            if (!TeamRoutes.is(notice, "userId", call.userId())) throw new ApiError(403, "Not your notice");
            notice.addProperty("looked", true);
            return null;
        });

        backend.route("POST", "notice/ids/all", call -> {
            long userId = call.userId();
            for (JsonObject notice : notices.find(n -> TeamRoutes.is(n, "userId", userId))) notice.addProperty("looked", true);
            return null;
        });
    }

    /**
     * Records a feed row of a team: who did it (userId), the originator type ("attendance", "project",
     * "task", ...), the action's text (the row's content unless the row gives one); the caller adds
     * what the row shows (project, ori_task, attendance_outside, parentType/parentTypeId, visibleTo:
     * the only user ids that see it).
     */
    public JsonObject dynamic(long companyId, long userId, String originatorType, String action, JsonObject row) {
        JsonObject user = backend.accounts.users.get(userId);
        JsonObject creator = new JsonObject();
        creator.addProperty("id", userId);
        creator.add("name", user.get("name"));
        creator.add("mobile", user.get("mobile"));
        row.addProperty("companyId", companyId);
        row.addProperty("originator_type", originatorType);
        row.add("creator", creator);
        row.addProperty("action", action);
        if (!row.has("content")) row.addProperty("content", action);
        row.addProperty("create_time", System.currentTimeMillis());
        return dynamics.insert(row);
    }

    /** Sends a notice to a user (typeId as NoticeContentHelper reads it; by = who caused it). */
    public JsonObject notice(long userId, long typeId, Long by, JsonObject row) {
        row.addProperty("userId", userId);
        row.addProperty("typeId", typeId);
        row.addProperty("looked", false);
        if (by != null) row.add("user", backend.accounts.publicUser(backend.accounts.users.get(by)));
        return notices.insert(row);
    }

    private static List<JsonObject> visible(List<JsonObject> rows, long userId) {
        rows.removeIf(d -> d.has("visibleTo") && !d.getAsJsonArray("visibleTo").toString().matches(".*\\b" + userId + "\\b.*"));
        return rows;
    }

    private JsonObject page(Call call, List<JsonObject> rows, int defaultSize) {
        Collections.reverse(rows);
        return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", defaultSize));
    }
}
