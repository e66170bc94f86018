// Stands in for the SDK's push server: keeps the apps of a data file (configuration, campaigns, articles) and, in memory per app, devices (registered, push token, tags) and received events; serves images from a folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON over POST as the SDK's PAServerManager sends it (sdk_key, device_id and sdk_version in
 * every body). An unknown sdk key answers 401, an unknown campaign 404, a missing field 400, each
 * with {"error": "..."}. "${server}" in the data file is replaced by this server's base URL.
 * Start from the command line with: port, data file, images folder.
 */
public class StandInServer implements HttpHandler {

    private static class Device {
        boolean registered;
        String pushToken;
        final Map<String, JSONObject> tags = new LinkedHashMap<String, JSONObject>();
    }

    private static class App {
        JSONObject configuration;
        final Map<String, JSONObject> campaigns = new HashMap<String, JSONObject>();
        JSONArray articles;
        final Map<String, Device> devices = new HashMap<String, Device>();
        final List<JSONObject> events = new ArrayList<JSONObject>();
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private final File imagesDir;
    private final Map<String, App> apps = new HashMap<String, App>();
    private final List<String> requests = new ArrayList<String>();

    /**
     * Binds 127.0.0.1:port (0 picks a free port), loads the data file and starts serving.
     */
    public StandInServer(int port, String dataFile, String imagesDir) throws IOException {
        this.imagesDir = new File(imagesDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        String data = new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8);
        try {
            JSONArray appsJson = new JSONObject(data.replace("${server}", baseUrl)).getJSONArray("apps");
            for (int i = 0; i < appsJson.length(); i++) {
                JSONObject appJson = appsJson.getJSONObject(i);
                App app = new App();
                app.configuration = appJson.getJSONObject("configuration");
                JSONArray campaigns = appJson.getJSONArray("campaigns");
                for (int j = 0; j < campaigns.length(); j++) {
                    app.campaigns.put(campaigns.getJSONObject(j).getString("c_id"), campaigns.getJSONObject(j));
                }
                app.articles = appJson.getJSONArray("articles");
                apps.put(appJson.getString("sdk_key"), app);
            }
        } catch (JSONException e) {
            server.stop(0);
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Stand-in server listening on " + standIn.getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- read accessors for tests ----

    public synchronized boolean isRegistered(String sdkKey, String deviceId) {
        Device device = apps.get(sdkKey).devices.get(deviceId);
        return device != null && device.registered;
    }

    /** Null when the device never sent a token. */
    public synchronized String getPushToken(String sdkKey, String deviceId) {
        Device device = apps.get(sdkKey).devices.get(deviceId);
        return device == null ? null : device.pushToken;
    }

    /** The device's tags as {name, type, value}, in the order they were first added. */
    public synchronized List<JSONObject> getTags(String sdkKey, String deviceId) {
        Device device = apps.get(sdkKey).devices.get(deviceId);
        return device == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(device.tags.values());
    }

    /** Every event received for the app (/events), in arrival order. */
    public synchronized List<JSONObject> getEvents(String sdkKey) {
        return new ArrayList<JSONObject>(apps.get(sdkKey).events);
    }

    /** Every request received, as "path body", in arrival order (e.g. to see a /test_notification). */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** Changes one configuration value of the app, e.g. ("enabled", false). */
    public synchronized void setConfiguration(String sdkKey, String name, Object value) {
        try {
            apps.get(sdkKey).configuration.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                File image = new File(imagesDir, new File(path.substring("/images/".length())).getName());
                if (!image.isFile()) {
                    throw new Failure(404, "no image " + image.getName());
                }
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                return;
            }
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            requests.add(path + " " + body);
            send(exchange, 200, "application/json; charset=utf-8", answer(path, body).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Failure e) {
            sendError(exchange, e.status, e.getMessage());
        } catch (JSONException e) {
            // A missing field or a field of the wrong type
            sendError(exchange, 400, e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, JSONObject body) throws Failure, JSONException {
        App app = apps.get(body.getString("sdk_key"));
        if (app == null) {
            throw new Failure(401, "unknown sdk key");
        }
        String deviceId = body.getString("device_id");
        body.getString("sdk_version");
        Device device = app.devices.get(deviceId);
        if (device == null) {
            device = new Device();
            app.devices.put(deviceId, device);
        }

        if (path.equals("/register") || path.equals("/unregister")) {
            device.registered = path.equals("/register");
        } else if (path.equals("/push_token")) {
            device.pushToken = body.getString("push_token");
        } else if (path.equals("/campaign")) {
            JSONObject campaign = new JSONObject(campaign(app, body).toString());
            if (body.has("n_id")) {
                campaign.put("n_id", body.getString("n_id"));
            }
            return campaign;
        } else if (path.equals("/campaign/features")) {
            String campaignId = campaign(app, body).getString("c_id");
            JSONArray articles = new JSONArray();
            for (int i = 0; i < app.articles.length(); i++) {
                JSONArray relations = app.articles.getJSONObject(i).optJSONArray("relations");
                for (int j = 0; relations != null && j < relations.length(); j++) {
                    if (campaignId.equals(relations.getJSONObject(j).optString("c_id"))) {
                        articles.put(app.articles.getJSONObject(i));
                        break;
                    }
                }
            }
            return new JSONObject().put("success", true).put("internal_content", new JSONObject().put("articles", articles));
        } else if (path.equals("/events")) {
            JSONArray events = body.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                app.events.add(events.getJSONObject(i));
            }
        } else if (path.equals("/tags/add")) {
            JSONArray tags = body.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                JSONObject kept = new JSONObject().put("name", tag.getString("name")).put("type", tag.getString("type"))
                        .put("value", tag.get("value"));
                device.tags.put(tag.getString("name"), kept);
            }
            return tags(device);
        } else if (path.equals("/tags/remove")) {
            JSONArray names = body.getJSONArray("tags");
            for (int i = 0; i < names.length(); i++) {
                device.tags.remove(names.getString(i));
            }
            return tags(device);
        } else if (path.equals("/tags")) {
            return tags(device);
        } else if (path.equals("/test_notification")) {
            campaign(app, body);
        } else if (path.equals("/configuration")) {
            return app.configuration;
        } else {
            throw new Failure(404, "unknown path " + path);
        }
        return new JSONObject();
    }

    private static JSONObject campaign(App app, JSONObject body) throws Failure, JSONException {
        String campaignId = body.getString("c_id");
        JSONObject campaign = app.campaigns.get(campaignId);
        if (campaign == null) {
            throw new Failure(404, "unknown campaign " + campaignId);
        }
        return campaign;
    }

    private static JSONObject tags(Device device) throws JSONException {
        return new JSONObject().put("tags", new JSONArray(device.tags.values()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        String json = "{\"error\": " + JSONObject.quote(message) + "}";
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
