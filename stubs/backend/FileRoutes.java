/*
 * Part of the stand-in backend (see StandInBackend): files and folders. Spaces by type and keyId:
 * a team's (1, keyId the team), a project's (2, keyId the project) and a person's own (3, keyId the
 * user). In a team's or a team project's space the top holds root folders, each with its members
 * and their rights (0 administrator, 1 edit, 2 read), which rule everything inside it; a person's
 * space is its owner's, a project's without a team its members'. Files are recorded after their upload to
 * the storage (UploadRoutes) with the stored bytes' size.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileRoutes {

    public static final int ADMIN = 0, EDIT = 1, READ = 2;

    /** name, type, keyId, parentId (0 at the top), rootId (the root folder with members; 0 in a person's space), companyId, adminId (roots). */
    public final Table folders = new Table();
    /** A root folder's members: folderId, userId, powerType. */
    public final Table powers = new Table();
    /** name, type, keyId, folderId (0 at the top), rootId, companyId, size, mimetype, url, downloadUrl, cdnKey, cdnBucket, md5, createBy. */
    public final Table files = new Table();
    private final StandInBackend backend;

    FileRoutes(StandInBackend backend) {
        this.backend = backend;
        backend.teams.counters.put("files", (companyId, userId) -> {
            long bytes = 0;
            for (JsonObject f : files.find(f -> TeamRoutes.is(f, "companyId", companyId))) bytes += f.get("size").getAsLong();
            return (int) Math.min(bytes, Integer.MAX_VALUE);
        });

        backend.route("GET", "fileAndFileFolder/{keyId}/type/{type}/fileIndex/{parentId}/{rootParentId}", call -> {
            long userId = call.userId(), keyId = call.pathLong("keyId"), parentId = call.pathLong("parentId");
            int type = (int) call.pathLong("type");
            if (parentId != 0) return contents(folders.require(parentId, "Folder"), userId);
            if (type == 1) backend.teams.requireMember(keyId, userId);
            List<JsonObject> roots = folders.find(f -> inSpace(f, type, keyId) && f.get("parentId").getAsLong() == 0 && power(f, userId) != null);
            return listing(null, null, roots, new ArrayList<>(), userId);
        });

        backend.route("GET", "personalFileAndFolder/{parentId}/keyId/{keyId}/type/{type}", call -> {
            long userId = call.userId(), keyId = call.pathLong("keyId"), parentId = call.pathLong("parentId");
            int type = (int) call.pathLong("type");
            if (parentId != 0) return contents(folders.require(parentId, "Folder"), userId);
            requireOwnSpace(type, keyId, userId);
            return listing(null, null, folders.find(f -> inSpace(f, type, keyId) && f.get("parentId").getAsLong() == 0),
                    files.find(f -> inSpace(f, type, keyId) && f.get("folderId").getAsLong() == 0), userId);
        });

        backend.route("POST", "fileFolders/addRoot", call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            int type = integer(body, "type");
            long keyId = number(body, "keyId");
            Long companyId = type == 1 ? (Long) keyId : optional(body, "companyId");
            if (type != 1 && type != 2 || companyId == null) throw new ApiError(400, "Folders with members belong to a team's or a team project's files");
            backend.teams.requireMember(companyId, userId);
            if (type == 2 && !inProject(userId, keyId, companyId)) throw new ApiError(403, "You are not a member of this project");
            String name = name(body, "fileFolderName");
            List<JsonObject> members = new ArrayList<>();
            JsonElement list = body.get("powerUserInfoList");
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                long memberId = number(m, "id");
                int power = integer(m, "powerType");
                if (memberId == userId) continue;
                if (power != EDIT && power != READ) throw new ApiError(400, "A member may edit or read");
                requireColleague(memberId, type, keyId, companyId);
                members.add(member(memberId, power));
            }
            JsonObject root = new JsonObject();
            root.addProperty("name", name);
            root.addProperty("type", type);
            root.addProperty("keyId", keyId);
            root.addProperty("parentId", 0);
            root.addProperty("companyId", companyId);
            root.addProperty("adminId", userId);
            folders.insert(root).addProperty("rootId", root.get("id").getAsLong());
            members.add(0, member(userId, ADMIN));
            for (JsonObject m : members) {
                m.add("folderId", root.get("id"));
                powers.insert(m);
            }
            record(userId, root, "document.dir", "created the folder");
            return null;
        });

        StandInBackend.Handler addFolder = call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            long parentId = optional(body, "parentId") == null ? 0 : number(body, "parentId");
            String name = name(body, "name");
            JsonObject folder = new JsonObject();
            folder.addProperty("name", name);
            if (parentId != 0) {
                JsonObject parent = folders.require(parentId, "Folder");
                require(parent, userId, EDIT);
                for (String field : new String[]{"type", "keyId", "rootId", "companyId"}) folder.add(field, parent.get(field));
            } else {
                if (call.path.startsWith("fileFolders")) throw new ApiError(400, "The top of a team's files holds root folders only");
                int type = integer(body, "type");
                long keyId = number(body, "keyId");
                requireOwnSpace(type, keyId, userId);
                folder.addProperty("type", type);
                folder.addProperty("keyId", keyId);
                folder.addProperty("rootId", 0);
            }
            folder.addProperty("parentId", parentId);
            folder.addProperty("createBy", userId);
            record(userId, folders.insert(folder), "document.dir", "created the folder");
            return dir(folder, userId);
        };
        backend.route("POST", "fileFolders/{rootId}/addChild", addFolder);
        backend.route("POST", "personalFileAndFolder/addFolder", addFolder);

        StandInBackend.Handler addFile = call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            String key = AccountRoutes.required(AccountRoutes.string(body, "cdnKey"), "cdnKey");
            UploadRoutes.StoredFile stored;
            synchronized (backend.uploads.files) {
                stored = backend.uploads.files.get(key);
            }
            if (stored == null) throw new ApiError(404, "File not uploaded");
            long folderId = optional(body, "folderId") == null ? 0 : number(body, "folderId");
            JsonObject file = new JsonObject();
            if (folderId != 0) {
                JsonObject folder = folders.require(folderId, "Folder");
                require(folder, userId, EDIT);
                for (String field : new String[]{"type", "keyId", "rootId", "companyId"}) file.add(field, folder.get(field));
            } else {
                if (call.path.startsWith("files")) throw new ApiError(400, "Files go in a folder");
                int type = integer(body, "type");
                long keyId = number(body, "keyId");
                requireOwnSpace(type, keyId, userId);
                file.addProperty("type", type);
                file.addProperty("keyId", keyId);
                file.addProperty("rootId", 0);
            }
            file.addProperty("folderId", folderId);
            file.addProperty("name", name(body, "name"));
            file.addProperty("size", stored.bytes.length);
            String mimetype = AccountRoutes.string(body, "mimetype");
            file.addProperty("mimetype", mimetype != null ? mimetype : stored.mimeType);
            for (String field : new String[]{"cdnKey", "cdnBucket", "md5", "url", "downloadUrl"}) file.add(field, body.get(field));
            file.addProperty("createBy", userId);
            return record(userId, files.insert(file), "document.file", "uploaded the file");
        };
        backend.route("POST", "files/{rootId}", addFile);
        backend.route("POST", "personalFileAndFolder/addFile", addFile);

        StandInBackend.Handler renameFolder = call -> {
            JsonObject body = call.bodyObject();
            JsonObject folder = folders.require(number(body, "fileFolderId"), "Folder");
            require(folder, call.userId(), EDIT);
            folder.addProperty("name", name(body, "fileFolderName"));
            return null;
        };
        backend.route("PUT", "fileFolders/updateName", renameFolder);
        backend.route("PUT", "personalFileAndFolder/updateFolderName", renameFolder);

        StandInBackend.Handler renameFile = call -> {
            JsonObject body = call.bodyObject();
            JsonObject file = files.require(number(body, "fileId"), "File");
            require(file, call.userId(), EDIT);
            JsonObject changes = new JsonObject();
            changes.addProperty("name", name(body, "fileName"));
            return files.update(file.get("id").getAsLong(), changes);
        };
        backend.route("PUT", "files/updateName", renameFile);
        backend.route("PUT", "personalFileAndFolder/updateFileName", renameFile);

        StandInBackend.Handler delete = call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            List<JsonObject> dirs = rows(body, "dirs", folders, "Folder"), fs = rows(body, "files", files, "File");
            for (JsonObject d : dirs) require(d, userId, isRoot(d) ? ADMIN : EDIT);
            for (JsonObject f : fs) require(f, userId, EDIT);
            for (JsonObject d : dirs) deleteFolder(d.get("id").getAsLong());
            for (JsonObject f : fs) files.delete(f.get("id").getAsLong());
            return null;
        };
        backend.route("DELETE", "fileAndFileFolder/delete", delete);
        backend.route("DELETE", "personalFileAndFolder/del", delete);

        StandInBackend.Handler move = call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            List<JsonObject> dirs = rows(body, "dirs", folders, "Folder"), fs = rows(body, "files", files, "File");
            List<JsonObject> items = new ArrayList<>(dirs);
            items.addAll(fs);
            if (items.isEmpty()) throw new ApiError(400, "Nothing to move");
            long destId = optional(body, "destDir") == null ? 0 : number(body, "destDir");
            JsonObject dest = destId == 0 ? null : folders.require(destId, "Folder");
            JsonObject space = dest != null ? dest : items.get(0);
            if (dest != null) require(dest, userId, EDIT);
            else if (space.get("rootId").getAsLong() != 0) throw new ApiError(400, "The top of a team's files holds root folders only");
            for (JsonObject item : items) {
                require(item, userId, EDIT);
                if (!inSpace(item, space.get("type").getAsInt(), space.get("keyId").getAsLong())
                        || item.get("rootId").getAsLong() != space.get("rootId").getAsLong() || isRoot(item)) {
                    throw new ApiError(400, "Files can only be moved within their own folder");
                }
            }
            for (JsonObject d : dirs) {
                if (destId != 0 && within(dest, d.get("id").getAsLong())) throw new ApiError(400, "A folder can't be moved into itself or its own subfolder");
            }
            for (JsonObject d : dirs) d.addProperty("parentId", destId);
            for (JsonObject f : fs) f.addProperty("folderId", destId);
            if (dest != null) return contents(dest, userId);
            int type = space.get("type").getAsInt();
            long keyId = space.get("keyId").getAsLong();
            return listing(null, null, folders.find(f -> inSpace(f, type, keyId) && f.get("parentId").getAsLong() == 0),
                    files.find(f -> inSpace(f, type, keyId) && f.get("folderId").getAsLong() == 0), userId);
        };
        backend.route("PUT", "fileAndFileFolder/newMove", move);
        backend.route("PUT", "personalFileAndFolder/move", move);

        StandInBackend.Handler search = call -> {
            JsonObject body = call.bodyObject();
            long userId = call.userId();
            String name = AccountRoutes.string(body, "name");
            String word = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
            Long rootId = optional(body, "rootParentId");
            List<JsonObject> dirs, fs;
            if (rootId != null && rootId > 0) {
                JsonObject top = folders.require(rootId, "Folder");
                require(top, userId, READ);
                dirs = folders.find(f -> f != top && within(f, rootId));
                fs = files.find(f -> within(f, rootId));
            } else {
                int type = integer(body, "type");
                long keyId = number(body, "keyId");
                requireOwnSpace(type, keyId, userId);
                dirs = folders.find(f -> inSpace(f, type, keyId));
                fs = files.find(f -> inSpace(f, type, keyId));
            }
            dirs.removeIf(f -> !f.get("name").getAsString().toLowerCase(Locale.ROOT).contains(word));
            fs.removeIf(f -> !f.get("name").getAsString().toLowerCase(Locale.ROOT).contains(word));
            return listing(null, null, dirs, fs, userId);
        };
        backend.route("PUT", "fileAndFileFolder/newSearchFileFolder", search);
        backend.route("PUT", "personalFileAndFolder/searchFileFolder", search);

        backend.route("GET", "fileFolderPower/userPowerInfo", call -> {
            JsonObject root = root(call.queryLong("fileFolderId"));
            require(root, call.userId(), READ);
            JsonObject admin = backend.accounts.users.get(root.get("adminId").getAsLong());
            JsonObject info = new JsonObject();
            info.add("fileFolderId", root.get("id"));
            info.add("fileFolderName", root.get("name"));
            info.add("adminId", root.get("adminId"));
            info.add("adminName", admin.get("name"));
            info.add("adminAvatar", admin.get("avatar"));
            info.add("powerUserInfoList", membersOf(root));
            return info;
        });

        backend.route("PUT", "fileFolderPower/updateUser", call -> {
            JsonObject body = call.bodyObject();
            JsonObject root = root(number(body, "fileFolderId"));
            require(root, call.userId(), EDIT);
            long rootId = root.get("id").getAsLong();
            for (long userId : ids(body, "delUserIds")) {
                if (userId == root.get("adminId").getAsLong()) throw new ApiError(400, "The administrator can't be removed");
            }
            for (long userId : ids(body, "addUserIds")) {
                requireColleague(userId, root.get("type").getAsInt(), root.get("keyId").getAsLong(), root.get("companyId").getAsLong());
            }
            for (long userId : ids(body, "delUserIds")) {
                JsonObject p = powerRow(rootId, userId);
                if (p != null) powers.delete(p.get("id").getAsLong());
            }
            for (long userId : ids(body, "addUserIds")) {
                if (powerRow(rootId, userId) != null) continue;
                JsonObject m = member(userId, EDIT);
                m.addProperty("folderId", rootId);
                powers.insert(m);
            }
            return membersOf(root);
        });

        backend.route("PUT", "fileFolderPower/updateUserPower", call -> {
            JsonObject body = call.bodyObject();
            JsonObject root = root(number(body, "fileFolderId"));
            long rootId = root.get("id").getAsLong();
            int mine = require(root, call.userId(), EDIT);
            Map<Long, Integer> after = new HashMap<>();
            for (JsonObject p : powers.find(p -> TeamRoutes.is(p, "folderId", rootId))) after.put(p.get("userId").getAsLong(), p.get("powerType").getAsInt());
            JsonElement list = body.get("userPowerList");
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                long userId = number(e.getAsJsonObject(), "userId");
                int power = integer(e.getAsJsonObject(), "powerType");
                Integer before = after.get(userId);
                if (before == null) throw new ApiError(404, "Not a member of this folder");
                if (power < ADMIN || power > READ) throw new ApiError(400, "Bad rights");
                if ((power == ADMIN || before == ADMIN) && mine != ADMIN) throw new ApiError(403, "Only the administrator may hand the folder over");
                after.put(userId, power);
            }
            long admins = after.values().stream().filter(p -> p == ADMIN).count();
            if (admins != 1) throw new ApiError(400, "A folder has exactly one administrator");
            for (Map.Entry<Long, Integer> e : after.entrySet()) {
                powerRow(rootId, e.getKey()).addProperty("powerType", e.getValue());
                if (e.getValue() == ADMIN) root.addProperty("adminId", e.getKey());
            }
            return null;
        });

        backend.route("DELETE", "fileFolderPower/exitFileFolder", call -> {
            JsonObject root = root(call.queryLong("fileFolderId"));
            if (require(root, call.userId(), READ) == ADMIN) throw new ApiError(400, "Name a new administrator before leaving the folder");
            powers.delete(powerRow(root.get("id").getAsLong(), call.userId()).get("id").getAsLong());
            return null;
        });
    }

    /** The user's rights on a folder or file: in a root folder its member's, in an own space the owner's; null: none. */
    public Integer power(JsonObject item, long userId) {
        long rootId = item.get("rootId").getAsLong();
        if (rootId != 0) {
            JsonObject p = powerRow(rootId, userId);
            return p == null ? null : p.get("powerType").getAsInt();
        }
        int type = item.get("type").getAsInt();
        long keyId = item.get("keyId").getAsLong();
        return type == 3 && keyId == userId || type == 2 && inProject(userId, keyId, null) ? ADMIN : null;
    }

    private int require(JsonObject item, long userId, int atMost) {
        Integer power = power(item, userId);
        if (power == null) throw new ApiError(403, "You are not a member of this folder");
        if (power > atMost) throw new ApiError(403, atMost == ADMIN ? "Only the folder's administrator may do this" : "You may only read the files of this folder");
        return power;
    }

    private void requireOwnSpace(int type, long keyId, long userId) {
        if (type == 3 && keyId == userId || type == 2 && inProject(userId, keyId, null)) return;
        throw new ApiError(403, "These are not your files");
    }

    /** Whether the user is in the project of the team (companyId; null: the user's own projects). */
    private boolean inProject(long userId, long projectId, Long companyId) {
        for (JsonObject p : backend.projects.projectsOf(userId, companyId)) if (p.get("id").getAsLong() == projectId) return true;
        return false;
    }

    /** A new member of a folder in a team's (or a team project's) files must be in the team (and the project). */
    private void requireColleague(long userId, int type, long keyId, long companyId) {
        JsonObject m = backend.teams.membership(companyId, userId);
        if (m == null || TeamRoutes.status(m) != TeamRoutes.JOINED) throw new ApiError(400, "Members must belong to the team");
        if (type == 2 && !inProject(userId, keyId, companyId)) throw new ApiError(400, "Members must belong to the project");
    }

    /** A feed row on a team's (or a team project's) folder or file, seen by its root folder's members; the item. */
    private JsonObject record(long userId, JsonObject item, String originatorType, String action) {
        long rootId = item.get("rootId").getAsLong();
        if (rootId == 0) return item;
        JsonObject row = new JsonObject();
        row.addProperty("content", action + " " + item.get("name").getAsString());
        JsonArray visibleTo = new JsonArray();
        for (JsonObject p : powers.find(p -> TeamRoutes.is(p, "folderId", rootId))) visibleTo.add(p.get("userId"));
        row.add("visibleTo", visibleTo);
        if (item.get("type").getAsInt() == 2) {
            row.addProperty("parentType", ProjectRoutes.PROJECT_FEED);
            row.add("parentTypeId", item.get("keyId"));
        }
        backend.feed.dynamic(item.get("companyId").getAsLong(), userId, originatorType, action, row);
        return item;
    }

    private JsonObject root(Long id) {
        if (id == null) throw new ApiError(400, "Bad fileFolderId");
        JsonObject folder = folders.require(id, "Folder");
        if (!isRoot(folder)) throw new ApiError(400, "Only root folders have members");
        return folder;
    }

    private static boolean isRoot(JsonObject item) {
        return item.has("parentId") && item.get("parentId").getAsLong() == 0 && item.get("rootId").getAsLong() == item.get("id").getAsLong();
    }

    private JsonObject powerRow(long rootId, long userId) {
        return powers.first(p -> TeamRoutes.is(p, "folderId", rootId) && TeamRoutes.is(p, "userId", userId));
    }

    private static boolean inSpace(JsonObject item, int type, long keyId) {
        return item.get("type").getAsInt() == type && item.get("keyId").getAsLong() == keyId;
    }

    /** Whether the folder or file lies in the folder (a folder lies in itself). */
    private boolean within(JsonObject item, long folderId) {
        long id = item.has("folderId") ? item.get("folderId").getAsLong() : item.get("id").getAsLong();
        while (id != 0) {
            if (id == folderId) return true;
            JsonObject folder = folders.get(id);
            if (folder == null) return false;
            id = folder.get("parentId").getAsLong();
        }
        return false;
    }

    private void deleteFolder(long id) {
        for (JsonObject child : folders.find(f -> TeamRoutes.is(f, "parentId", id))) deleteFolder(child.get("id").getAsLong());
        for (JsonObject f : files.find(f -> TeamRoutes.is(f, "folderId", id))) files.delete(f.get("id").getAsLong());
        for (JsonObject p : powers.find(p -> TeamRoutes.is(p, "folderId", id))) powers.delete(p.get("id").getAsLong());
        folders.delete(id);
    }

    private JsonObject contents(JsonObject folder, long userId) {
        require(folder, userId, READ);
        long id = folder.get("id").getAsLong();
        return listing(id, folder.get("name").getAsString(), folders.find(f -> TeamRoutes.is(f, "parentId", id)),
                files.find(f -> TeamRoutes.is(f, "folderId", id)), userId);
    }

    /** One level as the app reads it: {dirs, files, id, name} (id and name null at the top). */
    private JsonObject listing(Long id, String name, List<JsonObject> dirs, List<JsonObject> fs, long userId) {
        JsonObject data = new JsonObject();
        JsonArray dirRows = new JsonArray();
        for (JsonObject d : dirs) dirRows.add(dir(d, userId));
        data.add("dirs", dirRows);
        data.add("files", backend.gson.toJsonTree(fs));
        data.addProperty("id", id);
        data.addProperty("name", name);
        return data;
    }

    private JsonObject dir(JsonObject folder, long userId) {
        JsonObject dir = new JsonObject();
        for (String field : new String[]{"id", "createDate", "updateDate", "name", "parentId", "keyId"}) dir.add(field, folder.get(field));
        dir.addProperty("type", folder.get("type").getAsString());
        dir.addProperty("powerType", power(folder, userId));
        long rootId = folder.get("rootId").getAsLong();
        if (rootId != 0) {
            long adminId = folders.get(rootId).get("adminId").getAsLong();
            JsonObject admin = backend.accounts.users.get(adminId);
            dir.addProperty("adminId", adminId);
            dir.add("adminName", admin.get("name"));
            dir.add("adminAvatar", admin.get("avatar"));
        }
        return dir;
    }

    private JsonArray membersOf(JsonObject root) {
        JsonArray list = new JsonArray();
        for (JsonObject p : powers.find(p -> TeamRoutes.is(p, "folderId", root.get("id").getAsLong()))) {
            JsonObject m = backend.accounts.publicUser(backend.accounts.users.get(p.get("userId").getAsLong()));
            m.add("powerType", p.get("powerType"));
            list.add(m);
        }
        return list;
    }

    private static JsonObject member(long userId, int power) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("powerType", power);
        return m;
    }

    private static List<JsonObject> rows(JsonObject body, String field, Table table, String what) {
        List<JsonObject> rows = new ArrayList<>();
        for (long id : ids(body, field)) rows.add(table.require(id, what));
        return rows;
    }

    private static List<Long> ids(JsonObject body, String field) {
        List<Long> ids = new ArrayList<>();
        JsonElement list = body.get(field);
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) if (!e.isJsonNull()) ids.add(e.getAsLong());
        return ids;
    }

    private static String name(JsonObject body, String field) {
        String name = AccountRoutes.string(body, field);
        if (name == null || name.trim().isEmpty()) throw new ApiError(400, "The name is required");
        return name.trim();
    }

    private static Long optional(JsonObject body, String field) {
        JsonElement value = body.get(field);
        try {
            return value == null || value.isJsonNull() ? null : value.getAsLong();
        } catch (RuntimeException e) {
            throw new ApiError(400, "Bad " + field);
        }
    }

    private static long number(JsonObject body, String field) {
        Long value = optional(body, field);
        if (value == null) throw new ApiError(400, "Bad " + field);
        return value;
    }

    private static int integer(JsonObject body, String field) {
        return (int) number(body, field);
    }
}
