/* Part of the stand-in backend (see StandInBackend). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Rows kept in memory as JSON objects under the field names the app reads, with generated ids. */
public class Table {
    private final Map<Long, JsonObject> rows = new LinkedHashMap<>();
    private long nextId = 1;

    public synchronized JsonObject insert(JsonObject row) {
        long id = nextId++;
        row.addProperty("id", id);
        if (!row.has("createDate")) row.addProperty("createDate", System.currentTimeMillis());
        row.addProperty("updateDate", System.currentTimeMillis());
        rows.put(id, row);
        return row;
    }

    public synchronized JsonObject get(long id) {
        return rows.get(id);
    }

    /** The row, or a 404 the app shows. */
    public synchronized JsonObject require(long id, String what) {
        JsonObject row = rows.get(id);
        if (row == null) throw new ApiError(404, what + " not found");
        return row;
    }

    public synchronized List<JsonObject> find(Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows.values()) if (filter.test(row)) found.add(row);
        return found;
    }

    public synchronized JsonObject first(Predicate<JsonObject> filter) {
        for (JsonObject row : rows.values()) if (filter.test(row)) return row;
        return null;
    }

    public synchronized List<JsonObject> all() {
        return new ArrayList<>(rows.values());
    }

    /** Copies the given fields onto the row (a JSON null removes one). */
    public synchronized JsonObject update(long id, JsonObject changes) {
        JsonObject row = rows.get(id);
        if (row == null) return null;
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (change.getKey().equals("id")) continue;
            if (change.getValue().isJsonNull()) row.remove(change.getKey());
            else row.add(change.getKey(), change.getValue());
        }
        row.addProperty("updateDate", System.currentTimeMillis());
        return row;
    }

    public synchronized boolean delete(long id) {
        return rows.remove(id) != null;
    }
}
