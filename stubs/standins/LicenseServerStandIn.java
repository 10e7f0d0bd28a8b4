// Stand-in for the licence server (cServers.getLicensesServer(): license/prefetchLicense,
// license/fetchLicense, license/prefetchLicenseAct, license/fetchLicenseAct,
// manufacturer/getBoardLicense, manufacturer/setBoardLicense ...), which cannot be had here.
// It runs on this machine and refuses every request: each answer is the server's "no licence"
// reply (respondCode 504), so no key, activation or board licence is ever granted.
package standins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class LicenseServerStandIn {
    /** The setting cServers reads for the licence server's address. */
    public static final String SETTING = "selvorix.licenses.server";
    public static final String REFUSAL_CODE = "504";

    private static ServerSocket server;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the stand-in on a free port of localhost (once) and points the setting at it.
     * Returns the base address.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(LicenseServerStandIn::serve, "licence-server-stand-in");
            t.setDaemon(true);
            t.start();
        }
        String url = "http://localhost:" + server.getLocalPort() + "/cloud/public/rest/";
        System.setProperty(SETTING, url);
        return url;
    }

    public static synchronized void stop() throws IOException {
        if (server != null) server.close();
        server = null;
        System.clearProperty(SETTING);
    }

    /** Paths requested so far (for a run to read). */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void serve() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try (Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                if (requestLine == null) continue;
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed: every request gets the same refusal
                }
                String[] parts = requestLine.split(" ");
                requests.add(parts.length > 1 ? parts[1] : requestLine);
                String inner = "{\"respondCode\":\"" + REFUSAL_CODE + "\"}";
                String body = "{\"data\":\"" + Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8)) + "\"}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                if (s.isClosed()) return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }
}
