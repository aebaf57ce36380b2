/* Part of the stand-in backend (see StandInBackend): teams, their members, departments and invitations. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntBiFunction;

public class TeamRoutes {

    public static final int PENDING = 0, JOINED = 1, REJECTED = 2;

    public final Table companies = new Table();
    /** companyId, userId, status (PENDING, JOINED, REJECTED), manager (1 or 0), departmentId, positionId (optional). */
    public final Table members = new Table();
    /** companyId, name, parentId (0 for the team's top department). */
    public final Table departments = new Table();
    /** companyId, departmentId, name: the posts a department's members may hold. */
    public final Table positions = new Table();
    /** Each team's invitation: uuid to companyId. */
    private final Map<String, Long> invitations = new HashMap<>();
    /**
     * What other parts of the backend count for a user in a team (companyId, userId): the desk's
     * affair counters "approval", "meeting", "proclamation", "workReport", and "projects", "files".
     */
    public final Map<String, ToIntBiFunction<Long, Long>> counters = new HashMap<>();
    private final AccountRoutes accounts;
    private final StandInBackend backendRef;

    TeamRoutes(StandInBackend backend) {
        accounts = backend.accounts;
        backendRef = backend;

        backend.route("POST", "company", call -> {
            JsonObject body = call.bodyObject();
            AccountRoutes.required(AccountRoutes.string(body, "name"), "name");
            JsonObject company = createTeam(call.userId(), body);
            call.user().addProperty("currentCompany", company.get("id").getAsLong());
            return teamInfo(company, call.userId());
        });

        backend.route("GET", "company/list", call -> {
            long userId = call.userId();
            JsonArray list = new JsonArray();
            for (JsonObject m : members.find(m -> is(m, "userId", userId) && status(m) == JOINED)) {
                list.add(companies.get(m.get("companyId").getAsLong()));
            }
            return list;
        });

        backend.route("GET", "company/{companyId}/info", call -> {
            long companyId = call.pathLong("companyId");
            JsonObject user = call.user();
            if (companyId == -1) {
                user.remove("currentCompany");
                JsonObject personal = new JsonObject();
                personal.addProperty("id", -1);
                personal.addProperty("manager", 0);
                return personal;
            }
            JsonObject company = requireMember(companyId, call.userId());
            user.addProperty("currentCompany", companyId);
            return teamInfo(company, call.userId());
        });

        backend.route("POST", "company/{companyId}/uuid", call -> {
            long companyId = call.pathLong("companyId");
            JsonObject company = requireMember(companyId, call.userId());
            JsonObject link = new JsonObject();
            link.addProperty("companyId", companyId);
            link.addProperty("userId", call.userId());
            link.addProperty("title", call.user().get("name").getAsString() + " invites you to join "
                    + company.get("name").getAsString());
            link.addProperty("uuid", invitation(companyId));
            return link;
        });

        // Stand-in only: what the invitation page does when the signed-in user asks to join.
        backend.route("POST", "standin/company/join", call -> {
            Long companyId;
            synchronized (invitations) {
                companyId = invitations.get(call.query("uuid"));
            }
            if (companyId == null) throw new ApiError(404, "This invitation is not valid");
            requestToJoin(companyId, call.userId());
            return null;
        });

        backend.route("GET", "company/{companyId}/member", call -> {
            long companyId = call.pathLong("companyId");
            requireMember(companyId, call.userId());
            JsonArray list = new JsonArray();
            for (JsonObject m : members.find(m -> is(m, "companyId", companyId) && status(m) != REJECTED)) {
                list.add(contact(m));
            }
            return list;
        });

        // auditId: the applicant's user id, as the new-colleagues screen sends it.
        backend.route("PUT", "company/{companyId}/auditId/{auditId}", call -> {
            long companyId = call.pathLong("companyId");
            requireManager(companyId, call.userId());
            long applicantId = call.pathLong("auditId");
            int status = call.queryInt("status", -1);
            if (status != JOINED && status != REJECTED) throw new ApiError(400, "Bad status");
            JsonObject m = membership(companyId, applicantId);
            if (m == null || status(m) != PENDING) throw new ApiError(404, "No such request to join");
            m.addProperty("status", status);
            backendRef.feed.notice(applicantId, status == JOINED ? 60003 : 60010, call.userId(), companyRow(companyId));
            return null;
        });

        backend.route("DELETE", "company/{companyId}/member", call -> {
            long companyId = call.pathLong("companyId");
            JsonObject company = requireMember(companyId, call.userId());
            if (company.get("ownerId").getAsLong() == call.userId()) {
                throw new ApiError(403, "The owner can't leave the team");
            }
            members.delete(membership(companyId, call.userId()).get("id").getAsLong());
            JsonObject user = call.user();
            user.remove("currentCompany");
            JsonObject other = members.first(m -> is(m, "userId", call.userId()) && status(m) == JOINED);
            if (other != null) user.add("currentCompany", other.get("companyId"));
            return accounts.publicUser(user);
        });

        backend.route("GET", "company/{companyId}/structure", call -> {
            long companyId = call.pathLong("companyId");
            requireMember(companyId, call.userId());
            JsonObject top = departments.first(d -> is(d, "companyId", companyId) && d.get("parentId").getAsLong() == 0);
            return department(top);
        });

        backend.route("GET", "company/{companyId}/information", call -> {
            long companyId = call.pathLong("companyId");
            JsonObject company = requireMember(companyId, call.userId());
            JsonObject owner = accounts.users.get(company.get("ownerId").getAsLong());
            JsonObject info = new JsonObject();
            info.add("companyName", company.get("name"));
            info.add("companyDescription", company.get("description"));
            info.add("companyLogo", company.get("logo"));
            info.add("industry", company.get("industry"));
            info.addProperty("locality", String.join(" ", nonNull(company, "province", "city", "district")));
            info.add("owner", owner.get("name"));
            info.add("userLogo", owner.get("avatar"));
            info.addProperty("members", members.find(m -> is(m, "companyId", companyId) && status(m) == JOINED).size());
            info.add("maxMembers", company.get("maxMembers"));
            info.addProperty("projectNumber", count("projects", companyId, call.userId()));
            info.addProperty("fileNumber", count("files", companyId, call.userId()));
            info.add("fileMaxNumber", company.get("fileMaxNumber"));
            return info;
        });

        backend.route("GET", "users/{companyId}/things", call -> {
            long companyId = call.pathLong("companyId");
            requireMember(companyId, call.userId());
            JsonArray affairs = new JsonArray();
            for (String type : new String[]{"approval", "meeting", "proclamation", "workReport"}) {
                JsonObject affair = new JsonObject();
                affair.addProperty("type", type);
                affair.addProperty("count", String.valueOf(count(type, companyId, call.userId())));
                affairs.add(affair);
            }
            return affairs;
        });
    }

    /** A team made by the user, who becomes its manager; its top department takes its name. */
    public JsonObject createTeam(long userId, JsonObject fields) {
        JsonObject company = new JsonObject();
        for (String field : new String[]{"name", "description", "industry", "size", "province", "city", "district", "logo"}) {
            String value = AccountRoutes.string(fields, field);
            if (value != null) company.addProperty(field, value);
        }
        company.addProperty("ownerId", userId);
        company.addProperty("maxMembers", 500);
        company.addProperty("fileMaxNumber", 10L * 1024 * 1024 * 1024);
        companies.insert(company);
        long companyId = company.get("id").getAsLong();
        JsonObject top = new JsonObject();
        top.addProperty("companyId", companyId);
        top.add("name", company.get("name"));
        top.addProperty("parentId", 0);
        departments.insert(top);
        join(companyId, userId, JOINED, true);
        return company;
    }

    /** The team's invitation uuid, made on first use. */
    public String invitation(long companyId) {
        synchronized (invitations) {
            for (Map.Entry<String, Long> entry : invitations.entrySet()) if (entry.getValue() == companyId) return entry.getKey();
            String uuid = UUID.randomUUID().toString();
            invitations.put(uuid, companyId);
            return uuid;
        }
    }

    /** A request to join, as the invitation page makes it: pending until a manager answers. */
    public JsonObject requestToJoin(long companyId, long userId) {
        JsonObject m = membership(companyId, userId);
        if (m != null && status(m) == JOINED) throw new ApiError(409, "Already a member of this team");
        if (m != null) m.addProperty("status", PENDING);
        else m = join(companyId, userId, PENDING, false);
        for (JsonObject manager : members.find(x -> is(x, "companyId", companyId) && x.get("manager").getAsInt() == 1)) {
            backendRef.feed.notice(manager.get("userId").getAsLong(), 60001, userId, companyRow(companyId));
        }
        return m;
    }

    /** The team as a notice or feed row names it. */
    public JsonObject companyRow(long companyId) {
        JsonObject company = companies.get(companyId);
        JsonObject row = new JsonObject();
        JsonObject named = new JsonObject();
        named.add("id", company.get("id"));
        named.add("name", company.get("name"));
        row.add("company", named);
        return row;
    }

    /** Adds the user to the team's top department. */
    public JsonObject join(long companyId, long userId, int status, boolean manager) {
        JsonObject top = departments.first(d -> is(d, "companyId", companyId) && d.get("parentId").getAsLong() == 0);
        JsonObject m = new JsonObject();
        m.addProperty("companyId", companyId);
        m.addProperty("userId", userId);
        m.addProperty("status", status);
        m.addProperty("manager", manager ? 1 : 0);
        m.add("departmentId", top.get("id"));
        return members.insert(m);
    }

    public JsonObject membership(long companyId, long userId) {
        return members.first(m -> is(m, "companyId", companyId) && is(m, "userId", userId));
    }

    /** The team, or a 403 when the user is not one of its members. */
    public JsonObject requireMember(long companyId, long userId) {
        JsonObject company = companies.require(companyId, "Team");
        JsonObject m = membership(companyId, userId);
        if (m == null || status(m) != JOINED) throw new ApiError(403, "You are not a member of this team");
        return company;
    }

    public JsonObject requireManager(long companyId, long userId) {
        JsonObject company = requireMember(companyId, userId);
        if (membership(companyId, userId).get("manager").getAsInt() != 1) throw new ApiError(403, "Only the team's managers may do this");
        return company;
    }

    /** The user ids of the team's members. */
    public List<Long> memberIds(long companyId) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject m : members.find(m -> is(m, "companyId", companyId) && status(m) == JOINED)) ids.add(m.get("userId").getAsLong());
        return ids;
    }

    private JsonObject teamInfo(JsonObject company, long userId) {
        JsonObject info = company.deepCopy();
        info.addProperty("manager", membership(company.get("id").getAsLong(), userId).get("manager").getAsInt());
        return info;
    }

    private JsonObject contact(JsonObject m) {
        JsonObject user = accounts.publicUser(accounts.users.get(m.get("userId").getAsLong()));
        JsonObject contact = new JsonObject();
        contact.add("id", m.get("id"));
        contact.add("userId", m.get("userId"));
        contact.add("status", m.get("status"));
        contact.addProperty("manager", m.get("manager").getAsString());
        contact.add("name", user.get("name"));
        contact.add("avatar", user.get("avatar"));
        contact.add("mobile", user.get("mobile"));
        JsonObject position = m.has("positionId") ? positions.get(m.get("positionId").getAsLong()) : null;
        if (position != null) contact.add("position", position.get("name"));
        contact.add("createDate", m.get("createDate"));
        contact.add("updateDate", user.get("updateDate"));
        contact.add("user", user);
        return contact;
    }

    private JsonObject department(JsonObject d) {
        long id = d.get("id").getAsLong();
        JsonObject data = d.deepCopy();
        JsonArray children = new JsonArray();
        for (JsonObject child : departments.find(c -> is(c, "parentId", id))) children.add(department(child));
        data.add("children", children);
        JsonArray list = new JsonArray();
        for (JsonObject m : members.find(m -> is(m, "departmentId", id) && status(m) == JOINED)) {
            JsonObject member = new JsonObject();
            member.add("userId", m.get("userId"));
            if (m.has("positionId")) member.add("positionId", m.get("positionId"));
            member.addProperty("executive", m.get("manager").getAsInt() == 1 ? "1" : "0");
            list.add(member);
        }
        data.add("members", list);
        JsonArray posts = new JsonArray();
        for (JsonObject p : positions.find(p -> is(p, "departmentId", id))) posts.add(p);
        data.add("positions", posts);
        return data;
    }

    private int count(String what, long companyId, long userId) {
        ToIntBiFunction<Long, Long> counter = counters.get(what);
        return counter == null ? 0 : counter.applyAsInt(companyId, userId);
    }

    private static List<String> nonNull(JsonObject object, String... fields) {
        List<String> values = new ArrayList<>();
        for (String field : fields) if (object.has(field) && !object.get(field).isJsonNull()) values.add(object.get(field).getAsString());
        return values;
    }

    static boolean is(JsonObject row, String field, long value) {
        return row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsLong() == value;
    }

    static int status(JsonObject m) {
        return m.get("status").getAsInt();
    }
}
