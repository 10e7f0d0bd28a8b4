// Stand-in for the kitchen display system (KDS, first generation: the MON00001 model of the devices page, whose port
// is the KDS server's "host:port"), which can't be had here. It listens on this machine and keeps the production
// orders it is sent, answering the requests of exporters/kds/v1 as their AfterRun parses them:
// - GET  /ticket/{Caja}/{Numticket}: the orders it keeps for that ticket, a JSON array (cRestfulProductionGet);
// - POST /ticket/new: keeps the order of the body, giving it its own IdTicket; a body that is no order with a Caja
//   and a Numticket is refused (cResponse Code 400), an order it already keeps is refused (Code 409), otherwise
//   Code 200 (cRestfulProductionNew);
// - POST /ticket/update/{Caja}/{Numticket}: replaces the order it keeps for that ticket (Code 200), or Code 404
//   when it keeps none (cRestfulProductionModify).
// Any other request gets HTTP 404.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KdsStandIn {
    private final HttpServer server;
    // "Caja/Numticket" -> the order kept for that ticket
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int lastId = 0;

    /** Listens on a free port of this machine. */
    public KdsStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to save as the kitchen display's port. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The orders it keeps, in the order they arrived. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (!post && parts.length == 4 && "ticket".equals(parts[1])) {
            JsonArray found = new JsonArray();
            JsonObject order = orders.get(parts[2] + "/" + parts[3]);
            if (order != null) found.add(order);
            answer(exchange, 200, found.toString());
        } else if (post && "/ticket/new".equals(path)) {
            JsonObject order = parse(body);
            if (order == null || !order.has("Caja") || !order.has("Numticket")) {
                answer(exchange, 200, response(400, "no order"));
                return;
            }
            String key = order.get("Caja").getAsString() + "/" + order.get("Numticket").getAsString();
            if (orders.containsKey(key)) {
                answer(exchange, 200, response(409, "the ticket has an order"));
                return;
            }
            order.addProperty("IdTicket", ++lastId);
            orders.put(key, order);
            answer(exchange, 200, response(200, "created"));
        } else if (post && parts.length == 5 && "ticket".equals(parts[1]) && "update".equals(parts[2])) {
            String key = parts[3] + "/" + parts[4];
            JsonObject order = parse(body);
            if (!orders.containsKey(key) || order == null) {
                answer(exchange, 200, response(404, "no such order"));
                return;
            }
            order.addProperty("IdTicket", orders.get(key).get("IdTicket").getAsInt());
            orders.put(key, order);
            answer(exchange, 200, response(200, "updated"));
        } else {
            answer(exchange, 404, response(404, "not found"));
        }
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String response(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("Status", code == 200 ? "OK" : "ERROR");
        r.addProperty("Message", message);
        r.addProperty("Data", "");
        return r.toString();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
