/* Part of the stand-in backend (see StandInBackend): accounts, sessions, SMS codes, app versions. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountRoutes {

    public final Table users = new Table();
    public final Table versions = new Table();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    /** The last code sent, per "areaCode mobile type". */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastCodeOfMobile = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final StandInBackend backend;

    AccountRoutes(StandInBackend backend) {
        this.backend = backend;
        // The release the app was built as; publishVersion adds newer ones.
        publishVersion("2.3.7", (String) null, "", 1);

        backend.route("GET", "smsCodes", call -> {
            String mobile = required(call.query("mobile"), "mobile");
            String areaCode = call.query("areaCode") == null ? "86" : call.query("areaCode");
            int type = call.queryInt("type", 0);
            JsonObject user = userOfMobile(areaCode, mobile);
            if (type == 1 && user != null) throw new ApiError(409, "This mobile number is already registered");
            if (type == 2 && user == null) throw new ApiError(404, "This mobile number is not registered");
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (smsCodes) {
                smsCodes.put(areaCode + " " + mobile + " " + type, code);
                lastCodeOfMobile.put(mobile, code);
            }
            return null;
        });
        // Stand-in only: the last code sent to a number, as the phone would show it.
        backend.route("GET", "standin/smsCodes", call -> lastSmsCode(required(call.query("mobile"), "mobile")));

        backend.route("POST", "users", call -> {
            JsonObject body = call.bodyObject();
            String mobile = required(string(body, "mobile"), "mobile");
            String areaCode = areaCode(body);
            checkCode(areaCode, mobile, 1, string(body, "smsCode"));
            if (userOfMobile(areaCode, mobile) != null) throw new ApiError(409, "This mobile number is already registered");
            String password = required(string(body, "password"), "password");
            if (password.length() < 6) throw new ApiError(400, "The password needs at least 6 characters");
            JsonObject user = new JsonObject();
            user.addProperty("mobile", mobile);
            user.addProperty("account", mobile);
            user.addProperty("areaCode", areaCode);
            user.addProperty("name", string(body, "name") == null ? mobile : string(body, "name"));
            user.addProperty("password", password);
            users.insert(user);
            return null;
        });

        backend.route("POST", "tokens", call -> {
            JsonObject body = call.bodyObject();
            JsonObject user = userOfMobile(areaCode(body), required(string(body, "account"), "account"));
            if (user == null || !user.get("password").getAsString().equals(string(body, "password"))) {
                throw new ApiError(400, "Wrong mobile number or password");
            }
            if (string(body, "pushToken") != null) user.addProperty("pushToken", string(body, "pushToken"));
            return login(user);
        });

        backend.route("PUT", "tokens", call -> {
            JsonElement body = call.body();
            String refreshToken = body.isJsonPrimitive() ? body.getAsString() : null;
            Long userId;
            synchronized (tokens) {
                userId = refreshToken == null ? null : refreshTokens.get(refreshToken);
            }
            if (userId == null) throw new ApiError(401, "The login has expired");
            // A new token; the refresh token stays the one the app keeps.
            return session(users.get(userId), refreshToken);
        });

        backend.route("DELETE", "tokens", call -> {
            synchronized (tokens) {
                tokens.remove(call.token());
            }
            return null;
        });

        backend.route("GET", "users", call -> publicUser(call.user()));

        backend.route("PUT", "users", call -> {
            JsonObject changes = new JsonObject();
            for (Map.Entry<String, JsonElement> field : call.bodyObject().entrySet()) {
                switch (field.getKey()) {
                    case "avatar": case "name": case "sex": case "birthdate": case "description":
                    case "province": case "city": case "area": case "address":
                        if (!field.getValue().isJsonNull()) changes.add(field.getKey(), field.getValue());
                }
            }
            return publicUser(users.update(call.userId(), changes));
        });

        backend.route("PUT", "users/password/forget", call -> {
            JsonObject body = call.bodyObject();
            String mobile = required(string(body, "mobile"), "mobile");
            String areaCode = areaCode(body);
            checkCode(areaCode, mobile, 2, string(body, "smsCode"));
            JsonObject user = userOfMobile(areaCode, mobile);
            if (user == null) throw new ApiError(404, "This mobile number is not registered");
            String password = required(string(body, "password"), "password");
            if (password.length() < 6) throw new ApiError(400, "The password needs at least 6 characters");
            user.addProperty("password", password);
            return null;
        });

        backend.route("GET", "versionNo/getVersionNo", call -> {
            JsonObject latest = null;
            for (JsonObject version : versions.all()) latest = version;
            return latest;
        });
    }

    /** Publishes a release: online 1 offers the update, 2 forces it. */
    public JsonObject publishVersion(String versionNo, String versionUrl, String updateMsg, int online) {
        JsonObject version = new JsonObject();
        version.addProperty("versionNo", versionNo);
        version.addProperty("versionName", versionNo);
        version.addProperty("versionUrl", versionUrl);
        version.addProperty("updateMsg", updateMsg);
        version.addProperty("online", online);
        version.addProperty("type", 1);
        version.addProperty("status", true);
        return versions.insert(version);
    }

    /** Publishes a release whose package the stand-in's storage serves. */
    public JsonObject publishVersion(String versionNo, byte[] apk, String updateMsg, int online) {
        String key = "apk/" + versionNo + ".apk";
        synchronized (backend.uploads.files) {
            backend.uploads.files.put(key, new UploadRoutes.StoredFile(apk, "application/vnd.android.package-archive"));
        }
        JsonObject version = publishVersion(versionNo, backend.baseUrl() + "files/" + key, updateMsg, online);
        version.addProperty("size", apk.length);
        return version;
    }

    public String lastSmsCode(String mobile) {
        synchronized (smsCodes) {
            return lastCodeOfMobile.get(mobile);
        }
    }

    /** The user a token was issued to, or null. */
    public JsonObject userOfToken(String token) {
        Long id;
        synchronized (tokens) {
            id = token == null ? null : tokens.get(token);
        }
        return id == null ? null : users.get(id);
    }

    public JsonObject userOfMobile(String areaCode, String mobile) {
        return users.first(u -> u.get("mobile").getAsString().equals(mobile)
                && (areaCode == null || u.get("areaCode").getAsString().equals(areaCode)));
    }

    /** A user as others may see it: without the password. */
    public JsonObject publicUser(JsonObject user) {
        if (user == null) return null;
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        // manager: whether the user manages the team they are in now.
        JsonObject m = copy.has("currentCompany")
                ? backend.teams.membership(copy.get("currentCompany").getAsLong(), copy.get("id").getAsLong()) : null;
        copy.addProperty("manager", m == null ? 0 : m.get("manager").getAsInt());
        return copy;
    }

    /** A new session for the user: token, refresh token, the user. */
    public JsonObject login(JsonObject user) {
        return session(user, UUID.randomUUID().toString());
    }

    private JsonObject session(JsonObject user, String refreshToken) {
        String token = UUID.randomUUID().toString();
        long id = user.get("id").getAsLong();
        synchronized (tokens) {
            tokens.put(token, id);
            refreshTokens.put(refreshToken, id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("refreshToken", refreshToken);
        data.addProperty("userId", id);
        data.add("user", publicUser(user));
        return data;
    }

    private void checkCode(String areaCode, String mobile, int type, String code) {
        String key = areaCode + " " + mobile + " " + type;
        synchronized (smsCodes) {
            if (code == null || !code.equals(smsCodes.get(key))) throw new ApiError(400, "Wrong verification code");
            smsCodes.remove(key);
        }
    }

    private static String areaCode(JsonObject body) {
        String areaCode = string(body, "areaCode");
        return areaCode == null ? "86" : areaCode.replace("+", "");
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String required(String value, String name) {
        if (value == null || value.trim().isEmpty()) throw new ApiError(400, "Missing " + name);
        return value;
    }
}
