/* Stand-in for the rewards SDK's server (which can't be reached here): a small HTTP server on
 * 127.0.0.1 answering the SDK's API calls (under /v1) and serving its portal pages (under /pages),
 * from stubs/data/rewards.json. Per-device state (SDK status, unclaimed events) is keyed by
 * advertising_id; awarded points are kept per access token and in total. All state is in memory.
 * It also answers the SDK's older API (under /legacy, pages under /legacy/pages) from the same
 * state: there a device is named by appsaholic_id ("aps-" + advertising_id) and numbers and
 * flags are sent as strings. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardsServer {
    /** The init answer, users, events and points it answers with; a test may change them. */
    public final JSONObject data;
    private final HttpServer server;
    private final Map<String, Boolean> status = new HashMap<>();
    private final Map<String, List<String>> unclaimed = new HashMap<>();
    private final Map<String, Integer> awardedTo = new HashMap<>();
    private int awarded;
    private int sequence;

    private RewardsServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 with the shipped data. */
    public static RewardsServer start() throws Exception {
        return new RewardsServer(new JSONObject(AdServer.read("/stubs/rewards.json")));
    }

    /** The base URL of the API: endpoints are this plus e.g. "/init.json". */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    /** The base URL of the older API: endpoints are this plus e.g. "/session.json". */
    public String legacyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/legacy";
    }

    /** The URL of a portal page: login, unclaimed, survey or start. */
    public String pageUrl(String page) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pages/" + page;
    }

    public void stop() {
        server.stop(0);
    }

    /** Query-string and form-body parameters alike, decoded; a missing one reads as "". */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static JSONObject answer(JSONObject value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    private JSONArray waterfall(String kind) throws JSONException {
        return data.getJSONObject("init").getJSONObject("waterfalls").getJSONArray(kind);
    }

    private List<String> unclaimed(String device) {
        return unclaimed.computeIfAbsent(device, d -> new ArrayList<>());
    }

    private void award(String token, int points) {
        awarded += points;
        if (!token.isEmpty()) {
            awardedTo.merge(token, points, Integer::sum);
        }
    }

    private JSONObject user(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (!value.isEmpty() && value.equals(users.getJSONObject(i).optString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange);
            String key = exchange.getRequestHeaders().getFirst("api-key");
            if (path.startsWith("/pages/") || path.startsWith("/legacy/pages/")) {
                page(exchange, path.replaceFirst("^/pages/", "").replaceFirst("^/legacy/pages/", "legacy/"), p);
            } else if ((key == null || key.isEmpty()) && p.getOrDefault("api_key", "").isEmpty()) {
                AdServer.send(exchange, 401, AdServer.message("Missing API key"));
            } else if (path.startsWith("/legacy/")) {
                legacy(exchange, path, p);
            } else {
                api(exchange, path, p);
            }
        } catch (Exception e) {
            AdServer.send(exchange, 500, AdServer.message(String.valueOf(e)));
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
        String device = p.getOrDefault("advertising_id", "");
        String token = p.getOrDefault("access_token", "");
        String id = p.getOrDefault("event_id", "");
        JSONObject event = data.getJSONObject("events").optJSONObject(id);
        boolean enabled = status.getOrDefault(device, data.getJSONObject("init").getBoolean("sdk_enabled"));
        JSONObject result = null;
        if (path.equals("/v1/init.json")) {
            result = data.getJSONObject("init");
        } else if (path.equals("/v1/user.json")) {
            JSONObject user = user("token", token);
            if (user == null) {
                AdServer.send(exchange, 401, AdServer.message("Invalid access token"));
                return;
            }
            result = new JSONObject(user.toString());
            result.remove("token");
            result.put("available_points", user.getInt("available_points") + awardedTo.getOrDefault(token, 0));
        } else if (path.equals("/v1/countries.json")) {
            result = new JSONObject().put("countries", data.getJSONArray("countries"));
        } else if (path.equals("/v1/publisher.json")) {
            result = new JSONObject().put("points", data.getInt("publisher_points") - awarded);
        } else if (path.equals("/v1/status/toggle.json")) {
            status.put(device, !enabled);
            result = new JSONObject().put("status", !enabled);
        } else if (path.equals("/v1/status.json")) {
            result = new JSONObject().put("status", enabled);
        } else if (path.equals("/v1/unclaimed.json")) {
            result = new JSONObject().put("unclaimed_events", unclaimed(device).size());
        } else if (path.equals("/v1/events/claim.json")) {
            if (event == null || !unclaimed(device).remove(id)) {
                AdServer.send(exchange, 404, AdServer.message("Nothing to claim for " + id));
                return;
            }
            result = new JSONObject().put("id", id).put("points", event.getInt("points"))
                    .put("ad_supported", event.getBoolean("ad_supported")).put("waterfall", waterfall("video"));
        } else if (path.equals("/v1/ads/end.json") && id.isEmpty()) {
            award(token, data.getInt("video_points"));
            result = new JSONObject().put("event_id", id).put("ad_source", p.getOrDefault("ad_source", ""))
                    .put("points", data.getInt("video_points"));
        } else if (path.matches("/v1/(events/(track|end)|ads/end)\\.json") && event == null) {
            AdServer.send(exchange, 404, AdServer.message("Unknown event " + id));
            return;
        } else if (path.equals("/v1/events/track.json")) {
            unclaimed(device).add(id);
            result = new JSONObject().put("id", id).put("points", event.getInt("points"))
                    .put("text", event.getString("text")).put("stub", event.getString("text"))
                    .put("ad_supported", event.getBoolean("ad_supported"))
                    .put("waterfalls", new JSONObject().put("video", waterfall("video")).put("survey", waterfall("survey")));
        } else if (path.equals("/v1/events/end.json")) {
            award(token, event.getInt("points"));
            result = new JSONObject().put("id", id).put("points", event.getInt("points"));
        } else if (path.equals("/v1/ads/end.json")) {
            award(token, event.getInt("points"));
            result = new JSONObject().put("event_id", id).put("ad_source", p.getOrDefault("ad_source", ""))
                    .put("points", event.getInt("points"));
        }
        if (result == null) {
            AdServer.send(exchange, 404, AdServer.message("Not found: " + path));
        } else {
            AdServer.send(exchange, 200, answer(result));
        }
    }

    /** The device an older-API call names: appsaholic_id is "aps-" + advertising_id. */
    private static String device(Map<String, String> p) {
        String aps = p.getOrDefault("appsaholic_id", "");
        return aps.isEmpty() ? p.getOrDefault("advertising_id", "") : aps.replaceFirst("^aps-", "");
    }

    private static JSONObject earned(int points) throws JSONException {
        return new JSONObject().put("text", "You earned " + points + " points!");
    }

    /** The older API: the same state as /v1, with numbers and flags sent as strings. */
    private void legacy(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
        String device = device(p);
        String token = p.getOrDefault("access_token", "");
        String id = p.getOrDefault("event_id", "");
        String type = p.getOrDefault("type", "");
        JSONObject event = data.getJSONObject("events").optJSONObject(id);
        JSONObject waterfalls = data.getJSONObject("legacy_waterfalls");
        boolean enabled = status.getOrDefault(device, data.getJSONObject("init").getBoolean("sdk_enabled"));
        JSONObject result = null;
        if (path.equals("/legacy/session.json")) {
            JSONObject found = user("token", token);
            JSONObject user = new JSONObject().put("id", "").put("name", "").put("available_points", "").put("pending_points", "");
            if (found != null) {
                user.put("id", found.getString("id"))
                        .put("name", found.getString("first_name") + " " + found.getString("last_name"))
                        .put("available_points", String.valueOf(found.getInt("available_points") + awardedTo.getOrDefault(token, 0)))
                        .put("pending_points", String.valueOf(found.getInt("pending_points")));
            }
            result = new JSONObject().put("appsaholic_id", "aps-" + device).put("status", String.valueOf(enabled))
                    .put("user", user).put("unclaimed_events", String.valueOf(unclaimed(device).size()))
                    .put("countries", data.getJSONArray("countries"));
        } else if (path.equals("/legacy/status/toggle.json")) {
            status.put(device, !enabled);
            result = new JSONObject().put("status", String.valueOf(!enabled));
        } else if (path.equals("/legacy/unclaimed.json")) {
            result = new JSONObject().put("unclaimed_events", String.valueOf(unclaimed(device).size()));
        } else if (path.equals("/legacy/placements/ads/end.json")) {
            award(token, data.getInt("video_points"));
            result = new JSONObject().put("points", String.valueOf(data.getInt("video_points")))
                    .put("placement_id", p.getOrDefault("placement_id", "")).put("notification", earned(data.getInt("video_points")));
        } else if (path.equals("/legacy/surveys/start.json")) {
            result = new JSONObject().put("sub_id", "survey-" + (++sequence));
        } else if (path.equals("/legacy/placements/waterfall.json")) {
            if (!type.matches("notification|video|display|survey")) {
                AdServer.send(exchange, 404, AdServer.message("Unknown waterfall type " + type));
                return;
            }
            result = new JSONObject().put("waterfall", waterfalls.getJSONArray(type));
        } else if (path.matches("/legacy/(events|ads/end)\\.json") && event == null) {
            AdServer.send(exchange, 404, AdServer.message("Unknown event " + id));
            return;
        } else if (path.equals("/legacy/events.json")) {
            boolean others = !unclaimed(device).isEmpty();
            unclaimed(device).add(id);
            result = new JSONObject().put("points", String.valueOf(event.getInt("points"))).put("text", event.getString("text"))
                    .put("extra", event.getInt("points") + " points").put("unclaimed", others)
                    .put("waterfall", waterfalls.getJSONArray("event"));
        } else if (path.equals("/legacy/ads/end.json")) {
            unclaimed(device).remove(id);
            award(token, event.getInt("points"));
            result = new JSONObject().put("points", String.valueOf(event.getInt("points"))).put("notification", earned(event.getInt("points")));
        }
        if (result == null) {
            AdServer.send(exchange, 404, AdServer.message("Not found: " + path));
        } else {
            AdServer.send(exchange, 200, answer(result));
        }
    }

    /** The portal pages: tiny HTML whose perksdk: links the SDK's WebView client intercepts. */
    private void page(HttpExchange exchange, String name, Map<String, String> p) throws Exception {
        StringBuilder links = new StringBuilder();
        int status = 200;
        if (name.equals("start") || name.equals("unclaimed")) {
            links.append("<p><a href=\"perksdk:watch\">Watch a video</a></p>");
            for (String id : unclaimed(p.getOrDefault("advertising_id", ""))) {
                links.append("<p><a href=\"perksdk:claim?event_id=").append(id).append("\">Claim ").append(id).append("</a></p>");
            }
        } else if (name.equals("legacy/claim")) {
            for (String id : unclaimed(device(p))) {
                links.append("<p><a href=\"perksdk:claim?event_id=").append(id).append("\">Claim ").append(id).append("</a></p>");
            }
        } else if (name.equals("legacy/tapsense")) {
            links.append("<p><a href=\"perksdk:offerdone\">Finish the offer</a></p>");
        } else if (name.equals("survey")) {
            links.append("<p><a href=\"perksdk:surveydone\">Finish the survey</a></p>");
        } else if (name.equals("login/submit") && user("email", p.getOrDefault("email", "")) != null) {
            JSONObject user = user("email", p.get("email"));
            exchange.getResponseHeaders().add("Set-Cookie", "token=" + user.getString("token") + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "id=" + user.getString("id") + "; Path=/");
            links.append("<meta http-equiv=\"refresh\" content=\"0;url=perksdk:loggedin\">")
                    .append("<p><a href=\"perksdk:loggedin\">Continue</a></p>");
        } else if (name.equals("login") || name.equals("login/submit")) {
            links.append(name.equals("login") ? "" : "<p>Unknown email</p>")
                    .append("<form method=\"get\" action=\"/pages/login/submit\"><input name=\"email\" type=\"email\">")
                    .append("<button type=\"submit\">Log in</button></form>");
        } else {
            status = 404;
        }
        byte[] bytes = String.format("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1>%s"
                + "<p><a href=\"perksdk:close\">Close</a></p></body></html>", name, name, links).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
