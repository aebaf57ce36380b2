/*
 * Part of the stand-in backend (see StandInBackend): work reports (daily, weekly, monthly).
 * A report is written to a department of the team, or to the team itself (its top department).
 * Who receives it, as this stand-in decides from the team's data: the department's executives (its
 * members who manage the team); a department without one other than the author reports to the
 * team's managers. The cc people receive it too.
 * Each receiver has a mailbox entry with its own read state ("looked"), set when that receiver
 * opens the report. The mailbox is the one of the team the user is in now (currentCompany).
 * A mailbox row names the department it went to as "receiveUser" {id, name}, and the details as
 * "company" {id, name}: the list and the details show it as the report's object.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ReportRoutes {

    /** companyId, authorId, departmentId, theme, content, provide, problem, other, ccIds. */
    public final Table reports = new Table();
    /** reportId, userId (a receiver or cc person), looked. */
    public final Table mailbox = new Table();
    private final StandInBackend backend;

    ReportRoutes(StandInBackend backend) {
        this.backend = backend;
        TeamRoutes teams = backend.teams;

        backend.route("POST", "workReport", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            if (!body.has("companyId") || body.get("companyId").isJsonNull()) throw new ApiError(400, "Missing companyId");
            long companyId = body.get("companyId").getAsLong();
            teams.requireMember(companyId, userId);
            JsonObject detail = body.has("workReportDetail") && body.get("workReportDetail").isJsonObject()
                    ? body.getAsJsonObject("workReportDetail") : new JsonObject();
            String content = AccountRoutes.required(AccountRoutes.string(detail, "content"), "content");
            String theme = AccountRoutes.string(detail, "theme");
            if (!"day".equals(theme) && !"week".equals(theme) && !"month".equals(theme)) throw new ApiError(400, "Choose a daily, weekly or monthly report");
            String departId = AccountRoutes.required(AccountRoutes.string(detail, "departId"), "department");
            // The org chart offers the team itself (its id) above its departments.
            long chosen = Long.parseLong(departId);
            JsonObject department = teams.departments.first(d -> TeamRoutes.is(d, "companyId", companyId)
                    && (TeamRoutes.is(d, "id", chosen) && d.get("parentId").getAsLong() != 0 || chosen == companyId && d.get("parentId").getAsLong() == 0));
            if (department == null) throw new ApiError(404, "Department not found");

            Set<Long> receivers = new LinkedHashSet<>(executives(companyId, department.get("id").getAsLong()));
            receivers.remove(userId);
            if (receivers.isEmpty()) {
                receivers.addAll(executives(companyId, null));
                receivers.remove(userId);
            }
            JsonArray ccIds = new JsonArray();
            JsonArray cc = detail.has("companyMemberInfoList") && detail.get("companyMemberInfoList").isJsonArray()
                    ? detail.getAsJsonArray("companyMemberInfoList") : new JsonArray();
            for (JsonElement person : cc) {
                JsonElement id = person.isJsonObject() ? person.getAsJsonObject().get("userId") : null;
                if (id == null || id.isJsonNull() || id.getAsLong() == userId) continue;
                teams.requireMember(companyId, id.getAsLong());
                if (receivers.add(id.getAsLong())) ccIds.add(id.getAsLong());
            }
            if (receivers.isEmpty()) throw new ApiError(400, "Nobody receives this report: add cc people");

            JsonObject report = new JsonObject();
            report.addProperty("companyId", companyId);
            report.addProperty("authorId", userId);
            report.add("departmentId", department.get("id"));
            report.addProperty("theme", theme);
            report.addProperty("content", content);
            for (String field : new String[]{"provide", "problem", "other"}) {
                String value = AccountRoutes.string(detail, field);
                if (value != null && !value.trim().isEmpty()) report.addProperty(field, value);
            }
            report.add("ccIds", ccIds);
            reports.insert(report);
            for (long receiver : receivers) {
                JsonObject entry = new JsonObject();
                entry.add("reportId", report.get("id"));
                entry.addProperty("userId", receiver);
                entry.addProperty("looked", false);
                mailbox.insert(entry);
            }
            return null;
        });

        // type 0: received, 3: received and unread, 4: received and read, 1: sent.
        backend.route("GET", "workReport/mailbox", call -> {
            JsonObject user = call.user();
            long userId = call.userId();
            Long companyId = user.has("currentCompany") ? user.get("currentCompany").getAsLong() : null;
            int type = call.queryInt("type", 0);
            List<JsonObject> rows = new ArrayList<>();
            if (type == 1) {
                for (JsonObject report : reports.find(r -> TeamRoutes.is(r, "authorId", userId) && inTeam(r, companyId))) {
                    rows.add(row(report, true));
                }
            } else if (type == 0 || type == 3 || type == 4) {
                for (JsonObject entry : mailbox.find(m -> TeamRoutes.is(m, "userId", userId))) {
                    boolean looked = entry.get("looked").getAsBoolean();
                    JsonObject report = reports.get(entry.get("reportId").getAsLong());
                    if (inTeam(report, companyId) && (type == 0 || looked == (type == 4))) rows.add(row(report, looked));
                }
            } else {
                throw new ApiError(400, "Bad type");
            }
            Collections.reverse(rows);
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        backend.route("GET", "workReport/mailbox/detail", call -> {
            long userId = call.userId();
            Long id = call.queryLong("id");
            JsonObject report = reports.require(id == null ? 0 : id, "Report");
            JsonObject entry = entry(report, userId);
            if (entry == null && !TeamRoutes.is(report, "authorId", userId)) throw new ApiError(403, "This report was not sent to you");
            if (entry != null) entry.addProperty("looked", true);
            JsonObject data = new JsonObject();
            data.add("workReportDetail", detail(report));
            return data;
        });

        teams.counters.put("workReport", (companyId, userId) -> mailbox.find(m -> TeamRoutes.is(m, "userId", userId)
                && !m.get("looked").getAsBoolean() && inTeam(reports.get(m.get("reportId").getAsLong()), companyId)).size());
    }

    /** The user ids of a department's executives, or of the team's managers (departmentId null). */
    private List<Long> executives(long companyId, Long departmentId) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject m : backend.teams.members.find(m -> TeamRoutes.is(m, "companyId", companyId)
                && TeamRoutes.status(m) == TeamRoutes.JOINED && m.get("manager").getAsInt() == 1
                && (departmentId == null || TeamRoutes.is(m, "departmentId", departmentId)))) {
            ids.add(m.get("userId").getAsLong());
        }
        return ids;
    }

    private JsonObject entry(JsonObject report, long userId) {
        long reportId = report.get("id").getAsLong();
        return mailbox.first(m -> TeamRoutes.is(m, "reportId", reportId) && TeamRoutes.is(m, "userId", userId));
    }

    private static boolean inTeam(JsonObject report, Long companyId) {
        return companyId != null && TeamRoutes.is(report, "companyId", companyId);
    }

    private JsonObject row(JsonObject report, boolean looked) {
        JsonObject row = new JsonObject();
        row.add("id", report.get("id"));
        row.add("updateDate", report.get("updateDate"));
        row.addProperty("looked", looked);
        row.add("receiveUser", department(report));
        row.add("workReportDetail", detail(report));
        return row;
    }

    private JsonObject detail(JsonObject report) {
        AccountRoutes accounts = backend.accounts;
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"id", "createDate", "content", "theme", "provide", "problem", "other"}) {
            if (report.has(field)) detail.add(field, report.get(field));
        }
        detail.add("reporter", accounts.publicUser(accounts.users.get(report.get("authorId").getAsLong())));
        detail.add("company", department(report));
        detail.add("enclosureEntityList", new JsonArray());
        JsonArray cc = new JsonArray();
        for (JsonElement id : report.getAsJsonArray("ccIds")) {
            JsonObject member = new JsonObject();
            member.add("user", accounts.publicUser(accounts.users.get(id.getAsLong())));
            cc.add(member);
        }
        detail.add("companyMemberInfoList", cc);
        return detail;
    }

    private JsonObject department(JsonObject report) {
        JsonObject department = backend.teams.departments.get(report.get("departmentId").getAsLong());
        JsonObject named = new JsonObject();
        named.add("id", department.get("id"));
        named.add("name", department.get("name"));
        return named;
    }
}
