/*
 * Part of the stand-in backend (see StandInBackend): projects (a team's, or a user's own) with their
 * members, status and deadline; their panels ("task lists") in order; the tasks in each panel in
 * order; and each user's desk ("my tasks": to-do, in progress, finished, in the user's own order).
 * The project's moments are feed rows (parentType 2, parentTypeId the project) recorded as its
 * tasks are created, moved and completed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectRoutes {

    public static final int ONGOING = 0, COMPLETED = 1, TERMINATED = 2;
    /** A task's column on its people's desks. */
    public static final int TODO = 0, IN_PROGRESS = 1, FINISHED = 2;
    /** parentType of a project's feed rows. */
    public static final int PROJECT_FEED = 2;
    static final int MAX_TITLE = 64;

    /** companyId (absent for a personal project), name, description, status, ownerId, dateDue (ms). */
    public final Table projects = new Table();
    /** projectId, userId, asterisk (1: the user starred the project). */
    public final Table members = new Table();
    /** projectId, labelName, sort. */
    public final Table panels = new Table();
    /**
     * projectId, companyId (the project's), panelId, sort (in the panel), title, description, creatorId,
     * assigneeId, priority, dateStart, dateDue (ms), status (0 open, 1 completed), deskStatus (TODO,
     * IN_PROGRESS, FINISHED).
     */
    public final Table tasks = new Table();
    /** Each user's desk order: task ids, top first (each column shows its own tasks in this order). */
    private final Map<Long, List<Long>> deskOrder = new HashMap<>();
    private final StandInBackend backend;

    ProjectRoutes(StandInBackend backend) {
        this.backend = backend;
        backend.teams.counters.put("projects", (companyId, userId) -> projects.find(p -> TeamRoutes.is(p, "companyId", companyId)).size());
        // The agenda: the user's tasks with a deadline (as creator, executor or participant) of the team's projects (or their own), on its day.
        backend.notesAgenda.monthRows.put("taskMap", (userId, companyId, month) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : tasks.find(t -> t.has("dateDue") && (companyId == null ? !t.has("companyId") : TeamRoutes.is(t, "companyId", companyId))
                    && (onDesk(t, userId) || t.has("participantIds") && t.getAsJsonArray("participantIds").contains(new JsonPrimitive(userId))))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "priority", "title", "dateStart", "dateDue"}) row.add(f, t.get(f));
                rows.add(row);
            }
            return NotesAgendaRoutes.onDayOf(month, rows, "dateDue");
        });

        // status omitted: every status; companyId omitted or -1: the user's personal projects.
        backend.route("GET", "project/list", call -> {
            long userId = call.userId();
            Long status = call.queryLong("status");
            String name = call.query("projectName");
            List<JsonObject> rows = projectsOf(userId, company(call));
            rows.removeIf(p -> (status != null && !TeamRoutes.is(p, "status", status))
                    || (name != null && !p.get("name").getAsString().toLowerCase().contains(name.trim().toLowerCase())));
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        backend.route("GET", "project/{projectId}/info", call ->
                project(requireMember(call.pathLong("projectId"), call.userId()), call.userId()));

        backend.route("POST", "project", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            String name = AccountRoutes.string(body, "name");
            if (name == null || name.trim().isEmpty()) throw new ApiError(400, "The project's name is required");
            Long companyId = body.has("companyId") && !body.get("companyId").isJsonNull() ? body.get("companyId").getAsLong() : null;
            List<Long> team = new ArrayList<>();
            if (companyId != null) {
                backend.teams.requireMember(companyId, userId);
                team = backend.teams.memberIds(companyId);
            }
            List<Long> adding = new ArrayList<>();
            adding.add(userId);
            if (body.has("adduser") && body.get("adduser").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("adduser")) {
                    if (id.isJsonNull() || adding.contains(id.getAsLong())) continue;
                    if (!team.contains(id.getAsLong())) throw new ApiError(400, "Only members of the team can join its projects");
                    adding.add(id.getAsLong());
                }
            }
            JsonObject p = new JsonObject();
            if (companyId != null) p.addProperty("companyId", companyId);
            p.addProperty("name", name.trim());
            p.add("description", body.get("description"));
            p.addProperty("status", ONGOING);
            p.addProperty("ownerId", userId);
            String due = AccountRoutes.string(body, "dateDue");
            if (due != null) p.addProperty("dateDue", LocalDate.parse(due).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            projects.insert(p);
            for (long id : adding) {
                JsonObject m = new JsonObject();
                m.add("projectId", p.get("id"));
                m.addProperty("userId", id);
                m.addProperty("asterisk", id == userId && body.has("asterisk") && !body.get("asterisk").isJsonNull() ? body.get("asterisk").getAsInt() : 0);
                members.insert(m);
            }
            record(userId, p, null, "project", "created the project");
            return project(p, userId);
        });

        backend.route("GET", "tasks/project/{projectId}", call -> {
            long projectId = call.pathLong("projectId");
            requireMember(projectId, call.userId());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject panel : panelsOf(projectId)) rows.add(panel(panel));
            return backend.page(rows, call.queryInt("page", 1), call.queryInt("pageSize", 10));
        });

        backend.route("POST", "taskPanels", call -> {
            JsonObject body = call.bodyObject();
            String name = required(AccountRoutes.string(body, "labelName"), "The list's name is required");
            JsonObject project = requireMember(number(body, "projectId", "the project"), call.userId());
            return panel(newPanel(project, name.trim()));
        });

        // body: [the moved panel, the panel now just before it (null: it is first)].
        backend.route("PUT", "taskPanels/sort/{projectId}", call -> {
            long projectId = call.pathLong("projectId");
            requireMember(projectId, call.userId());
            JsonArray ids = call.body().isJsonArray() ? call.body().getAsJsonArray() : new JsonArray();
            if (ids.size() < 1 || ids.get(0).isJsonNull()) throw new ApiError(400, "Which list moved?");
            JsonObject moved = requirePanel(ids.get(0).getAsLong(), call.userId());
            JsonObject before = ids.size() > 1 && !ids.get(1).isJsonNull() ? requirePanel(ids.get(1).getAsLong(), call.userId()) : null;
            if (!TeamRoutes.is(moved, "projectId", projectId) || (before != null && !TeamRoutes.is(before, "projectId", projectId))) {
                throw new ApiError(400, "Not a list of this project");
            }
            List<JsonObject> order = panelsOf(projectId);
            order.remove(moved);
            order.add(before == null ? 0 : order.indexOf(before) + 1, moved);
            renumber(order);
            return null;
        });

        backend.route("DELETE", "taskPanels/{panelId}", call -> {
            JsonObject panel = requirePanel(call.pathLong("panelId"), call.userId());
            if (!panelTasks(panel.get("id").getAsLong()).isEmpty()) throw new ApiError(400, "Please clear the tasks of this list first");
            panels.delete(panel.get("id").getAsLong());
            return null;
        });

        // From a panel of the board (panelId) or from the desk (the project's first panel).
        backend.route("POST", "tasks", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            JsonObject project = requireMember(number(body, "projectId", "the project"), userId);
            JsonObject panel;
            if (body.has("panelId") && !body.get("panelId").isJsonNull()) {
                panel = requirePanel(body.get("panelId").getAsLong(), userId);
                if (!TeamRoutes.is(panel, "projectId", project.get("id").getAsLong())) throw new ApiError(400, "Not a list of this project");
            } else {
                List<JsonObject> all = panelsOf(project.get("id").getAsLong());
                panel = all.isEmpty() ? newPanel(project, "Tasks") : all.get(0);
            }
            return task(addTask(userId, project, panel, body));
        });

        backend.route("PUT", "taskPanels/taskSort", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            JsonObject task = tasks.require(number(body, "moveTaskId", "the task"), "Task");
            JsonObject project = requireMember(task.get("projectId").getAsLong(), userId);
            JsonObject panel = requirePanel(number(body, "afterMovePanelId", "the list"), userId);
            if (!TeamRoutes.is(panel, "projectId", project.get("id").getAsLong())) throw new ApiError(400, "A task stays in its project");
            boolean moved = !TeamRoutes.is(task, "panelId", panel.get("id").getAsLong());
            task.add("panelId", panel.get("id"));
            List<JsonObject> order = new ArrayList<>();
            for (long id : ids(body)) {
                JsonObject t = tasks.get(id);
                if (t != null && t.get("panelId").equals(panel.get("id"))) order.add(t);
            }
            if (!order.contains(task)) order.add(0, task);
            for (JsonObject t : panelTasks(panel.get("id").getAsLong())) if (!order.contains(t)) order.add(t);
            renumber(order);
            if (moved) record(userId, project, task, "task", "moved the task");
            return null;
        });

        backend.route("GET", "tasks/search/{projectId}", call -> {
            long projectId = call.pathLong("projectId");
            requireMember(projectId, call.userId());
            String keyword = call.query("taskName") == null ? "" : call.query("taskName").trim().toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : tasks.find(t -> TeamRoutes.is(t, "projectId", projectId))) {
                if (t.get("title").getAsString().toLowerCase().contains(keyword)) rows.add(0, task(t));
            }
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        backend.route("GET", "tasks", call -> {
            long userId = call.userId();
            Long companyId = company(call);
            int pageNo = call.queryInt("pageNo", 1), pageSize = call.queryInt("pageSize", 10);
            JsonObject columns = new JsonObject();
            columns.add("todoTaskList", backend.page(desk(userId, companyId, TODO), pageNo, pageSize));
            columns.add("ongoingTaskList", backend.page(desk(userId, companyId, IN_PROGRESS), pageNo, pageSize));
            columns.add("completeTaskList", backend.page(desk(userId, companyId, FINISHED), pageNo, pageSize));
            return columns;
        });

        backend.route("GET", "tasks/taskPage", call -> {
            int status = call.queryInt("status", -1);
            if (status < TODO || status > FINISHED) throw new ApiError(400, "Bad status");
            return backend.page(desk(call.userId(), company(call), status), call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        // afterMovePanelId: the column (desk status) the task was dropped in; afterMoveTaskIds: its order.
        backend.route("PUT", "taskPanels/workbenchTaskSort", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            long status = number(body, "afterMovePanelId", "the column");
            if (status < TODO || status > FINISHED) throw new ApiError(400, "Bad status");
            JsonObject task = tasks.require(number(body, "moveTaskId", "the task"), "Task");
            JsonObject project = requireMember(task.get("projectId").getAsLong(), userId);
            if (!onDesk(task, userId)) throw new ApiError(403, "Only the task's creator or executor may move it");
            if ((status == FINISHED) != (task.get("status").getAsInt() == 1)) complete(userId, task, status == FINISHED);
            task.addProperty("deskStatus", status);
            List<Long> order = deskOrder(userId);
            List<Long> column = ids(body);
            if (!column.contains(task.get("id").getAsLong())) column.add(0, task.get("id").getAsLong());
            order.removeAll(column);
            order.addAll(0, column);
            return null;
        });

        // Matched after taskPanels/taskSort and taskPanels/workbenchTaskSort, which its pattern takes too.
        backend.route("PUT", "taskPanels/{panelId}", call -> {
            JsonObject panel = requirePanel(call.pathLong("panelId"), call.userId());
            panel.addProperty("labelName", required(call.query("labelName"), "The list's name is required").trim());
            return null;
        });
    }

    /** The projects of a team (companyId) or the user's own (null) the user is in: starred first, then the newest. */
    public List<JsonObject> projectsOf(long userId, Long companyId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : projects.find(p -> companyId == null ? !p.has("companyId") : TeamRoutes.is(p, "companyId", companyId))) {
            if (membership(p.get("id").getAsLong(), userId) != null) rows.add(0, project(p, userId));
        }
        rows.sort(Comparator.comparingInt(p -> -p.get("asterisk").getAsInt()));
        return rows;
    }

    /** A project as the app reads it (ProjectDetails), for the user: counts, owner, members, the user's star. */
    public JsonObject project(JsonObject p, long userId) {
        long projectId = p.get("id").getAsLong();
        JsonObject row = p.deepCopy();
        List<JsonObject> all = tasks.find(t -> TeamRoutes.is(t, "projectId", projectId));
        row.addProperty("tasksCount", all.size());
        row.addProperty("finishTask", all.stream().filter(t -> t.get("status").getAsInt() == 1).count());
        JsonObject mine = membership(projectId, userId);
        row.addProperty("asterisk", mine == null ? 0 : mine.get("asterisk").getAsInt());
        JsonObject owner = backend.accounts.users.get(p.get("ownerId").getAsLong());
        JsonObject ownerModle = new JsonObject();
        ownerModle.add("id", owner.get("id"));
        ownerModle.add("name", owner.get("name"));
        ownerModle.add("avatar", owner.get("avatar"));
        JsonObject team = p.has("companyId") ? backend.teams.membership(p.get("companyId").getAsLong(), owner.get("id").getAsLong()) : null;
        if (team != null) ownerModle.addProperty("manager", team.get("manager").getAsString());
        row.add("ownerModle", ownerModle);
        JsonArray list = new JsonArray();
        for (long id : memberIds(projectId)) list.add(backend.accounts.publicUser(backend.accounts.users.get(id)));
        row.add("members", list);
        row.addProperty("memberCount", list.size());
        return row;
    }

    /** A task as the app reads it (Task): its project, creator and executor (also as the card's userId, name, avatar). */
    public JsonObject task(JsonObject t) {
        JsonObject row = t.deepCopy();
        JsonObject project = projects.get(t.get("projectId").getAsLong());
        JsonObject named = new JsonObject();
        named.add("id", project.get("id"));
        named.add("name", project.get("name"));
        row.add("project", named);
        row.add("creator", person(t.get("creatorId").getAsLong()));
        if (t.has("assigneeId")) {
            JsonObject assignee = person(t.get("assigneeId").getAsLong());
            row.add("assignee", assignee);
            row.add("userId", assignee.get("id"));
            row.add("name", assignee.get("name"));
            row.add("avatar", assignee.get("avatar"));
        }
        return row;
    }

    /** A new open task at the top of the panel and of its creator's and executor's to-do columns. */
    public JsonObject addTask(long userId, JsonObject project, JsonObject panel, JsonObject fields) {
        String title = AccountRoutes.string(fields, "title");
        if (title == null || title.trim().isEmpty()) throw new ApiError(400, "The task's title is required");
        if (title.length() > MAX_TITLE) throw new ApiError(400, "The task's title is longer than " + MAX_TITLE + " characters");
        long projectId = project.get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("projectId", projectId);
        if (project.has("companyId")) t.add("companyId", project.get("companyId"));
        t.add("panelId", panel.get("id"));
        t.addProperty("title", title.trim());
        t.add("description", fields.get("description"));
        t.addProperty("creatorId", userId);
        Long assigneeId = fields.has("assigneeId") && !fields.get("assigneeId").isJsonNull() ? fields.get("assigneeId").getAsLong() : null;
        if (assigneeId != null) {
            if (membership(projectId, assigneeId) == null) throw new ApiError(400, "The executor is not a member of this project");
            t.addProperty("assigneeId", assigneeId);
        }
        t.addProperty("priority", fields.has("priority") && !fields.get("priority").isJsonNull() ? fields.get("priority").getAsInt() : 1);
        if (fields.has("dateDue") && !fields.get("dateDue").isJsonNull()) {
            t.add("dateDue", fields.get("dateDue"));
            t.addProperty("dateStart", fields.has("dateStart") && !fields.get("dateStart").isJsonNull()
                    ? fields.get("dateStart").getAsLong() : System.currentTimeMillis());
        }
        t.addProperty("status", 0);
        t.addProperty("deskStatus", TODO);
        t.addProperty("sort", -1);
        tasks.insert(t);
        renumber(panelTasks(panel.get("id").getAsLong()));
        deskOrder(userId).add(0, t.get("id").getAsLong());
        if (assigneeId != null && assigneeId != userId) deskOrder(assigneeId).add(0, t.get("id").getAsLong());
        record(userId, project, t, "task", "created the task");
        return t;
    }

    /** Completes (or reopens) the task: it goes to (or leaves) the finished column; the project's moments tell. */
    public void complete(long userId, JsonObject task, boolean done) {
        task.addProperty("status", done ? 1 : 0);
        task.addProperty("deskStatus", done ? FINISHED : TODO);
        record(userId, projects.get(task.get("projectId").getAsLong()), task, "task", done ? "completed the task" : "reopened the task");
    }

    /** A feed row of the project (its moments), seen by its members. */
    public JsonObject record(long userId, JsonObject project, JsonObject task, String originatorType, String action) {
        JsonObject row = new JsonObject();
        JsonObject named = new JsonObject();
        named.add("id", project.get("id"));
        named.add("name", project.get("name"));
        if (project.has("companyId")) named.addProperty("companyId", project.get("companyId").getAsString());
        row.add("project", named);
        if (task != null) {
            JsonObject oriTask = new JsonObject();
            oriTask.add("id", task.get("id"));
            oriTask.add("name", task.get("title"));
            row.add("ori_task", oriTask);
        }
        row.addProperty("parentType", PROJECT_FEED);
        row.add("parentTypeId", project.get("id"));
        JsonArray visibleTo = new JsonArray();
        for (long id : memberIds(project.get("id").getAsLong())) visibleTo.add(id);
        row.add("visibleTo", visibleTo);
        return backend.feed.dynamic(project.has("companyId") ? project.get("companyId").getAsLong() : -1, userId, originatorType, action, row);
    }

    /** The project, or a 403 when the user is not one of its members. */
    public JsonObject requireMember(long projectId, long userId) {
        JsonObject project = projects.require(projectId, "Project");
        if (membership(projectId, userId) == null) throw new ApiError(403, "You are not a member of this project");
        return project;
    }

    public JsonObject membership(long projectId, long userId) {
        return members.first(m -> TeamRoutes.is(m, "projectId", projectId) && TeamRoutes.is(m, "userId", userId));
    }

    public List<Long> memberIds(long projectId) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject m : members.find(m -> TeamRoutes.is(m, "projectId", projectId))) ids.add(m.get("userId").getAsLong());
        return ids;
    }

    /** The project's panels in their order. */
    public List<JsonObject> panelsOf(long projectId) {
        List<JsonObject> rows = panels.find(p -> TeamRoutes.is(p, "projectId", projectId));
        rows.sort(Comparator.comparingInt(p -> p.get("sort").getAsInt()));
        return rows;
    }

    /** The panel's tasks in their order. */
    public List<JsonObject> panelTasks(long panelId) {
        List<JsonObject> rows = tasks.find(t -> TeamRoutes.is(t, "panelId", panelId));
        rows.sort(Comparator.comparingInt(t -> t.get("sort").getAsInt()));
        return rows;
    }

    /** The panel, or a 404 / 403 when the user is not a member of its project. */
    public JsonObject requirePanel(long panelId, long userId) {
        JsonObject panel = panels.require(panelId, "List");
        requireMember(panel.get("projectId").getAsLong(), userId);
        return panel;
    }

    private JsonObject newPanel(JsonObject project, String name) {
        JsonObject panel = new JsonObject();
        panel.add("projectId", project.get("id"));
        panel.addProperty("labelName", name);
        panel.addProperty("sort", panelsOf(project.get("id").getAsLong()).size());
        return panels.insert(panel);
    }

    /** A panel as the app reads it (TaskPanel): with all its tasks. */
    private JsonObject panel(JsonObject panel) {
        JsonObject row = panel.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonObject t : panelTasks(panel.get("id").getAsLong())) list.add(task(t));
        row.add("taskList", list);
        row.addProperty("taskTotal", list.size());
        return row;
    }

    /** A column of the user's desk: their tasks (made by or given to them) of the team's projects (or their own) they are in. */
    private List<JsonObject> desk(long userId, Long companyId, int status) {
        List<JsonObject> rows = tasks.find(t -> onDesk(t, userId) && TeamRoutes.is(t, "deskStatus", status)
                && (companyId == null ? !t.has("companyId") : TeamRoutes.is(t, "companyId", companyId))
                && membership(t.get("projectId").getAsLong(), userId) != null);
        List<Long> order = deskOrder(userId);
        // Tasks not yet on the user's desk order (given to them since) come first, the newest first.
        rows.sort(Comparator.comparingInt((JsonObject t) -> order.indexOf(t.get("id").getAsLong()))
                .thenComparingLong(t -> -t.get("id").getAsLong()));
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject t : rows) replies.add(task(t));
        return replies;
    }

    private List<Long> deskOrder(long userId) {
        synchronized (deskOrder) {
            return deskOrder.computeIfAbsent(userId, id -> new ArrayList<>());
        }
    }

    private static boolean onDesk(JsonObject task, long userId) {
        return TeamRoutes.is(task, "creatorId", userId) || TeamRoutes.is(task, "assigneeId", userId);
    }

    private JsonObject person(long userId) {
        JsonObject user = backend.accounts.users.get(userId);
        JsonObject person = new JsonObject();
        person.add("id", user.get("id"));
        person.add("name", user.get("name"));
        person.add("avatar", user.get("avatar"));
        return person;
    }

    private static void renumber(List<JsonObject> rows) {
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("sort", i);
    }

    private static List<Long> ids(JsonObject body) {
        List<Long> ids = new ArrayList<>();
        if (body.has("afterMoveTaskIds") && body.get("afterMoveTaskIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("afterMoveTaskIds")) if (!id.isJsonNull()) ids.add(id.getAsLong());
        }
        return ids;
    }

    /** companyId of the query; omitted or -1: personal. */
    private static Long company(Call call) {
        Long companyId = call.queryLong("companyId");
        return companyId == null || companyId == -1 ? null : companyId;
    }

    private static String required(String value, String message) {
        if (value == null || value.trim().isEmpty()) throw new ApiError(400, message);
        return value;
    }

    private static long number(JsonObject body, String field, String what) {
        if (!body.has(field) || body.get(field).isJsonNull()) throw new ApiError(400, "Missing " + what);
        return body.get(field).getAsLong();
    }
}
