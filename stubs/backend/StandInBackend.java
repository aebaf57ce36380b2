/*
 * Stand-in for the app's backend server (not available here): a small in-memory HTTP server that
 * does the real work for the calls the app's jobs make (core/service/Service.kt), answering in the
 * envelope the app reads ({status, message, data}), identifying the user by the Authorization
 * header. Tests and the start command run it in-process on the port of the base_url setting;
 * main() runs it alone.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBackend {

    /** What a route does with a call: the value returned becomes the reply's data. */
    public interface Handler {
        Object handle(Call call);
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{")) params.put(segment.substring(1, segment.length() - 1), path[i]);
                else if (!segment.equals(path[i])) return null;
            }
            return params;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    public final AccountRoutes accounts;
    public final TeamRoutes teams;
    public final UploadRoutes uploads;
    public final FeedRoutes feed;
    public final NotesAgendaRoutes notesAgenda;
    public final AttendanceRoutes attendance;
    public final PushRoutes push;
    public final ReportRoutes reports;
    public final AnnouncementRoutes announcements;
    public final ApprovalRoutes approvals;
    public final MeetingRoutes meetings;
    public final ProjectRoutes projects;
    public final FileRoutes files;
    public final TaskDetailRoutes taskDetails;
    private final int port;

    private StandInBackend(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        accounts = new AccountRoutes(this);
        teams = new TeamRoutes(this);
        uploads = new UploadRoutes(this);
        feed = new FeedRoutes(this);
        notesAgenda = new NotesAgendaRoutes(this);
        attendance = new AttendanceRoutes(this);
        push = new PushRoutes(this);
        reports = new ReportRoutes(this);
        announcements = new AnnouncementRoutes(this);
        approvals = new ApprovalRoutes(this);
        meetings = new MeetingRoutes(this);
        projects = new ProjectRoutes(this);
        files = new FileRoutes(this);
        taskDetails = new TaskDetailRoutes(this);
    }

    public static StandInBackend start(int port) {
        try {
            StandInBackend backend = new StandInBackend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Can't listen on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Literal segments and {parameters}, e.g. "company/{companyId}/info"; a literal path is matched before patterns. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(pattern.contains("{") ? routes.size() : 0, new Route(method, pattern, handler));
    }

    /** Where this server answers, e.g. "http://127.0.0.1:18086/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The port of an "http://127.0.0.1:PORT/" base URL. */
    public static int portOf(String baseUrl) {
        return URI.create(baseUrl).getPort();
    }

    /** The base_url setting, read from the app's settings file (for running alone). */
    public static String baseUrlSetting() throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"base_url\"[^>]*>([^<]+)<").matcher(settings);
        if (!m.find()) throw new IOException("No base_url in settings.xml");
        return m.group(1).trim();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portOf(baseUrlSetting());
        start(port);
        System.out.println("Stand-in backend listening on 127.0.0.1:" + port);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath().replaceAll("^/+|/+$", "");
            byte[] bytes = readBytes(exchange.getRequestBody());
            if (uploads.serve(exchange, path, bytes)) return;
            String body = new String(bytes, StandardCharsets.UTF_8);
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String method = exchange.getRequestMethod();
            Object data = null;
            boolean found = false;
            for (Route route : routes) {
                Map<String, String> params = route.match(method, path.split("/"));
                if (params == null) continue;
                found = true;
                Call call = new Call(this, method, path, params, query, body,
                        exchange.getRequestHeaders().getFirst("Authorization"));
                data = route.handler.handle(call);
                break;
            }
            if (!found) throw new ApiError(404, "No such call: " + method + " " + path);
            reply.addProperty("status", 200);
            reply.addProperty("message", "success");
            if (data != null) reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (ApiError e) {
            reply.addProperty("status", e.status);
            reply.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("status", 500);
            reply.addProperty("message", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A page of rows as the app reads it: {total, pageNo, pages, rows}. */
    public JsonObject page(List<?> all, int pageNo, int pageSize) {
        int size = Math.max(pageSize, 1);
        int from = Math.min(Math.max(pageNo - 1, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pages", (all.size() + size - 1) / size);
        page.add("rows", gson.toJsonTree(all.subList(from, to)));
        return page;
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
