/*
 * Part of the stand-in backend (see StandInBackend): a task's details (ProjectRoutes keeps the tasks):
 * its fields as edited, completion, the project's labels and the task's, subtasks with their status,
 * participants (the creator always among them), reminder, repeat, comments, and the task's activity
 * log (its creation, then a row for every change). A completed task is locked until it is reopened.
 * Its attachments are enclosures of type 3 (UploadRoutes, MeetingRoutes).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TaskDetailRoutes {

    /** projectId, name, color. */
    public final Table labels = new Table();
    /** taskId, title, creatorId, assigneeId, dateDue, status (0 open, 1 done). */
    public final Table subtasks = new Table();
    /** taskId, userId, content. */
    public final Table comments = new Table();
    /** The task's activity log: taskId, userId, content (what was done), remark (to what). */
    public final Table log = new Table();
    private final StandInBackend backend;
    private final ProjectRoutes projects;

    TaskDetailRoutes(StandInBackend backend) {
        this.backend = backend;
        this.projects = backend.projects;

        backend.route("GET", "tasks/{taskId}", call -> details(requireTask(call.pathLong("taskId"), call.userId())));

        backend.route("PUT", "tasks/operation/{taskId}", call -> {
            long userId = call.userId();
            JsonObject task = requireTask(call.pathLong("taskId"), userId);
            boolean done = task.get("status").getAsInt() != 1;
            projects.complete(userId, task, done);
            record(userId, task, done ? "completed the task" : "reopened the task", null);
            return projects.task(task);
        });

        // One field at a time: title, description, assigneeId (-1: none), dateDue or priority.
        backend.route("PUT", "tasks/{taskId}", call -> {
            long userId = call.userId();
            JsonObject task = requireOpen(call.pathLong("taskId"), userId);
            JsonObject body = call.bodyObject();
            if (body.has("title")) {
                String title = AccountRoutes.string(body, "title");
                if (title == null || title.trim().isEmpty()) throw new ApiError(400, "The task's title is required");
                if (title.length() > ProjectRoutes.MAX_TITLE) throw new ApiError(400, "The task's title is longer than " + ProjectRoutes.MAX_TITLE + " characters");
                task.addProperty("title", title.trim());
                record(userId, task, "renamed the task", title.trim());
            } else if (body.has("description")) {
                task.add("description", body.get("description"));
                record(userId, task, "changed the description", null);
            } else if (body.has("assigneeId")) {
                long assigneeId = body.get("assigneeId").isJsonNull() ? -1 : body.get("assigneeId").getAsLong();
                if (assigneeId == -1) {
                    task.remove("assigneeId");
                    record(userId, task, "removed the executor", null);
                } else {
                    if (projects.membership(task.get("projectId").getAsLong(), assigneeId) == null) throw new ApiError(400, "The executor is not a member of this project");
                    task.addProperty("assigneeId", assigneeId);
                    record(userId, task, "set the executor", name(assigneeId));
                }
            } else if (body.has("dateDue")) {
                long due = number(body, "dateDue", "the deadline");
                task.addProperty("dateDue", due);
                if (!task.has("dateStart") || task.get("dateStart").getAsLong() > due) task.addProperty("dateStart", Math.min(System.currentTimeMillis(), due));
                record(userId, task, "set the deadline", new SimpleDateFormat("yyyy-MM-dd").format(new Date(due)));
            } else if (body.has("priority")) {
                long priority = number(body, "priority", "the priority");
                if (priority < 1 || priority > 3) throw new ApiError(400, "Bad priority");
                task.addProperty("priority", priority);
                record(userId, task, "set the priority", String.valueOf(priority));
            } else {
                throw new ApiError(400, "Nothing to change");
            }
            return projects.task(task);
        });

        backend.route("DELETE", "tasks/{taskId}", call -> {
            long userId = call.userId();
            JsonObject task = requireOpen(call.pathLong("taskId"), userId);
            long taskId = task.get("id").getAsLong();
            projects.tasks.delete(taskId);
            for (Table table : new Table[]{subtasks, comments, log}) {
                for (JsonObject row : table.find(r -> TeamRoutes.is(r, "taskId", taskId))) table.delete(row.get("id").getAsLong());
            }
            projects.record(userId, projects.projects.get(task.get("projectId").getAsLong()), task, "task", "deleted the task");
            return null;
        });

        backend.route("GET", "projectTaskLabels/{projectId}", call -> {
            long projectId = call.pathLong("projectId");
            projects.requireMember(projectId, call.userId());
            List<JsonObject> rows = labels.find(l -> TeamRoutes.is(l, "projectId", projectId));
            Collections.reverse(rows);
            return rows;
        });

        backend.route("POST", "projectTaskLabels", call -> {
            JsonObject body = call.bodyObject();
            projects.requireMember(number(body, "projectId", "the project"), call.userId());
            JsonObject label = new JsonObject();
            label.add("projectId", body.get("projectId"));
            label.addProperty("name", AccountRoutes.required(AccountRoutes.string(body, "name"), "The label's name").trim());
            label.addProperty("color", AccountRoutes.required(AccountRoutes.string(body, "color"), "The label's colour"));
            return labels.insert(label);
        });

        backend.route("POST", "taskLabels/{taskId}/projectLabel/{labelId}", call -> {
            long userId = call.userId();
            JsonObject task = requireOpen(call.pathLong("taskId"), userId);
            JsonObject label = labelOf(task, call.pathLong("labelId"));
            JsonArray ids = ids(task, "labelIds");
            if (!ids.contains(label.get("id"))) ids.add(label.get("id"));
            task.add("labelIds", ids);
            record(userId, task, "added the label", label.get("name").getAsString());
            return null;
        });

        backend.route("DELETE", "taskLabels/{taskId}/projectLabel/{labelId}", call -> {
            long userId = call.userId();
            JsonObject task = requireOpen(call.pathLong("taskId"), userId);
            JsonObject label = labelOf(task, call.pathLong("labelId"));
            JsonArray ids = ids(task, "labelIds");
            ids.remove(label.get("id"));
            task.add("labelIds", ids);
            record(userId, task, "removed the label", label.get("name").getAsString());
            return null;
        });

        backend.route("GET", "subtask/{taskId}", call -> {
            long taskId = requireTask(call.pathLong("taskId"), call.userId()).get("id").getAsLong();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : subtasksOf(taskId)) rows.add(subtask(s));
            return rows;
        });

        backend.route("POST", "subtask", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            JsonObject task = requireOpen(number(body, "taskId", "the task"), userId);
            JsonObject s = new JsonObject();
            s.add("taskId", task.get("id"));
            s.addProperty("title", AccountRoutes.required(AccountRoutes.string(body, "title"), "The subtask's title").trim());
            s.addProperty("creatorId", userId);
            s.addProperty("status", 0);
            subtasks.insert(s);
            count(task);
            record(userId, task, "added the subtask", s.get("title").getAsString());
            return subtask(s);
        });

        // The subtask's id and one field: status, title, assigneeId or dateDue.
        backend.route("PUT", "subtask", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            JsonObject s = subtasks.require(number(body, "id", "the subtask"), "Subtask");
            JsonObject task = requireOpen(s.get("taskId").getAsLong(), userId);
            String title = s.get("title").getAsString();
            if (body.has("status")) {
                long status = number(body, "status", "the status");
                if (status != 0 && status != 1) throw new ApiError(400, "Bad status");
                s.addProperty("status", status);
                record(userId, task, status == 1 ? "completed the subtask" : "reopened the subtask", title);
            } else if (body.has("title")) {
                String newTitle = AccountRoutes.required(AccountRoutes.string(body, "title"), "The subtask's title").trim();
                s.addProperty("title", newTitle);
                record(userId, task, "renamed the subtask", newTitle);
            } else if (body.has("assigneeId")) {
                long assigneeId = number(body, "assigneeId", "the executor");
                if (projects.membership(task.get("projectId").getAsLong(), assigneeId) == null) throw new ApiError(400, "The executor is not a member of this project");
                s.addProperty("assigneeId", assigneeId);
                record(userId, task, "set the subtask's executor", title);
            } else if (body.has("dateDue")) {
                s.addProperty("dateDue", number(body, "dateDue", "the deadline"));
                record(userId, task, "set the subtask's deadline", title);
            } else {
                throw new ApiError(400, "Nothing to change");
            }
            subtasks.update(s.get("id").getAsLong(), new JsonObject());
            count(task);
            return null;
        });

        backend.route("DELETE", "subtask/{id}", call -> {
            long userId = call.userId();
            JsonObject s = subtasks.require(call.pathLong("id"), "Subtask");
            JsonObject task = requireOpen(s.get("taskId").getAsLong(), userId);
            subtasks.delete(s.get("id").getAsLong());
            count(task);
            record(userId, task, "deleted the subtask", s.get("title").getAsString());
            return null;
        });

        // The chosen participants; the creator always stays one.
        backend.route("POST", "taskConcerns/appMember", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            JsonObject task = requireOpen(number(body, "taskId", "the task"), userId);
            JsonArray ids = new JsonArray();
            if (body.has("userIds") && body.get("userIds").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("userIds")) {
                    if (id.isJsonNull() || ids.contains(id) || TeamRoutes.is(task, "creatorId", id.getAsLong())) continue;
                    if (projects.membership(task.get("projectId").getAsLong(), id.getAsLong()) == null) throw new ApiError(400, "Participants are members of the project");
                    ids.add(id.getAsLong());
                }
            }
            task.add("participantIds", ids);
            record(userId, task, "set the participants", null);
            return null;
        });

        backend.route("PUT", "tasks/remind/{taskId}", call -> {
            long userId = call.userId();
            JsonObject task = requireOpen(call.pathLong("taskId"), userId);
            Long date = call.queryLong("date");
            if (date == null) task.remove("remindDate");
            else task.addProperty("remindDate", date);
            record(userId, task, date == null ? "removed the reminder" : "set a reminder", null);
            return null;
        });

        // LoopModel: type 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly, 5 working days, 6 custom.
        backend.route("PUT", "tasks/loop/{taskId}", call -> {
            long userId = call.userId();
            JsonObject task = requireOpen(call.pathLong("taskId"), userId);
            JsonObject loop = call.bodyObject();
            long type = number(loop, "type", "the repeat");
            if (type < 0 || type > 6) throw new ApiError(400, "Bad repeat");
            task.add("loopModel", loop);
            record(userId, task, "set the repeat", null);
            return null;
        });

        backend.route("GET", "taskComments/{taskId}", call -> {
            long taskId = requireTask(call.pathLong("taskId"), call.userId()).get("id").getAsLong();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : comments.find(c -> TeamRoutes.is(c, "taskId", taskId))) rows.add(comment(c));
            return rows;
        });

        backend.route("POST", "taskComments", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            JsonObject task = requireTask(number(body, "taskId", "the task"), userId);
            String content = AccountRoutes.string(body, "content");
            if (content == null || content.trim().isEmpty()) throw new ApiError(400, "The comment is empty");
            JsonObject c = new JsonObject();
            c.add("taskId", task.get("id"));
            c.addProperty("userId", userId);
            c.addProperty("content", content);
            comments.insert(c);
            record(userId, task, "commented", content);
            return comment(c);
        });

        backend.route("DELETE", "taskComments", call -> {
            Long id = call.queryLong("id");
            if (id == null) throw new ApiError(400, "Which comment?");
            JsonObject c = comments.require(id, "Comment");
            if (!TeamRoutes.is(c, "userId", call.userId())) throw new ApiError(403, "Only the author may delete a comment");
            comments.delete(id);
            return null;
        });

        // The newest first; the task's creation is the last row.
        backend.route("GET", "dynamic/getTaskDynamic", call -> {
            Long taskId = call.queryLong("taskId");
            if (taskId == null) throw new ApiError(400, "Missing taskId");
            JsonObject task = requireTask(taskId, call.userId());
            List<JsonObject> rows = new ArrayList<>();
            JsonObject created = new JsonObject();
            created.addProperty("userId", task.get("creatorId").getAsLong());
            created.addProperty("content", "created the task");
            created.add("remark", task.get("title"));
            created.add("createDate", task.get("createDate"));
            rows.add(logRow(created));
            for (JsonObject row : log.find(r -> TeamRoutes.is(r, "taskId", taskId))) rows.add(logRow(row));
            rows.sort(Comparator.comparingLong((JsonObject r) -> -r.get("createDate").getAsLong()));
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });
    }

    /** The task, or a 404 / 403 when the user is not a member of its project. */
    public JsonObject requireTask(long taskId, long userId) {
        JsonObject task = projects.tasks.require(taskId, "Task");
        projects.requireMember(task.get("projectId").getAsLong(), userId);
        return task;
    }

    /** The task, which must be open to be changed. */
    private JsonObject requireOpen(long taskId, long userId) {
        JsonObject task = requireTask(taskId, userId);
        if (task.get("status").getAsInt() == 1) throw new ApiError(400, "The task has been completed");
        return task;
    }

    /** The task as the details screen reads it (TaskDetails.Data). */
    private JsonObject details(JsonObject t) {
        JsonObject row = projects.task(t);
        row.add("taskId", t.get("id"));
        row.add("projectName", row.getAsJsonObject("project").get("name"));
        JsonArray users = new JsonArray();
        users.add(backend.accounts.publicUser(backend.accounts.users.get(t.get("creatorId").getAsLong())));
        for (JsonElement id : ids(t, "participantIds")) users.add(backend.accounts.publicUser(backend.accounts.users.get(id.getAsLong())));
        row.add("userList", users);
        JsonArray list = new JsonArray();
        for (JsonElement id : ids(t, "labelIds")) list.add(labels.get(id.getAsLong()));
        row.add("projectTaskLabelList", list);
        if (!row.has("loopModel")) {
            JsonObject loop = new JsonObject();
            loop.addProperty("type", 0);
            row.add("loopModel", loop);
        }
        return row;
    }

    private JsonObject labelOf(JsonObject task, long labelId) {
        JsonObject label = labels.require(labelId, "Label");
        if (!label.get("projectId").equals(task.get("projectId"))) throw new ApiError(400, "Not a label of this project");
        return label;
    }

    private List<JsonObject> subtasksOf(long taskId) {
        return subtasks.find(s -> TeamRoutes.is(s, "taskId", taskId));
    }

    /** A subtask as the app reads it (ChildTask): with its executor as user. */
    private JsonObject subtask(JsonObject s) {
        JsonObject row = s.deepCopy();
        if (s.has("assigneeId")) {
            JsonObject person = backend.accounts.publicUser(backend.accounts.users.get(s.get("assigneeId").getAsLong()));
            person.add("userName", person.get("name"));
            row.add("user", person);
        }
        return row;
    }

    /** The subtask counts the task's card shows. */
    private void count(JsonObject task) {
        List<JsonObject> all = subtasksOf(task.get("id").getAsLong());
        task.addProperty("subtaskNum", all.size());
        task.addProperty("subtaskCompleteNum", all.stream().filter(s -> s.get("status").getAsInt() == 1).count());
    }

    private JsonObject comment(JsonObject c) {
        JsonObject row = c.deepCopy();
        row.add("user", backend.accounts.publicUser(backend.accounts.users.get(c.get("userId").getAsLong())));
        return row;
    }

    private void record(long userId, JsonObject task, String content, String remark) {
        JsonObject row = new JsonObject();
        row.add("taskId", task.get("id"));
        row.addProperty("userId", userId);
        row.addProperty("content", content);
        if (remark != null) row.addProperty("remark", remark);
        log.insert(row);
    }

    /** A log row as the app reads it (TaskDynamicResponse.Row): who (name), what, to what, when. */
    private JsonObject logRow(JsonObject row) {
        JsonObject out = new JsonObject();
        out.addProperty("name", name(row.get("userId").getAsLong()));
        out.add("content", row.get("content"));
        out.add("remark", row.has("remark") ? row.get("remark") : null);
        out.add("createDate", row.get("createDate"));
        return out;
    }

    private String name(long userId) {
        return backend.accounts.users.get(userId).get("name").getAsString();
    }

    private static JsonArray ids(JsonObject task, String field) {
        return task.has(field) ? task.getAsJsonArray(field).deepCopy() : new JsonArray();
    }

    private static long number(JsonObject body, String field, String what) {
        if (!body.has(field) || body.get(field).isJsonNull()) throw new ApiError(400, "Missing " + what);
        return body.get(field).getAsLong();
    }
}
