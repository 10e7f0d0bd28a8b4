// Stand-in for a network customer display (VFD00023, the second display that the devices page saves at an address,
// "host:port"): such a display can't be had here. It listens on this machine, on a port of its own, and serves the
// REST calls of pos/exporters/seconddisplay/restful as they read the answers: POST /display (four lines, each in
// Base64) keeps the lines it is shown; GET /clear, POST /hide and POST /show are kept as what they are; POST /setup
// keeps the setup that GET /setup gives back. Each answer is {"Code":200,...}, the form cResponse reads.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkDisplayStandIn {
    private final HttpServer server;
    private final List<String> received = new ArrayList<>();
    private String setup = "{}";

    /** Listens on a free port of this machine. */
    public NetworkDisplayStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to save as the display's port. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** What it was shown, in order: each /display as its four lines joined by newlines, other calls as "/clear" .... */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = "{\"Code\":200,\"Status\":\"OK\"}";
        int status = 200;
        try {
            if (path.equals("/display")) {
                StringBuilder shown = new StringBuilder();
                for (int i = 1; i <= 4; i++) {
                    Matcher line = Pattern.compile("\"line" + i + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                    String text = line.find() ? line.group(1).replace("\\/", "/").replace("\\n", "").replace("\\r", "") : "";
                    shown.append(i > 1 ? "\n" : "").append(new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8));
                }
                keep(shown.toString());
            } else if (path.equals("/setup") && exchange.getRequestMethod().equals("POST")) {
                setup = body;
                keep(path);
            } else if (path.equals("/setup")) {
                answer = setup;
            } else if (path.equals("/clear") || path.equals("/hide") || path.equals("/show")) {
                keep(path);
            } else {
                status = 404;
                answer = "{\"Code\":404,\"Status\":\"Not found\"}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"Code\":400,\"Status\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void keep(String what) {
        synchronized (received) {
            received.add(what);
        }
    }
}
