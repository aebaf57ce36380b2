/* Part of the stand-in backend (see StandInBackend). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/** One request: its path parameters, query, JSON body and the signed-in user. */
public class Call {
    public final String method;
    public final String path;
    private final Map<String, String> pathParams;
    private final Map<String, String> query;
    private final String bodyText;
    private final String token;
    private final StandInBackend backend;

    Call(StandInBackend backend, String method, String path, Map<String, String> pathParams,
         Map<String, String> query, String bodyText, String token) {
        this.backend = backend;
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.bodyText = bodyText;
        this.token = token;
    }

    public String path(String name) {
        return pathParams.get(name);
    }

    public long pathLong(String name) {
        return parseLong(path(name), name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    public Long queryLong(String name) {
        String value = query(name);
        return value == null ? null : parseLong(value, name);
    }

    public int queryInt(String name, int defaultValue) {
        String value = query(name);
        return value == null ? defaultValue : (int) parseLong(value, name);
    }

    public JsonElement body() {
        if (bodyText == null || bodyText.trim().isEmpty()) return JsonNull.INSTANCE;
        try {
            return new JsonParser().parse(bodyText);
        } catch (RuntimeException e) {
            throw new ApiError(400, "Malformed JSON");
        }
    }

    public JsonObject bodyObject() {
        JsonElement body = body();
        if (!body.isJsonObject()) throw new ApiError(400, "A JSON object is expected");
        return body.getAsJsonObject();
    }

    public String token() {
        return token;
    }

    /** The signed-in user, or a 401. */
    public JsonObject user() {
        JsonObject user = backend.accounts.userOfToken(token);
        if (user == null) throw new ApiError(401, "Please log in");
        return user;
    }

    public long userId() {
        return user().get("id").getAsLong();
    }

    private static long parseLong(String value, String name) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            throw new ApiError(400, "Bad " + name);
        }
    }
}
