/*
 * Part of the stand-in backend (see StandInBackend): each user's notebooks and notes, and the agenda
 * (a user's entries, personal or in a team, listed a month at a time with their repeat rule applied).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesAgendaRoutes {

    /** Repeat rules of an entry (its "recur"). */
    public static final int ONCE = 0, DAILY = 1, WEEKLY = 2, MONTHLY = 3, YEARLY = 4;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** ownerId, name. */
    public final Table notebooks = new Table();
    /** ownerId, notebookId, name (the title), content. */
    public final Table notes = new Table();
    /** userId, companyId (absent: personal), title, startTime, endTime ("yyyy-MM-dd HH:mm"), importance, recur, remind. */
    public final Table agendas = new Table();

    /** What other parts add to a month of the agenda: the user's rows per "yyyy-MM-dd" day. */
    public interface MonthRows {
        JsonObject rows(long userId, Long companyId, YearMonth month);
    }

    /** By the answer's field: "meetingMap", "taskMap". */
    public final Map<String, MonthRows> monthRows = new HashMap<>();

    NotesAgendaRoutes(StandInBackend backend) {

        backend.route("GET", "notebook", call -> {
            long userId = call.userId();
            JsonArray list = new JsonArray();
            for (JsonObject book : notebooks.find(b -> TeamRoutes.is(b, "ownerId", userId))) list.add(withCount(book));
            return list;
        });

        backend.route("POST", "notebook", call -> {
            String name = AccountRoutes.string(call.bodyObject(), "name");
            if (name == null || name.trim().isEmpty()) throw new ApiError(400, "The name is required");
            JsonObject book = new JsonObject();
            book.addProperty("ownerId", call.userId());
            book.addProperty("name", name.trim());
            return withCount(notebooks.insert(book));
        });

        // A notebook's notes go with it.
        backend.route("DELETE", "notebook", call -> {
            JsonObject book = notebook(call, call.queryLong("noteBookId"));
            long bookId = book.get("id").getAsLong();
            for (JsonObject note : notes.find(n -> TeamRoutes.is(n, "notebookId", bookId))) notes.delete(note.get("id").getAsLong());
            notebooks.delete(bookId);
            return null;
        });

        // Newest first, as the list's rows: noteId, noteName, createDate, updateDate.
        backend.route("GET", "note/list", call -> {
            long bookId = notebook(call, call.queryLong("noteBookId")).get("id").getAsLong();
            List<JsonObject> rows = notes.find(n -> TeamRoutes.is(n, "notebookId", bookId));
            rows.sort(Comparator.comparingLong((JsonObject n) -> n.get("createDate").getAsLong())
                    .thenComparingLong(n -> n.get("id").getAsLong()).reversed());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : rows) {
                JsonObject row = new JsonObject();
                row.add("noteId", n.get("id"));
                row.add("noteName", n.get("name"));
                row.add("createDate", n.get("createDate"));
                row.add("updateDate", n.get("updateDate"));
                list.add(row);
            }
            return backend.page(list, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        backend.route("POST", "note", call -> {
            JsonObject body = call.bodyObject();
            String title = AccountRoutes.string(body, "name");
            if (title == null || title.trim().isEmpty()) throw new ApiError(400, "The title is required");
            JsonObject book = notebook(call, body.has("notebookId") && !body.get("notebookId").isJsonNull()
                    ? body.get("notebookId").getAsLong() : null);
            JsonObject note = new JsonObject();
            note.addProperty("ownerId", call.userId());
            note.add("notebookId", book.get("id"));
            note.addProperty("name", title);
            String content = AccountRoutes.string(body, "content");
            note.addProperty("content", content == null ? "" : content);
            return notes.insert(note);
        });

        // The content as HTML: plain text keeps its line breaks.
        backend.route("GET", "note/{noteId}/info", call -> {
            JsonObject note = note(call);
            JsonObject info = note.deepCopy();
            String content = note.get("content").getAsString();
            if (!content.contains("<")) info.addProperty("content", content.replace("&", "&amp;").replace("\n", "<br>"));
            info.add("noteBook", withCount(notebooks.get(note.get("notebookId").getAsLong())));
            return info;
        });

        backend.route("DELETE", "note/{noteId}", call -> {
            notes.delete(note(call).get("id").getAsLong());
            return null;
        });

        backend.route("POST", "agenda", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            Long companyId = team(backend, body.has("companyId") && !body.get("companyId").isJsonNull()
                    ? body.get("companyId").getAsLong() : null, userId);
            String title = AccountRoutes.string(body, "title");
            if (title == null || title.trim().isEmpty()) throw new ApiError(400, "The title is required");
            LocalDateTime start = time(AccountRoutes.string(body, "startTime"), "start");
            LocalDateTime end = time(AccountRoutes.string(body, "endTime"), "end");
            if (end.isBefore(start)) throw new ApiError(400, "The end can't be before the start");
            int importance = number(body, "importance", 0, 2);
            int recur = number(body, "recur", ONCE, YEARLY);
            int remind = number(body, "remind", 0, 7);
            if (remind == 6) throw new ApiError(400, "Bad remind");
            JsonObject agenda = new JsonObject();
            agenda.addProperty("userId", userId);
            if (companyId != null) agenda.addProperty("companyId", companyId);
            agenda.addProperty("title", title);
            agenda.addProperty("startTime", TIME.format(start));
            agenda.addProperty("endTime", TIME.format(end));
            agenda.addProperty("importance", importance);
            agenda.addProperty("recur", recur);
            agenda.addProperty("remind", remind);
            return agendas.insert(agenda);
        });

        // The month of dateString, day by day: the user's entries (each repeat on its own day, with
        // its times moved there) in agendaMap, and what other parts add (meetingMap, taskMap).
        // type 0: all of them (the only type the app asks for).
        backend.route("GET", "agenda/queryLists", call -> {
            long userId = call.userId();
            Long companyId = team(backend, call.queryLong("companyId"), userId);
            if (call.queryInt("type", 0) != 0) throw new ApiError(400, "Bad type");
            YearMonth month;
            try {
                month = YearMonth.from(LocalDate.parse(AccountRoutes.required(call.query("dateString"), "dateString")));
            } catch (DateTimeParseException e) {
                throw new ApiError(400, "Bad dateString");
            }
            List<JsonObject> mine = agendas.find(a -> TeamRoutes.is(a, "userId", userId)
                    && (companyId == null ? !a.has("companyId") : TeamRoutes.is(a, "companyId", companyId)));
            mine.sort(Comparator.comparing((JsonObject a) -> LocalDateTime.parse(a.get("startTime").getAsString(), TIME).toLocalTime()));
            JsonObject agendaMap = new JsonObject();
            for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
                JsonArray rows = new JsonArray();
                for (JsonObject a : mine) {
                    LocalDateTime start = LocalDateTime.parse(a.get("startTime").getAsString(), TIME);
                    if (!occursOn(start.toLocalDate(), a.get("recur").getAsInt(), day)) continue;
                    LocalDateTime end = LocalDateTime.parse(a.get("endTime").getAsString(), TIME);
                    LocalDateTime at = day.atTime(start.toLocalTime());
                    JsonObject row = a.deepCopy();
                    row.addProperty("startTime", TIME.format(at));
                    row.addProperty("endTime", TIME.format(at.plus(Duration.between(start, end))));
                    rows.add(row);
                }
                if (rows.size() > 0) agendaMap.add(day.toString(), rows);
            }
            JsonObject data = new JsonObject();
            data.add("agendaMap", agendaMap);
            for (String field : new String[]{"meetingMap", "taskMap"}) {
                MonthRows other = monthRows.get(field);
                data.add(field, other == null ? new JsonObject() : other.rows(userId, companyId, month));
            }
            return data;
        });
    }

    /** For MonthRows: the rows whose time field (ms) falls in the month, by their "yyyy-MM-dd" day, in time order. */
    static JsonObject onDayOf(YearMonth month, List<JsonObject> rows, String timeField) {
        rows.sort(Comparator.comparingLong(r -> r.get(timeField).getAsLong()));
        JsonObject map = new JsonObject();
        for (JsonObject row : rows) {
            LocalDate day = Instant.ofEpochMilli(row.get(timeField).getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (!YearMonth.from(day).equals(month)) continue;
            if (!map.has(day.toString())) map.add(day.toString(), new JsonArray());
            map.getAsJsonArray(day.toString()).add(row);
        }
        return map;
    }

    /** Whether an entry first on the given day, repeating by the rule, falls on day. */
    static boolean occursOn(LocalDate first, int recur, LocalDate day) {
        if (day.isBefore(first)) return false;
        switch (recur) {
            case DAILY: return true;
            case WEEKLY: return day.getDayOfWeek() == first.getDayOfWeek();
            case MONTHLY: return day.getDayOfMonth() == first.getDayOfMonth();
            case YEARLY: return day.getDayOfMonth() == first.getDayOfMonth() && day.getMonth() == first.getMonth();
            default: return day.equals(first);
        }
    }

    private JsonObject withCount(JsonObject book) {
        long bookId = book.get("id").getAsLong();
        JsonObject copy = book.deepCopy();
        copy.addProperty("numbers", notes.find(n -> TeamRoutes.is(n, "notebookId", bookId)).size());
        return copy;
    }

    /** The signed-in user's notebook, or a 404. */
    private JsonObject notebook(Call call, Long id) {
        if (id == null) throw new ApiError(400, "Missing noteBookId");
        JsonObject book = notebooks.get(id);
        if (book == null || !TeamRoutes.is(book, "ownerId", call.userId())) throw new ApiError(404, "Notebook not found");
        return book;
    }

    private JsonObject note(Call call) {
        JsonObject note = notes.get(call.pathLong("noteId"));
        if (note == null || !TeamRoutes.is(note, "ownerId", call.userId())) throw new ApiError(404, "Note not found");
        return note;
    }

    /** The team asked for (the user must be in it), or null for personal (none or -1). */
    private static Long team(StandInBackend backend, Long companyId, long userId) {
        if (companyId == null || companyId == -1) return null;
        backend.teams.requireMember(companyId, userId);
        return companyId;
    }

    private static LocalDateTime time(String value, String name) {
        try {
            return LocalDateTime.parse(AccountRoutes.required(value, name + "Time"), TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Bad " + name + " time");
        }
    }

    private static int number(JsonObject body, String name, int min, int max) {
        int value = body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : min;
        if (value < min || value > max) throw new ApiError(400, "Bad " + name);
        return value;
    }
}
