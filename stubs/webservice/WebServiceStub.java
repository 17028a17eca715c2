package webservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's web service at ServiceHelper.ENDPOINT, which can't be reached here: serves
 * POST /webservice-app/ on loopback. It holds each device sent (a DeviceModel as JSON) by its
 * device_udid, a new one getting the next id and a known one keeping its id and taking the new
 * body and tokens, and answers with that device's id.
 */
public class WebServiceStub {

    private final HttpServer server;
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    /** Starts on the given port of loopback (0 for any free one). */
    public WebServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webservice-app/", this::handle);
        server.start();
    }

    /** The address to give the app, e.g. as ServiceHelper's endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized JsonObject device(String udid) {
        return devices.get(udid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        byte[] answer = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject device = new JsonParser().parse(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String udid = device.has("device_udid") ? device.get("device_udid").getAsString() : "";
            int id;
            synchronized (this) {
                devices.put(udid, device);
                id = ids.computeIfAbsent(udid, key -> ids.size() + 1);
            }
            status = 200;
            answer = String.valueOf(id).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
