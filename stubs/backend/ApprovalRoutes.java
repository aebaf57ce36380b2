/*
 * Part of the stand-in backend (see StandInBackend): approvals. A team's templates (the server's
 * standard set - leave, expense, general - given to a team when it first asks), applications with
 * their form values, approvers in order, cc and attachments, and the process: the current approver
 * passes (on to the next approver), rejects (the end) or forwards (another person takes their
 * place); the applicant may retract while it is under way.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ApprovalRoutes {

    /** Application states: under way, retracted, rejected, under way with a forwarded approver, passed. */
    public static final int UNDER_WAY = 1, RETRACTED = 2, REJECTED = 3, FORWARDED = 4, PASSED = 5;
    /** Step flow types: under way, passed, forwarded (by this approver), passed after a forward, rejected. */
    static final int STEP_UNDER_WAY = 1, STEP_PASSED = 2, STEP_FORWARDED = 3, STEP_FORWARD_PASSED = 4, STEP_REJECTED = 5;
    static final int MAX_CONTENT = 200;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** companyId, name, type (1 leave, 8 expense, 0 general), state ("1" open), approvalTemplateFormSet, ccManagers. */
    public final Table templates = new Table();
    /**
     * companyId, userId (the applicant), templateId, content, state, forms [{formId, value}],
     * approverUserIds (the chain; a forward replaces its current one), current (index in the chain),
     * copyUserIds, enclosureIds.
     */
    public final Table applies = new Table();
    /** applyId, userId, flowType, status (acted), forwarded (took a forwarded place), replyContent. */
    public final Table steps = new Table();
    private final StandInBackend backend;

    ApprovalRoutes(StandInBackend backend) {
        this.backend = backend;
        backend.teams.counters.put("approval", (companyId, userId) ->
                applies.find(a -> TeamRoutes.is(a, "companyId", companyId) && waitsFor(a, userId)).size());

        backend.route("GET", "approvalTemplates/company/{companyId}", call -> {
            long companyId = call.pathLong("companyId");
            backend.teams.requireMember(companyId, call.userId());
            JsonArray list = new JsonArray();
            for (JsonObject t : templatesOf(companyId)) list.add(template(t, call.userId()));
            return list;
        });

        backend.route("GET", "approvalUserApplys/getTime", call -> {
            Long companyId = call.queryLong("companyId");
            if (companyId != null) backend.teams.requireMember(companyId, call.userId());
            LocalDateTime start = time(call.query("start")), end = time(call.query("end"));
            if (!start.isBefore(end)) throw new ApiError(400, "The end must be after the start");
            JsonObject data = new JsonObject();
            data.addProperty("time", Math.round(workingMinutes(start, end) / 60.0 * 100) / 100.0);
            return data;
        });

        backend.route("POST", "approvalUserApplys", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            Long templateId = body.has("templateId") && !body.get("templateId").isJsonNull() ? body.get("templateId").getAsLong() : null;
            JsonObject template = templates.require(templateId == null ? -1 : templateId, "Template");
            long companyId = template.get("companyId").getAsLong();
            backend.teams.requireMember(companyId, userId);
            if ("0".equals(template.get("state").getAsString())) throw new ApiError(403, "This template is not open");
            String content = AccountRoutes.string(body, "content");
            if (content == null || content.trim().isEmpty()) throw new ApiError(400, "The content is required");
            if (content.length() > MAX_CONTENT) throw new ApiError(400, "The content is longer than " + MAX_CONTENT + " characters");
            JsonArray approvers = members(companyId, body.get("approverUserIds"));
            if (approvers.size() == 0) throw new ApiError(400, "Choose an approver");
            JsonArray forms = forms(template, body.get("forms"));
            JsonObject apply = new JsonObject();
            apply.addProperty("companyId", companyId);
            apply.addProperty("userId", userId);
            apply.addProperty("templateId", template.get("id").getAsLong());
            apply.addProperty("content", content);
            apply.addProperty("state", UNDER_WAY);
            apply.add("forms", forms);
            apply.add("approverUserIds", approvers);
            apply.addProperty("current", 0);
            apply.add("copyUserIds", members(companyId, body.get("copyUserIds")));
            applies.insert(apply);
            long applyId = apply.get("id").getAsLong();
            apply.add("enclosureIds", backend.meetings.attach(body.get("enclosureIds"), userId, applyId, 7));
            reach(apply, approvers.get(0).getAsLong(), false);
            for (JsonElement cc : apply.getAsJsonArray("copyUserIds")) notice(cc.getAsLong(), 30003, userId, apply);
            JsonObject data = new JsonObject();
            data.addProperty("applyId", applyId);
            data.add("templateId", apply.get("templateId"));
            data.addProperty("content", content);
            data.addProperty("state", String.valueOf(UNDER_WAY));
            data.add("currentProcessId", apply.get("currentProcessId"));
            return data;
        });

        // The lists: type 0 waiting, 1 processed, 3 both; in "approval", type 2 is the cc list.
        backend.route("GET", "approvalUserApplys/approval/company/{companyId}", call -> {
            long companyId = call.pathLong("companyId");
            long userId = call.userId();
            backend.teams.requireMember(companyId, userId);
            int type = call.queryInt("type", 3);
            Predicate<JsonObject> filter = type == 2 ? a -> has(a.getAsJsonArray("copyUserIds"), userId)
                    : a -> stepOf(a, userId) != null && byType(type, !waitsFor(a, userId));
            return list(call, companyId, filter, type == 2 ? null : userId);
        });

        backend.route("GET", "approvalUserApplys/submitted/company/{companyId}", call -> {
            long companyId = call.pathLong("companyId");
            long userId = call.userId();
            backend.teams.requireMember(companyId, userId);
            int type = call.queryInt("type", 3);
            return list(call, companyId, a -> TeamRoutes.is(a, "userId", userId) && byType(type, finished(a)), null);
        });

        // Everything the user is part of; each row marked as marking() tells.
        backend.route("GET", "approvalUserApplys/all/company/{companyId}/{type}", call -> {
            long companyId = call.pathLong("companyId");
            long userId = call.userId();
            backend.teams.requireMember(companyId, userId);
            int type = (int) call.pathLong("type");
            return list(call, companyId, a -> {
                int marking = marking(a, userId);
                boolean approver = marking == 2 || marking == 3 && stepOf(a, userId) != null;
                return marking != 0 && byType(type, approver ? !waitsFor(a, userId) : finished(a));
            }, userId);
        });

        backend.route("GET", "approvalUserApplys/{applyId}", call -> {
            JsonObject apply = applies.require(call.pathLong("applyId"), "Application");
            long userId = call.userId();
            if (marking(apply, userId) == 0 && !has(apply.getAsJsonArray("approverUserIds"), userId)) {
                throw new ApiError(403, "This application is not yours to see");
            }
            JsonObject data = new JsonObject();
            JsonObject template = templates.get(apply.get("templateId").getAsLong());
            data.add("approvalTemplate", brief(template));
            data.add("templateId", apply.get("templateId"));
            data.add("applyId", apply.get("id"));
            data.add("content", apply.get("content"));
            data.add("state", apply.get("state"));
            data.add("currentProcessId", apply.get("currentProcessId"));
            data.add("user", user(apply.get("userId").getAsLong()));
            data.add("approverUserIds", apply.get("approverUserIds"));
            data.add("copyUserIds", apply.get("copyUserIds"));
            JsonArray forms = new JsonArray();
            for (JsonElement f : apply.getAsJsonArray("forms")) {
                JsonObject form = f.getAsJsonObject().deepCopy();
                JsonObject field = field(template, form.get("formId").getAsLong());
                form.add("fieldName", field.get("fieldName"));
                form.add("fieldType", field.get("fieldType"));
                forms.add(form);
            }
            data.add("forms", forms);
            JsonArray list = new JsonArray();
            long applyId = apply.get("id").getAsLong();
            for (JsonObject step : steps.find(s -> TeamRoutes.is(s, "applyId", applyId))) {
                JsonObject row = step.deepCopy();
                row.add("user", user(step.get("userId").getAsLong()));
                list.add(row);
            }
            // The approvers the process has not reached yet.
            JsonArray chain = apply.getAsJsonArray("approverUserIds");
            for (int i = apply.get("current").getAsInt() + 1; i < chain.size(); i++) {
                JsonObject row = new JsonObject();
                row.addProperty("applyId", applyId);
                row.add("userId", chain.get(i));
                row.addProperty("status", false);
                row.add("user", user(chain.get(i).getAsLong()));
                list.add(row);
            }
            data.add("steps", list);
            JsonArray files = new JsonArray();
            for (JsonElement e : backend.meetings.enclosuresOf(applyId, 7)) files.add(e.getAsJsonObject().get("enclosureInfo"));
            data.add("enclosureMap", files);
            return data;
        });

        // status: 2 retract (the applicant), 3 reject with a reason, 4 forward to turnAprovalId, 5 pass
        // (the current approver).
        backend.route("PUT", "approvalUserApplys/{applyId}", call -> {
            JsonObject apply = applies.require(call.pathLong("applyId"), "Application");
            long userId = call.userId();
            JsonObject body = call.bodyObject();
            int status = body.has("status") && !body.get("status").isJsonNull() ? body.get("status").getAsInt() : -1;
            if (finished(apply)) throw new ApiError(409, "This application has already been processed");
            long applicant = apply.get("userId").getAsLong();
            if (status == RETRACTED) {
                if (applicant != userId) throw new ApiError(403, "Only the applicant may retract it");
                JsonObject step = steps.get(apply.get("currentProcessId").getAsLong());
                step.addProperty("flowType", 0);
                apply.addProperty("state", RETRACTED);
                return null;
            }
            JsonArray chain = apply.getAsJsonArray("approverUserIds");
            int current = apply.get("current").getAsInt();
            if (status != PASSED && status != REJECTED && status != FORWARDED) throw new ApiError(400, "Bad status");
            if (chain.get(current).getAsLong() != userId) throw new ApiError(403, "Only the current approver may do this");
            String reason = AccountRoutes.string(body, "replyContent");
            if (status == REJECTED && (reason == null || reason.trim().isEmpty())) throw new ApiError(400, "A reason is required");
            Long to = body.has("turnAprovalId") && !body.get("turnAprovalId").isJsonNull() ? body.get("turnAprovalId").getAsLong() : null;
            if (status == FORWARDED) {
                if (to == null) throw new ApiError(400, "Choose who to forward it to");
                if (to == userId) throw new ApiError(400, "It is already yours to approve");
                JsonObject m = backend.teams.membership(apply.get("companyId").getAsLong(), to);
                if (m == null || TeamRoutes.status(m) != TeamRoutes.JOINED) throw new ApiError(400, "Not a member of this team: " + to);
            }
            JsonObject step = steps.get(apply.get("currentProcessId").getAsLong());
            step.addProperty("status", true);
            if (status == PASSED) {
                step.addProperty("flowType", step.has("forwarded") ? STEP_FORWARD_PASSED : STEP_PASSED);
                if (current + 1 < chain.size()) {
                    apply.addProperty("current", current + 1);
                    apply.addProperty("state", UNDER_WAY);
                    reach(apply, chain.get(current + 1).getAsLong(), false);
                } else {
                    apply.addProperty("state", PASSED);
                    notice(applicant, 30001, userId, apply);
                }
            } else if (status == REJECTED) {
                step.addProperty("flowType", STEP_REJECTED);
                step.addProperty("replyContent", reason);
                apply.addProperty("state", REJECTED);
                notice(applicant, 30001, userId, apply);
            } else {
                step.addProperty("flowType", STEP_FORWARDED);
                chain.set(current, new JsonPrimitive(to));
                apply.addProperty("state", FORWARDED);
                reach(apply, to, true);
                notice(applicant, 30001, userId, apply);
            }
            step.addProperty("updateDate", System.currentTimeMillis());
            apply.add("updateDate", step.get("updateDate"));
            return null;
        });
    }

    /** The team's templates: the server's standard set, given to the team when it first asks. */
    private List<JsonObject> templatesOf(long companyId) {
        synchronized (templates) {
            List<JsonObject> list = templates.find(t -> TeamRoutes.is(t, "companyId", companyId));
            if (!list.isEmpty()) return list;
            JsonArray leaveTypes = options("年假", "事假", "病假", "调休");
            templates.insert(newTemplate(companyId, "请假", 1, true,
                    field("请假类型", "select", true, null, leaveTypes),
                    field("开始时间", "datetime", true, null, null),
                    field("结束时间", "datetime", true, null, null),
                    field("实际小时", "number", true, null, null)));
            templates.insert(newTemplate(companyId, "报销", 8, false,
                    field("报销金额", "number", true, null, null),
                    field("报销类别", "select", true, null, options("交通", "餐饮", "住宿", "其他")),
                    field("费用日期", "date", true, null, null),
                    field("有发票", "checkbox", false, "true", null)));
            templates.insert(newTemplate(companyId, "通用审批", 0, false,
                    field("申请事项", "text", true, null, null),
                    field("详细说明", "textarea", false, null, null),
                    field("相关部门", "checkboxgroup", false, "[]", options("行政", "财务", "人事"))));
            return templates.find(t -> TeamRoutes.is(t, "companyId", companyId));
        }
    }

    private JsonObject newTemplate(long companyId, String name, int type, boolean ccManagers, JsonObject... fields) {
        JsonObject t = new JsonObject();
        t.addProperty("companyId", companyId);
        t.addProperty("name", name);
        t.addProperty("type", type);
        t.addProperty("state", "1");
        t.addProperty("ccManagers", ccManagers);
        JsonArray set = new JsonArray();
        int id = templates.all().size() * 10;
        for (JsonObject f : fields) {
            f.addProperty("id", ++id);
            set.add(f);
        }
        t.add("approvalTemplateFormSet", set);
        return t;
    }

    private static JsonObject field(String name, String type, boolean required, String defaultValue, JsonArray options) {
        JsonObject f = new JsonObject();
        f.addProperty("fieldName", name);
        f.addProperty("fieldType", type);
        f.addProperty("requiredField", required ? "1" : "0");
        if (defaultValue != null) f.addProperty("defaultValue", defaultValue);
        if (options != null) f.add("approvalTemplateFormTypeSet", options);
        return f;
    }

    private static JsonArray options(String... values) {
        JsonArray list = new JsonArray();
        for (String v : values) {
            JsonObject o = new JsonObject();
            o.addProperty("label", v);
            o.addProperty("value", v);
            list.add(o);
        }
        return list;
    }

    /** A template as the app reads it; its default cc: the team's managers (but not the reader). */
    private JsonObject template(JsonObject t, long userId) {
        JsonObject row = t.deepCopy();
        row.addProperty("companyId", t.get("companyId").getAsString());
        for (JsonElement f : row.getAsJsonArray("approvalTemplateFormSet")) f.getAsJsonObject().addProperty("templateId", t.get("id").getAsString());
        JsonArray cc = new JsonArray();
        if (t.get("ccManagers").getAsBoolean()) {
            long companyId = t.get("companyId").getAsLong();
            for (JsonObject m : backend.teams.members.find(m -> TeamRoutes.is(m, "companyId", companyId)
                    && TeamRoutes.status(m) == TeamRoutes.JOINED && m.get("manager").getAsInt() == 1 && !TeamRoutes.is(m, "userId", userId))) {
                JsonObject u = user(m.get("userId").getAsLong());
                JsonObject info = new JsonObject();
                info.add("id", u.get("id"));
                info.add("userName", u.get("name"));
                info.add("name", u.get("name"));
                info.add("avatar", u.get("avatar"));
                cc.add(info);
            }
        }
        row.add("userInfoList", cc);
        return row;
    }

    private static JsonObject brief(JsonObject t) {
        JsonObject row = new JsonObject();
        row.add("id", t.get("id"));
        row.add("name", t.get("name"));
        row.add("type", t.get("type"));
        return row;
    }

    private static JsonObject field(JsonObject template, long formId) {
        for (JsonElement f : template.getAsJsonArray("approvalTemplateFormSet")) {
            if (f.getAsJsonObject().get("id").getAsLong() == formId) return f.getAsJsonObject();
        }
        throw new ApiError(400, "No such field: " + formId);
    }

    /** The form's values, each for a field of the template; every required field needs one. */
    private static JsonArray forms(JsonObject template, JsonElement given) {
        JsonArray forms = new JsonArray();
        if (given != null && given.isJsonArray()) {
            for (JsonElement f : given.getAsJsonArray()) {
                JsonObject form = f.getAsJsonObject();
                field(template, form.get("formId").getAsLong());
                JsonObject value = new JsonObject();
                value.add("formId", form.get("formId"));
                value.add("value", form.get("value"));
                forms.add(value);
            }
        }
        for (JsonElement f : template.getAsJsonArray("approvalTemplateFormSet")) {
            JsonObject field = f.getAsJsonObject();
            if (!"1".equals(field.get("requiredField").getAsString())) continue;
            boolean filled = false;
            for (JsonElement v : forms) {
                String value = AccountRoutes.string(v.getAsJsonObject(), "value");
                if (v.getAsJsonObject().get("formId").getAsLong() == field.get("id").getAsLong()
                        && value != null && !value.trim().isEmpty()) filled = true;
            }
            if (!filled) throw new ApiError(400, field.get("fieldName").getAsString() + " is required");
        }
        return forms;
    }

    /** The given user ids (strings or numbers), each a member of the team, without repeats. */
    private JsonArray members(long companyId, JsonElement ids) {
        JsonArray list = new JsonArray();
        if (ids == null || !ids.isJsonArray()) return list;
        for (JsonElement id : ids.getAsJsonArray()) {
            long userId;
            try {
                userId = Long.parseLong(id.getAsString());
            } catch (RuntimeException e) {
                throw new ApiError(400, "Bad user id: " + id);
            }
            if (backend.teams.membership(companyId, userId) == null
                    || TeamRoutes.status(backend.teams.membership(companyId, userId)) != TeamRoutes.JOINED) {
                throw new ApiError(400, "Not a member of this team: " + userId);
            }
            if (!has(list, userId)) list.add(userId);
        }
        return list;
    }

    /** The process reaches an approver: their step, under way; a notice that an approval waits. */
    private void reach(JsonObject apply, long approverId, boolean forwarded) {
        JsonObject step = new JsonObject();
        step.add("applyId", apply.get("id"));
        step.addProperty("userId", approverId);
        step.addProperty("flowType", STEP_UNDER_WAY);
        step.addProperty("status", false);
        if (forwarded) step.addProperty("forwarded", true);
        steps.insert(step);
        apply.add("currentProcessId", step.get("id"));
        notice(approverId, 30002, apply.get("userId").getAsLong(), apply);
    }

    private void notice(long to, long typeId, long by, JsonObject apply) {
        JsonObject row = new JsonObject();
        JsonObject named = new JsonObject();
        named.add("id", apply.get("id"));
        named.add("templateId", apply.get("templateId"));
        named.addProperty("state", apply.get("state").getAsString());
        named.add("approvalTemplate", brief(templates.get(apply.get("templateId").getAsLong())));
        row.add("approvalUserApply", named);
        backend.feed.notice(to, typeId, by, row);
    }

    private static boolean finished(JsonObject apply) {
        int state = apply.get("state").getAsInt();
        return state != UNDER_WAY && state != FORWARDED;
    }

    /** Whether the application waits for this user's decision. */
    private static boolean waitsFor(JsonObject apply, long userId) {
        return !finished(apply) && apply.getAsJsonArray("approverUserIds").get(apply.get("current").getAsInt()).getAsLong() == userId;
    }

    /** 0 waiting, 1 processed, anything else (3) both. */
    private static boolean byType(int type, boolean processed) {
        return type == 0 ? !processed : type != 1 || processed;
    }

    private JsonObject stepOf(JsonObject apply, long userId) {
        long applyId = apply.get("id").getAsLong();
        return steps.first(s -> TeamRoutes.is(s, "applyId", applyId) && TeamRoutes.is(s, "userId", userId));
    }

    /**
     * How the user takes part: 1 applicant, 2 the approver it waits for, 3 a reader (cc, or an
     * approver who has decided or forwarded it), 0 not at all.
     */
    private int marking(JsonObject apply, long userId) {
        if (waitsFor(apply, userId)) return 2;
        if (TeamRoutes.is(apply, "userId", userId)) return 1;
        return stepOf(apply, userId) != null || has(apply.getAsJsonArray("copyUserIds"), userId) ? 3 : 0;
    }

    /** A page of the team's applications, newest first, as {total, applyList}. */
    private JsonObject list(Call call, long companyId, Predicate<JsonObject> filter, Long markFor) {
        List<JsonObject> rows = applies.find(a -> TeamRoutes.is(a, "companyId", companyId) && filter.test(a));
        rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        int size = Math.max(call.queryInt("pageSize", 10), 1);
        int from = Math.min(Math.max(call.queryInt("pageNo", 1) - 1, 0) * size, rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject a : rows.subList(from, Math.min(from + size, rows.size()))) {
            JsonObject row = new JsonObject();
            for (String f : new String[]{"id", "createDate", "updateDate", "userId", "templateId", "currentProcessId", "state", "content", "approverUserIds", "copyUserIds"}) {
                row.add(f, a.get(f));
            }
            JsonObject template = templates.get(a.get("templateId").getAsLong());
            row.add("approvalTemplate", brief(template));
            row.add("templateName", template.get("name"));
            JsonObject user = user(a.get("userId").getAsLong());
            row.add("user", user);
            row.add("userName", user.get("name"));
            if (markFor != null) row.addProperty("marking", marking(a, markFor));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.add("applyList", list);
        return data;
    }

    private JsonObject user(long userId) {
        return backend.accounts.publicUser(backend.accounts.users.get(userId));
    }

    private static boolean has(JsonArray ids, long id) {
        for (JsonElement e : ids) if (e.getAsLong() == id) return true;
        return false;
    }

    private static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text == null ? "" : text, TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Times are \"yyyy-MM-dd HH:mm\"");
        }
    }

    /** Working time between the two: Monday to Friday, 9:00-12:00 and 13:00-18:00. */
    static long workingMinutes(LocalDateTime start, LocalDateTime end) {
        long minutes = 0;
        for (LocalDateTime day = start.toLocalDate().atStartOfDay(); day.isBefore(end); day = day.plusDays(1)) {
            DayOfWeek dow = day.getDayOfWeek();
            if (dow == DayOfWeek.SATURDAY || dow == DayOfWeek.SUNDAY) continue;
            minutes += overlap(start, end, day.with(LocalTime.of(9, 0)), day.with(LocalTime.of(12, 0)));
            minutes += overlap(start, end, day.with(LocalTime.of(13, 0)), day.with(LocalTime.of(18, 0)));
        }
        return minutes;
    }

    private static long overlap(LocalDateTime start, LocalDateTime end, LocalDateTime from, LocalDateTime to) {
        LocalDateTime a = start.isAfter(from) ? start : from, b = end.isBefore(to) ? end : to;
        return a.isBefore(b) ? Duration.between(a, b).toMinutes() : 0;
    }
}
