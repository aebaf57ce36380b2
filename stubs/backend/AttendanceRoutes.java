/*
 * Part of the stand-in backend (see StandInBackend): attendance. Shifts (their members, Wi-Fi
 * networks, place and range, punch times per group of working days, enabled state), the team's
 * Wi-Fi networks, punches in and out rated against the shift's times, field punches with photos,
 * the records, and the statistics computed from the punches and shifts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class AttendanceRoutes {

    /** signResult of a punch: sign in on time, sign out on time, left early, late. */
    public static final int IN_ON_TIME = 1, OUT_ON_TIME = 2, LEFT_EARLY = 3, LATE = 4;
    private static final String[] WEEKDAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    /** The server's clock: punches are made at its time (tests may set it). */
    public Clock clock = Clock.systemDefaultZone();
    /**
     * companyId, className, phone, computer, remind, downRemind, legal, whetherMendSign, status,
     * positionArray (JSON text [{name, address, latitude, longitude, attendanceRange}]), timeList
     * ([[{begin, end}]], one list per group), workdayList ([{mon..sun, beforeTime, afterTime}]),
     * members (user ids), wifiIds.
     */
    public final Table shifts = new Table();
    /** companyId, name, mac. */
    public final Table wifis = new Table();
    /** companyId, userId, name, classesId, attendanceDate, time, status (0 in, 1 out), signResult, nextType, allTimes. */
    public final Table punches = new Table();
    /** companyId, userId, position (JSON text), positionName, positionAddress, latitude, longitude, remark, date, photoId, photos. */
    public final Table fieldPunches = new Table();
    private final StandInBackend backend;

    AttendanceRoutes(StandInBackend backend) {
        this.backend = backend;

        backend.route("GET", "attendanceClasses/{companyId}", call -> {
            long companyId = call.pathLong("companyId");
            backend.teams.requireMember(companyId, call.userId());
            JsonArray list = new JsonArray();
            for (JsonObject shift : shifts.find(s -> TeamRoutes.is(s, "companyId", companyId))) list.add(view(shift));
            return list;
        });

        backend.route("GET", "attendanceClasses/class/{classId}", call -> {
            JsonObject shift = shifts.require(call.pathLong("classId"), "Shift");
            backend.teams.requireMember(shift.get("companyId").getAsLong(), call.userId());
            return view(shift);
        });

        backend.route("POST", "attendanceClasses", call -> save(call, call.bodyObject()));

        backend.route("DELETE", "attendanceClasses/class/{classId}", call -> {
            JsonObject shift = shifts.require(call.pathLong("classId"), "Shift");
            backend.teams.requireManager(shift.get("companyId").getAsLong(), call.userId());
            shifts.delete(shift.get("id").getAsLong());
            return null;
        });

        backend.route("GET", "attendanceClasses/id/status", call -> {
            JsonObject shift = shifts.require(call.queryLong("id"), "Shift");
            backend.teams.requireManager(shift.get("companyId").getAsLong(), call.userId());
            shift.addProperty("status", Boolean.parseBoolean(call.query("status")));
            return null;
        });

        // The team's members a shift may take (those in no other shift) and the shift's own.
        backend.route("GET", "company/{companyId}/attendance/{classId}/members", call -> {
            long companyId = call.pathLong("companyId");
            long classId = call.pathLong("classId");
            backend.teams.requireManager(companyId, call.userId());
            JsonArray free = new JsonArray();
            JsonArray selected = new JsonArray();
            for (long userId : backend.teams.memberIds(companyId)) {
                JsonObject shift = shiftOf(companyId, userId, false);
                if (shift != null && shift.get("id").getAsLong() == classId) selected.add(userId);
                else if (shift == null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("userId", userId);
                    free.add(info);
                }
            }
            JsonObject data = new JsonObject();
            data.add("companyMemberInfos", free);
            data.add("selectedMemberInfo", selected);
            return data;
        });

        backend.route("GET", "attendanceWifi/getList", call -> {
            long companyId = company(call);
            JsonArray list = new JsonArray();
            for (JsonObject wifi : wifis.find(w -> TeamRoutes.is(w, "companyId", companyId))) list.add(wifi);
            return list;
        });

        backend.route("POST", "attendanceWifi/saveWifi", call -> {
            JsonObject body = call.bodyObject();
            long companyId = body.has("companyId") ? body.get("companyId").getAsLong() : company(call);
            backend.teams.requireManager(companyId, call.userId());
            JsonArray list = body.has("wifiDetailModelList") ? body.getAsJsonArray("wifiDetailModelList") : new JsonArray();
            if (list.size() == 0) throw new ApiError(400, "Please select a Wi-Fi network");
            for (JsonElement element : list) {
                JsonObject model = element.getAsJsonObject();
                String mac = AccountRoutes.required(AccountRoutes.string(model, "mac"), "mac");
                if (wifis.first(w -> TeamRoutes.is(w, "companyId", companyId) && mac.equals(w.get("mac").getAsString())) != null) continue;
                JsonObject wifi = new JsonObject();
                wifi.addProperty("companyId", companyId);
                wifi.addProperty("name", AccountRoutes.string(model, "name"));
                wifi.addProperty("mac", mac);
                wifis.insert(wifi);
            }
            return null;
        });

        backend.route("DELETE", "attendanceWifi/deleteWifi", call -> {
            JsonObject wifi = wifis.require(call.queryLong("id"), "Wi-Fi network");
            backend.teams.requireManager(wifi.get("companyId").getAsLong(), call.userId());
            wifis.delete(wifi.get("id").getAsLong());
            for (JsonObject shift : shifts.all()) shift.getAsJsonArray("wifiIds").remove(wifi.get("id"));
            return null;
        });

        // Today's attendance of the user: type 1 shift disabled, 2 none set, 3 not a working day, 4 working day.
        backend.route("GET", "attendanceRecord", call -> {
            JsonObject info = new JsonObject();
            JsonObject user = call.user();
            Long companyId = user.has("currentCompany") ? user.get("currentCompany").getAsLong() : null;
            JsonObject shift = companyId == null ? null : shiftOf(companyId, call.userId(), false);
            if (shift == null || !shift.get("status").getAsBoolean()) {
                info.addProperty("type", shift == null ? "2" : "1");
                return info;
            }
            int group = group(shift, today());
            info.addProperty("type", group < 0 ? "3" : "4");
            JsonArray periods = new JsonArray();
            if (group >= 0) {
                for (JsonElement time : shift.getAsJsonArray("timeList").get(group).getAsJsonArray()) {
                    JsonObject period = time.getAsJsonObject().deepCopy();
                    period.add("classesId", shift.get("id"));
                    periods.add(period);
                }
            }
            info.add("list", periods);
            JsonObject place = place(shift);
            if (place != null) {
                info.add("latitude", place.get("latitude"));
                info.add("longitude", place.get("longitude"));
                info.add("attendanceRange", place.get("attendanceRange"));
            }
            JsonArray wifiList = new JsonArray();
            for (JsonElement id : shift.getAsJsonArray("wifiIds")) {
                JsonObject wifi = wifis.get(id.getAsLong());
                if (wifi != null) wifiList.add(wifi);
            }
            info.add("attendanceWifiList", wifiList);
            return info;
        });

        // The user's state today: nextType 1 sign in first, 0 sign out, 3 sign in again, 2 done.
        backend.route("GET", "attendanceRecord/record", call -> {
            long companyId = company(call);
            JsonObject shift = shiftOf(companyId, call.userId(), true);
            int group = shift == null ? -1 : group(shift, today());
            List<JsonObject> today = punchesOn(companyId, call.userId(), today().toString());
            JsonObject status = today.isEmpty() ? new JsonObject() : today.get(today.size() - 1).deepCopy();
            if (group < 0) {
                status.addProperty("nextType", "2");
                return status;
            }
            JsonArray times = shift.getAsJsonArray("timeList").get(group).getAsJsonArray();
            status.addProperty("nextType", String.valueOf(nextType(today.size(), times.size())));
            if (today.size() < 2 * times.size()) {
                status.add("signTime", times.get(today.size() / 2).getAsJsonObject().get(today.size() % 2 == 0 ? "begin" : "end"));
            }
            return status;
        });

        backend.route("POST", "attendanceRecord", call -> {
            long companyId = call.queryLong("companyId");
            backend.teams.requireMember(companyId, call.userId());
            return punch(companyId, call.user());
        });

        backend.route("GET", "attendanceRecord/app/record/date/id", call -> {
            long companyId = company(call);
            Long userId = call.queryLong("id") != null ? call.queryLong("id") : call.userId();
            if (userId != call.userId()) backend.teams.requireManager(companyId, call.userId());
            String month = AccountRoutes.required(call.query("date"), "date");
            return punches.find(p -> TeamRoutes.is(p, "companyId", companyId) && TeamRoutes.is(p, "userId", userId)
                    && p.get("attendanceDate").getAsString().startsWith(month));
        });

        backend.route("POST", "attendanceOutside", call -> {
            long companyId = company(call);
            return fieldPunch(companyId, call.user(), call.bodyObject());
        });

        backend.route("GET", "attendanceOutside/date/all/times", call -> {
            long companyId = company(call);
            return fieldPunchesOf(companyId, call.userId(), today().toString()).size();
        });

        // type 0: the user's own; otherwise managers see the team's, others their own. Newest first.
        backend.route("GET", "attendanceOutside/date/all", call -> {
            long companyId = company(call);
            boolean all = call.queryLong("type") == null && isManager(companyId, call.userId());
            String month = call.query("monthDate") == null ? "" : call.query("monthDate");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : fieldPunches.find(f -> TeamRoutes.is(f, "companyId", companyId)
                    && (all || TeamRoutes.is(f, "userId", call.userId())) && f.get("date").getAsString().startsWith(month))) {
                JsonObject shown = row.deepCopy();
                shown.addProperty("photoId", join(row.getAsJsonArray("photoId")));
                shown.add("user", backend.accounts.publicUser(backend.accounts.users.get(row.get("userId").getAsLong())));
                rows.add(0, shown);
            }
            return backend.page(rows, call.queryInt("pageNo", 1), call.queryInt("pageSize", 10));
        });

        backend.route("GET", "attendanceReport/record/count/day", call -> {
            long companyId = company(call);
            backend.teams.requireManager(companyId, call.userId());
            LocalDate date = LocalDate.parse(AccountRoutes.required(call.query("dayDate"), "dayDate"));
            int[] count = new int[7];
            for (long userId : backend.teams.memberIds(companyId)) {
                Day day = day(companyId, userId, date);
                count[0] += day.due ? 1 : 0;
                count[1] += day.in ? 1 : 0;
                count[2] += day.out ? 1 : 0;
                count[3] += day.late.isEmpty() ? 0 : 1;
                count[4] += day.early.isEmpty() ? 0 : 1;
                count[5] += day.field > 0 ? 1 : 0;
                count[6] += day.absent() ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            String[] names = {"userCount", "signIn", "signOut", "later", "early", "outsideAttendance", "failAttendance"};
            for (int i = 0; i < names.length; i++) data.addProperty(names[i], count[i]);
            return data;
        });

        backend.route("GET", "attendanceReport/record/count/dayDetail", call -> {
            long companyId = company(call);
            backend.teams.requireManager(companyId, call.userId());
            LocalDate date = LocalDate.parse(AccountRoutes.required(call.query("dayDate"), "dayDate"));
            JsonArray list = new JsonArray();
            for (long userId : backend.teams.memberIds(companyId)) {
                Day day = day(companyId, userId, date);
                if (!day.due && !day.in && day.field == 0) continue;
                JsonArray reasons = new JsonArray();
                if (!day.late.isEmpty()) reasons.add("Late " + day.late.get(0).get("time").getAsString());
                if (!day.early.isEmpty()) reasons.add("Left early " + day.early.get(0).get("time").getAsString());
                if (day.field > 0) reasons.add("Field");
                if (day.absent()) reasons.add("Absent");
                if (reasons.size() == 0) reasons.add(day.normal() ? "Normal" : "Not signed in");
                JsonObject user = backend.accounts.users.get(userId);
                JsonObject department = backend.teams.departments.get(backend.teams.membership(companyId, userId).get("departmentId").getAsLong());
                JsonObject row = new JsonObject();
                row.add("userName", user.get("name"));
                row.add("avatar", user.get("avatar"));
                row.add("department", department == null ? null : department.get("name"));
                row.add("reason", reasons);
                list.add(row);
            }
            return list;
        });

        backend.route("GET", "attendanceReport/record/count/month", call -> {
            long companyId = company(call);
            backend.teams.requireManager(companyId, call.userId());
            int[] count = new int[6];
            for (long userId : backend.teams.memberIds(companyId)) {
                Month month = month(companyId, userId, call.query("monthDate"));
                count[0] += month.due > 0 ? 1 : 0;
                count[1] += month.normal > 0 ? 1 : 0;
                count[2] += month.late.isEmpty() ? 0 : 1;
                count[3] += month.early.isEmpty() ? 0 : 1;
                count[4] += month.field > 0 ? 1 : 0;
                count[5] += month.absent.isEmpty() ? 0 : 1;
            }
            JsonObject data = new JsonObject();
            String[] names = {"monthPeople", "monthSignIn", "monthLater", "monthEarly", "monthOutside", "monthFailAttendance"};
            for (int i = 0; i < names.length; i++) data.addProperty(names[i], count[i]);
            return data;
        });

        backend.route("GET", "attendanceReport/count", call -> {
            long companyId = company(call);
            Month month = month(companyId, call.userId(), call.query("monthDate"));
            JsonObject data = new JsonObject();
            data.addProperty("userId", call.userId());
            data.add("userName", call.user().get("name"));
            data.addProperty("attendanceTimes", month.due);
            data.addProperty("attendanceSuccess", month.normal);
            data.addProperty("laterNum", month.late.size());
            data.addProperty("earlyNum", month.early.size());
            data.addProperty("outsideTimes", month.field);
            data.addProperty("failAttendanceTimes", month.absent.size());
            return data;
        });

        // The user's exceptions of a month: type 4 late, 3 left early, 2 absent.
        backend.route("GET", "attendanceRecord/getNotFormalDetail", call -> {
            long companyId = company(call);
            Month month = month(companyId, call.userId(), call.query("date"));
            int type = call.queryInt("type", 0);
            JsonArray list = new JsonArray();
            if (type == 2) {
                for (LocalDate date : month.absent) {
                    JsonObject row = new JsonObject();
                    row.addProperty("date", date.toString());
                    row.addProperty("reason", "Absent");
                    list.add(row);
                }
                return list;
            }
            if (type != 3 && type != 4) throw new ApiError(400, "Bad type");
            for (JsonObject punch : type == 4 ? month.late : month.early) {
                JsonObject row = new JsonObject();
                row.add("date", punch.get("attendanceDate"));
                row.add("time", punch.get("time"));
                row.addProperty("reason", type == 4 ? "Late" : "Left early");
                list.add(row);
            }
            return list;
        });
    }

    /** Records a punch of the user now: the next sign in or sign out of today's times of their shift. */
    private JsonObject punch(long companyId, JsonObject user) {
        long userId = user.get("id").getAsLong();
        JsonObject shift = shiftOf(companyId, userId, true);
        if (shift == null) throw new ApiError(403, "You are in no attendance shift");
        int group = group(shift, today());
        if (group < 0) throw new ApiError(400, "Today is not a working day");
        JsonArray times = shift.getAsJsonArray("timeList").get(group).getAsJsonArray();
        JsonObject workday = shift.getAsJsonArray("workdayList").get(group).getAsJsonObject();
        List<JsonObject> today = punchesOn(companyId, userId, today().toString());
        int done = today.size();
        if (done >= 2 * times.size()) throw new ApiError(409, "Today's attendance is complete");
        JsonObject slot = times.get(done / 2).getAsJsonObject();
        boolean in = done % 2 == 0;
        LocalTime now = LocalTime.now(clock).withSecond(0).withNano(0);
        LocalTime begin = LocalTime.parse(slot.get("begin").getAsString());
        LocalTime end = LocalTime.parse(slot.get("end").getAsString());
        int before = minutes(workday, "beforeTime");
        int after = minutes(workday, "afterTime");
        if (done == 0 && before > 0 && now.isBefore(begin.minusMinutes(before))) {
            throw new ApiError(400, "It is too early to sign in (from " + begin.minusMinutes(before).format(HH_MM) + ")");
        }
        if (done == 2 * times.size() - 1 && after > 0 && now.isAfter(end.plusMinutes(after))) {
            throw new ApiError(400, "It is too late to sign out (until " + end.plusMinutes(after).format(HH_MM) + ")");
        }
        JsonObject punch = new JsonObject();
        punch.addProperty("companyId", companyId);
        punch.addProperty("userId", userId);
        punch.add("name", user.get("name"));
        punch.add("classesId", shift.get("id"));
        punch.addProperty("attendanceDate", today().toString());
        punch.addProperty("time", now.format(HH_MM));
        punch.addProperty("status", in ? 0 : 1);
        punch.addProperty("signResult", in ? (now.isAfter(begin) ? LATE : IN_ON_TIME) : (now.isBefore(end) ? LEFT_EARLY : OUT_ON_TIME));
        punch.addProperty("nextType", nextType(done + 1, times.size()));
        punch.addProperty("allTimes", done + 1);
        punch.addProperty("createDate", clock.millis());
        punches.insert(punch);
        JsonObject row = new JsonObject();
        row.addProperty("content", (in ? "signed in at " : "signed out at ") + now.format(HH_MM));
        backend.feed.dynamic(companyId, userId, "attendance", "attendance", row);
        return punch;
    }

    /** A field punch of the user now, with its place, photos (uploaded enclosures) and note. */
    private JsonObject fieldPunch(long companyId, JsonObject user, JsonObject body) {
        long userId = user.get("id").getAsLong();
        String positionText = AccountRoutes.required(AccountRoutes.string(body, "position"), "position");
        JsonObject position = new JsonParser().parse(positionText).getAsJsonObject();
        String address = AccountRoutes.required(AccountRoutes.string(position, "address"), "address");
        JsonArray ids = new JsonArray();
        JsonArray photos = new JsonArray();
        if (body.has("photoId") && body.get("photoId").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("photoId")) {
                JsonObject enclosure = backend.uploads.enclosures.require(id.getAsLong(), "Photo");
                if (!TeamRoutes.is(enclosure, "createBy", userId)) throw new ApiError(403, "Not your photo");
                ids.add(id.getAsLong());
                photos.add(enclosure.get("url"));
            }
        }
        JsonObject punch = new JsonObject();
        punch.addProperty("companyId", companyId);
        punch.addProperty("userId", userId);
        punch.addProperty("position", positionText);
        punch.add("positionName", position.get("name"));
        punch.addProperty("positionAddress", address);
        punch.add("latitude", position.get("latitude"));
        punch.add("longitude", position.get("longitude"));
        punch.add("remark", body.get("remark"));
        punch.addProperty("date", LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        punch.add("photoId", ids);
        punch.add("photos", photos);
        punch.addProperty("createDate", clock.millis());
        fieldPunches.insert(punch);
        JsonObject outside = new JsonObject();
        outside.addProperty("address", address);
        outside.add("id", punch.get("id"));
        JsonObject row = new JsonObject();
        row.addProperty("content", "signed in for field work");
        row.add("attendance_outside", outside);
        backend.feed.dynamic(companyId, userId, "attendance", "attendance", row);
        return punch;
    }

    /** Creates (no id) or updates a shift from the editor's model, as a manager of the team. */
    private JsonObject save(Call call, JsonObject model) {
        JsonObject old = model.has("id") && !model.get("id").isJsonNull() ? shifts.require(model.get("id").getAsLong(), "Shift") : null;
        long companyId = old != null ? old.get("companyId").getAsLong() : company(call);
        backend.teams.requireManager(companyId, call.userId());
        AccountRoutes.required(AccountRoutes.string(model, "className"), "shift name");
        JsonArray members = new JsonArray();
        if (model.has("companyMemberInfoList") && model.get("companyMemberInfoList").isJsonArray()) {
            for (JsonElement contact : model.getAsJsonArray("companyMemberInfoList")) {
                long userId = contact.getAsJsonObject().get("userId").getAsLong();
                JsonObject other = shiftOf(companyId, userId, false);
                if (!backend.teams.memberIds(companyId).contains(userId)) throw new ApiError(403, "Not a member of this team");
                if (other != null && (old == null || !other.get("id").equals(old.get("id")))) {
                    throw new ApiError(409, backend.accounts.users.get(userId).get("name").getAsString()
                            + " is already in the shift " + other.get("className").getAsString());
                }
                members.add(userId);
            }
        }
        if (members.size() == 0) throw new ApiError(400, "Please add at least one member");
        JsonArray wifiIds = new JsonArray();
        for (JsonElement wifi : array(model, "wifiList")) {
            JsonObject saved = wifis.get(wifi.getAsJsonObject().get("id").getAsLong());
            if (saved == null || !TeamRoutes.is(saved, "companyId", companyId)) throw new ApiError(404, "Wi-Fi network not found");
            wifiIds.add(saved.get("id"));
        }
        JsonObject shift = new JsonObject();
        shift.add("positionArray", model.get("positionArray"));
        if (wifiIds.size() == 0 && place(shift) == null) throw new ApiError(400, "Please set the attendance place or Wi-Fi");
        JsonArray timeList = array(model, "timeList");
        JsonArray workdayList = array(model, "workdayList");
        if (workdayList.size() == 0 || timeList.size() != workdayList.size()) throw new ApiError(400, "Please set the punch times");
        for (int i = 0; i < timeList.size(); i++) {
            JsonArray times = timeList.get(i).getAsJsonArray();
            boolean anyDay = false;
            for (String weekday : WEEKDAYS) anyDay |= bool(workdayList.get(i).getAsJsonObject(), weekday);
            if (times.size() == 0 || !anyDay) throw new ApiError(400, "Please set the punch times");
            for (JsonElement time : times) {
                String begin = AccountRoutes.string(time.getAsJsonObject(), "begin");
                String end = AccountRoutes.string(time.getAsJsonObject(), "end");
                if (begin == null || end == null || begin.compareTo(end) >= 0) throw new ApiError(400, "Please set the punch times");
            }
        }
        for (String field : new String[]{"className", "phone", "computer", "remind", "downRemind", "legal", "whetherMendSign"}) {
            if (model.has(field)) shift.add(field, model.get(field));
        }
        shift.addProperty("companyId", companyId);
        shift.addProperty("status", !model.has("status") || model.get("status").getAsBoolean());
        shift.add("timeList", timeList);
        shift.add("workdayList", workdayList);
        shift.add("members", members);
        shift.add("wifiIds", wifiIds);
        if (old != null) return shifts.update(old.get("id").getAsLong(), shift);
        shift.addProperty("createDate", clock.millis());
        return shifts.insert(shift);
    }

    /** The shift as the app reads it: with its members (companyMemberInfoList) and Wi-Fi networks (wifiList). */
    private JsonObject view(JsonObject shift) {
        JsonObject view = shift.deepCopy();
        view.remove("members");
        JsonArray contacts = new JsonArray();
        for (JsonElement id : shift.getAsJsonArray("members")) {
            JsonObject user = backend.accounts.publicUser(backend.accounts.users.get(id.getAsLong()));
            JsonObject contact = new JsonObject();
            contact.add("userId", id);
            contact.add("name", user.get("name"));
            contact.add("avatar", user.get("avatar"));
            contact.add("updateDate", user.get("updateDate"));
            contact.add("user", user);
            contacts.add(contact);
        }
        view.add("companyMemberInfoList", contacts);
        JsonArray wifiList = new JsonArray();
        for (JsonElement id : shift.getAsJsonArray("wifiIds")) wifiList.add(wifis.get(id.getAsLong()));
        view.add("wifiList", wifiList);
        return view;
    }

    /** What a user's day came to: due by the shift's working days, punched, late, left early, field punches. */
    private class Day {
        final LocalDate date;
        boolean due, in, out;
        final List<JsonObject> late = new ArrayList<>(), early = new ArrayList<>();
        int field;

        Day(LocalDate date) {
            this.date = date;
        }

        /** Due, no punch of either kind, and the day is over. */
        boolean absent() {
            return due && !in && field == 0 && date.isBefore(today());
        }

        boolean normal() {
            return in && late.isEmpty() && early.isEmpty();
        }
    }

    private Day day(long companyId, long userId, LocalDate date) {
        Day day = new Day(date);
        JsonObject shift = shiftOf(companyId, userId, true);
        day.due = shift != null && group(shift, date) >= 0
                && !date.isBefore(Instant.ofEpochMilli(shift.get("createDate").getAsLong()).atZone(clock.getZone()).toLocalDate());
        for (JsonObject punch : punchesOn(companyId, userId, date.toString())) {
            boolean in = punch.get("status").getAsInt() == 0;
            day.in |= in;
            day.out |= !in;
            int result = punch.get("signResult").getAsInt();
            if (result == LATE) day.late.add(punch);
            if (result == LEFT_EARLY) day.early.add(punch);
        }
        day.field = fieldPunchesOf(companyId, userId, date.toString()).size();
        return day;
    }

    /** A user's month ("yyyy-MM") up to today. */
    private class Month {
        int due, normal, field;
        final List<JsonObject> late = new ArrayList<>(), early = new ArrayList<>();
        final List<LocalDate> absent = new ArrayList<>();
    }

    private Month month(long companyId, long userId, String yearMonth) {
        YearMonth ym = YearMonth.parse(AccountRoutes.required(yearMonth, "month"));
        Month month = new Month();
        for (LocalDate date = ym.atDay(1); !date.isAfter(ym.atEndOfMonth()) && !date.isAfter(today()); date = date.plusDays(1)) {
            Day day = day(companyId, userId, date);
            month.due += day.due ? 1 : 0;
            month.normal += day.normal() ? 1 : 0;
            month.field += day.field;
            month.late.addAll(day.late);
            month.early.addAll(day.early);
            if (day.absent()) month.absent.add(date);
        }
        return month;
    }

    /** The user's shift in the team (only an enabled one if asked), or null. */
    private JsonObject shiftOf(long companyId, long userId, boolean enabled) {
        return shifts.first(s -> TeamRoutes.is(s, "companyId", companyId) && s.getAsJsonArray("members").contains(new JsonPrimitive(userId))
                && (!enabled || s.get("status").getAsBoolean()));
    }

    /** The index of the shift's group whose working days hold the date, or -1. */
    private static int group(JsonObject shift, LocalDate date) {
        JsonArray workdays = shift.getAsJsonArray("workdayList");
        for (int i = 0; i < workdays.size(); i++) {
            if (bool(workdays.get(i).getAsJsonObject(), WEEKDAYS[date.getDayOfWeek().getValue() - 1])) return i;
        }
        return -1;
    }

    /** The shift's place (the first of positionArray), or null. */
    private static JsonObject place(JsonObject shift) {
        String text = AccountRoutes.string(shift, "positionArray");
        if (text == null || text.trim().isEmpty()) return null;
        JsonArray places = new JsonParser().parse(text).getAsJsonArray();
        return places.size() == 0 ? null : places.get(0).getAsJsonObject();
    }

    private static int nextType(int done, int slots) {
        return done >= 2 * slots ? 2 : done % 2 == 1 ? 0 : done == 0 ? 1 : 3;
    }

    private List<JsonObject> punchesOn(long companyId, long userId, String date) {
        return punches.find(p -> TeamRoutes.is(p, "companyId", companyId) && TeamRoutes.is(p, "userId", userId)
                && p.get("attendanceDate").getAsString().equals(date));
    }

    private List<JsonObject> fieldPunchesOf(long companyId, long userId, String date) {
        return fieldPunches.find(f -> TeamRoutes.is(f, "companyId", companyId) && TeamRoutes.is(f, "userId", userId)
                && f.get("date").getAsString().startsWith(date));
    }

    /** The user's current team (a member of it). */
    private long company(Call call) {
        JsonObject user = call.user();
        if (!user.has("currentCompany")) throw new ApiError(400, "Please choose a team first");
        long companyId = user.get("currentCompany").getAsLong();
        backend.teams.requireMember(companyId, call.userId());
        return companyId;
    }

    private boolean isManager(long companyId, long userId) {
        return backend.teams.membership(companyId, userId).get("manager").getAsInt() == 1;
    }

    private LocalDate today() {
        return LocalDate.now(clock);
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static boolean bool(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() && object.get(name).getAsBoolean();
    }

    private static int minutes(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    private static String join(JsonArray ids) {
        List<String> parts = new ArrayList<>();
        for (JsonElement id : ids) parts.add(id.getAsString());
        return String.join(",", parts);
    }
}
