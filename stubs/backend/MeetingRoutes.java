/*
 * Part of the stand-in backend (see StandInBackend): meetings (a team's rooms - the stand-in's
 * standard set, given to a team when it first asks - meetings with their participants, time, room,
 * repeat and attachments; upcoming or past by the clock) and the attachments ("enclosures") the app
 * records after uploading a file to the storage: listed by what they belong to (keyId, type) and
 * deleted by the one who uploaded them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MeetingRoutes {

    /** Enclosure type of a meeting's files (uploaded as type 1, the meeting's once booked). */
    public static final int MEETING_FILE = 2;
    static final int MAX_CONTENT = 200;

    /** companyId, name. */
    public final Table rooms = new Table();
    /**
     * companyId, meetingRoomId, address (the room's name), initiatorId, title, content, beginTime,
     * endTime (ms), loopSign (0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly), memberIds.
     */
    public final Table meetings = new Table();
    private final StandInBackend backend;

    MeetingRoutes(StandInBackend backend) {
        this.backend = backend;
        backend.teams.counters.put("meeting", (companyId, userId) -> meetings.find(m -> TeamRoutes.is(m, "companyId", companyId)
                && takesPart(m, userId) && m.get("endTime").getAsLong() > System.currentTimeMillis()).size());
        // The agenda: the user's meetings of the team, each on the day it begins.
        backend.notesAgenda.monthRows.put("meetingMap", (userId, companyId, month) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : meetings.find(m -> companyId != null && TeamRoutes.is(m, "companyId", companyId) && takesPart(m, userId))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "title", "beginTime", "endTime"}) row.add(f, m.get(f));
                rows.add(row);
            }
            return NotesAgendaRoutes.onDayOf(month, rows, "beginTime");
        });

        backend.route("GET", "enclosure/{keyId}/{type}", call -> {
            long keyId = call.pathLong("keyId");
            int type = (int) call.pathLong("type");
            if (type == MEETING_FILE) requireParticipant(meetings.require(keyId, "Meeting"), call.userId());
            else call.user();
            return enclosuresOf(keyId, type);
        });

        backend.route("DELETE", "enclosure/{id}", call -> {
            JsonObject enclosure = backend.uploads.enclosures.require(call.pathLong("id"), "File");
            if (!TeamRoutes.is(enclosure, "createBy", call.userId())) throw new ApiError(403, "Only the one who uploaded the file may delete it");
            backend.uploads.enclosures.delete(enclosure.get("id").getAsLong());
            return null;
        });

        backend.route("GET", "meetingRoom/getList", call -> {
            Long companyId = call.queryLong("companyId");
            if (companyId == null) throw new ApiError(400, "Meeting rooms belong to a team");
            backend.teams.requireMember(companyId, call.userId());
            JsonArray list = new JsonArray();
            for (JsonObject room : roomsOf(companyId)) {
                JsonObject row = new JsonObject();
                row.add("id", room.get("id"));
                row.add("name", room.get("name"));
                list.add(row);
            }
            return list;
        });

        backend.route("POST", "meeting", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            long companyId = number(body, "companyId", "the team");
            backend.teams.requireMember(companyId, userId);
            String title = AccountRoutes.string(body, "title");
            if (title == null || title.trim().isEmpty()) throw new ApiError(400, "The title is required");
            String content = AccountRoutes.string(body, "content");
            if (content != null && content.length() > MAX_CONTENT) throw new ApiError(400, "The description is longer than " + MAX_CONTENT + " characters");
            long begin = number(body, "beginTime", "the start"), end = number(body, "endTime", "the end");
            if (end <= begin) throw new ApiError(400, "The end must be after the start");
            int loop = body.has("loopSign") && !body.get("loopSign").isJsonNull() ? body.get("loopSign").getAsInt() : 0;
            if (loop < 0 || loop > 4) throw new ApiError(400, "Bad repeat");
            JsonObject room = rooms.require(number(body, "meetingRoomId", "the room"), "Meeting room");
            if (!TeamRoutes.is(room, "companyId", companyId)) throw new ApiError(400, "Not a room of this team");
            long roomId = room.get("id").getAsLong();
            if (meetings.first(m -> TeamRoutes.is(m, "meetingRoomId", roomId) && m.get("beginTime").getAsLong() < end
                    && begin < m.get("endTime").getAsLong()) != null) {
                throw new ApiError(409, room.get("name").getAsString() + " is booked at that time");
            }
            JsonArray members = new JsonArray();
            members.add(userId);
            if (body.has("memberIds") && body.get("memberIds").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("memberIds")) {
                    long memberId = id.getAsLong();
                    JsonObject m = backend.teams.membership(companyId, memberId);
                    if (m == null || TeamRoutes.status(m) != TeamRoutes.JOINED) throw new ApiError(400, "Not a member of this team: " + memberId);
                    if (!members.contains(id)) members.add(memberId);
                }
            }
            if (members.size() < 2) throw new ApiError(400, "Choose the participants");
            JsonObject meeting = new JsonObject();
            meeting.addProperty("companyId", companyId);
            meeting.addProperty("meetingRoomId", roomId);
            meeting.add("address", room.get("name"));
            meeting.addProperty("initiatorId", userId);
            meeting.addProperty("title", title.trim());
            meeting.addProperty("content", content == null ? "" : content);
            meeting.addProperty("beginTime", begin);
            meeting.addProperty("endTime", end);
            meeting.addProperty("loopSign", loop);
            meeting.add("memberIds", members);
            meeting.addProperty("createBy", userId);
            meeting.addProperty("updateBy", userId);
            meetings.insert(meeting);
            long meetingId = meeting.get("id").getAsLong();
            meeting.add("enclosureIds", attach(body.get("enclosureIds"), userId, meetingId, MEETING_FILE));
            for (JsonElement id : members) {
                if (id.getAsLong() == userId) continue;
                JsonObject row = new JsonObject();
                row.add("meetingEntity", meeting);
                backend.feed.notice(id.getAsLong(), 110001, userId, row);
            }
            return details(meeting);
        });

        backend.route("GET", "meeting", call -> {
            Long meetingId = call.queryLong("meetingId");
            JsonObject meeting = meetings.require(meetingId == null ? -1 : meetingId, "Meeting");
            requireParticipant(meeting, call.userId());
            return details(meeting);
        });

        backend.route("GET", "meetingMember", call -> {
            Long meetingId = call.queryLong("meetingId");
            JsonObject meeting = meetings.require(meetingId == null ? -1 : meetingId, "Meeting");
            requireParticipant(meeting, call.userId());
            JsonArray list = new JsonArray();
            for (JsonElement id : meeting.getAsJsonArray("memberIds")) list.add(backend.accounts.publicUser(backend.accounts.users.get(id.getAsLong())));
            return list;
        });

        // The user's meetings: status 0 upcoming (not ended yet, soonest first), 1 past (latest first).
        backend.route("GET", "meetingMember/getMemberIdList", call -> {
            long userId = call.userId();
            Long companyId = call.queryLong("companyId");
            if (companyId != null) backend.teams.requireMember(companyId, userId);
            boolean past = call.queryInt("status", 0) == 1;
            long now = System.currentTimeMillis();
            List<JsonObject> found = meetings.find(m -> (companyId == null || TeamRoutes.is(m, "companyId", companyId))
                    && takesPart(m, userId) && (m.get("endTime").getAsLong() <= now) == past);
            Comparator<JsonObject> byBegin = Comparator.comparingLong(m -> m.get("beginTime").getAsLong());
            found.sort(past ? byBegin.reversed() : byBegin);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : found) rows.add(row(m, now));
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pages", 10));
        });
    }

    /** The files that belong to something (keyId) of a kind (type), newest first, as the lists read them. */
    public JsonArray enclosuresOf(long keyId, int type) {
        List<JsonObject> found = backend.uploads.enclosures.find(e -> TeamRoutes.is(e, "keyId", keyId) && TeamRoutes.is(e, "type", type));
        found.sort(Comparator.comparingLong((JsonObject e) -> e.get("id").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject e : found) {
            JsonObject by = backend.accounts.users.get(e.get("createBy").getAsLong());
            JsonObject row = new JsonObject();
            row.add("createByName", by.get("name"));
            row.add("createByAvatar", by.get("avatar"));
            row.add("enclosureInfo", e);
            list.add(row);
        }
        return list;
    }

    /** Gives the user's uploaded files (ids) to what they now belong to; their ids. */
    public JsonArray attach(JsonElement ids, long userId, long keyId, int type) {
        JsonArray attached = new JsonArray();
        if (ids == null || !ids.isJsonArray()) return attached;
        for (JsonElement id : ids.getAsJsonArray()) {
            if (id.isJsonNull()) continue;
            JsonObject enclosure = backend.uploads.enclosures.require(id.getAsLong(), "File");
            if (!TeamRoutes.is(enclosure, "createBy", userId)) throw new ApiError(403, "Not your file: " + id);
            enclosure.addProperty("keyId", keyId);
            enclosure.addProperty("type", type);
            attached.add(enclosure.get("id"));
        }
        return attached;
    }

    private List<JsonObject> roomsOf(long companyId) {
        synchronized (rooms) {
            List<JsonObject> list = rooms.find(r -> TeamRoutes.is(r, "companyId", companyId));
            if (!list.isEmpty()) return list;
            for (String name : new String[]{"A101", "A102", "B201"}) {
                JsonObject room = new JsonObject();
                room.addProperty("companyId", companyId);
                room.addProperty("name", name);
                rooms.insert(room);
            }
            return rooms.find(r -> TeamRoutes.is(r, "companyId", companyId));
        }
    }

    private static boolean takesPart(JsonObject meeting, long userId) {
        for (JsonElement id : meeting.getAsJsonArray("memberIds")) if (id.getAsLong() == userId) return true;
        return false;
    }

    private static void requireParticipant(JsonObject meeting, long userId) {
        if (!takesPart(meeting, userId)) throw new ApiError(403, "You are not in this meeting");
    }

    private JsonObject details(JsonObject meeting) {
        JsonObject initiator = backend.accounts.users.get(meeting.get("initiatorId").getAsLong());
        JsonObject info = new JsonObject();
        info.add("id", initiator.get("id"));
        info.add("name", initiator.get("name"));
        info.add("avatar", initiator.get("avatar"));
        JsonObject data = new JsonObject();
        data.add("meetingRoomName", meeting.get("address"));
        data.add("meeting", meeting);
        data.add("initiatorInfo", info);
        data.add("enclosures", enclosuresOf(meeting.get("id").getAsLong(), MEETING_FILE));
        return data;
    }

    /** A row of the user's meeting list, with its status by the clock. */
    private JsonObject row(JsonObject m, long now) {
        JsonObject initiator = backend.accounts.users.get(m.get("initiatorId").getAsLong());
        long begin = m.get("beginTime").getAsLong(), end = m.get("endTime").getAsLong();
        JsonObject row = new JsonObject();
        row.add("id", m.get("id"));
        row.add("compayId", m.get("companyId"));
        for (String f : new String[]{"title", "initiatorId", "beginTime", "endTime", "content"}) row.add(f, m.get(f));
        row.add("roomName", m.get("address"));
        row.add("userName", initiator.get("name"));
        row.add("userAvatar", initiator.get("avatar"));
        row.addProperty("discussCount", "0");
        row.addProperty("enclosureCount", String.valueOf(enclosuresOf(m.get("id").getAsLong(), MEETING_FILE).size()));
        row.addProperty("status", now < begin ? "未开始" : now < end ? "进行中" : "已结束");
        row.add("createTime", m.get("createDate"));
        return row;
    }

    private static long number(JsonObject body, String field, String what) {
        JsonElement value = body.get(field);
        if (value == null || value.isJsonNull()) throw new ApiError(400, "Missing " + what);
        return value.getAsLong();
    }
}
