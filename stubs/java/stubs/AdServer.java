/* Stand-in for the commercial break ad server (kAPIDomain, which can't be reached here): a small
 * HTTP server on 127.0.0.1 answering the calls the SDK makes, from stubs/data/adserver.json. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {
    /** The settings, waterfalls and in-house ad it answers with; a test may change them. */
    public final JSONObject data;
    private final HttpServer server;

    private AdServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 with the shipped data. */
    public static AdServer start() throws Exception {
        return new AdServer(new JSONObject(read("/stubs/adserver.json")));
    }

    /** What the SDK's kAPIDomain stands for: kWaterfall_API_URL is this plus "/waterfalls". */
    public String apiDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    public void stop() {
        server.stop(0);
    }

    static String read(String resource) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject message(String text) {
        return new JSONObject(java.util.Map.of("message", text));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String key = exchange.getRequestHeaders().getFirst("api-key");
            String path = exchange.getRequestURI().getPath();
            if (key == null || key.isEmpty()) {
                send(exchange, 401, message("Missing API key"));
            } else if (path.equals("/v1/waterfalls.json")) {
                String placement = query(exchange, "placement");
                JSONObject waterfall = data.getJSONObject("placements").optJSONObject(String.valueOf(placement));
                if (waterfall == null) {
                    send(exchange, 404, message("Unknown placement " + placement));
                } else {
                    send(exchange, 200, new JSONObject().put("data", new JSONObject().put("waterfall", waterfall)));
                }
            } else if (path.equals("/v1/waterfalls/init.json")) {
                send(exchange, 200, new JSONObject().put("data", new JSONObject().put("init", data.getJSONObject("init"))));
            } else if (path.equals("/v1/waterfalls/ads.json")) {
                send(exchange, 200, new JSONObject().put("data", new JSONObject().put("ad", data.getJSONObject("ad"))));
            } else {
                send(exchange, 404, message("Not found: " + path));
            }
        } catch (Exception e) {
            send(exchange, 500, message(String.valueOf(e)));
        }
    }
}
