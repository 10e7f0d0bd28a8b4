// Stand-in for the Belgian fiscal data module (FDM: the fiscal box of region Belgium, FiscalBoxBelgium and
// lib/Belgium), which can't be had here. It listens on this machine at the address saved as the fiscal printer's
// port and speaks the box's framing as Transmission and FiscalBoxBelgium use it: a request frame (STX, text, ETX,
// LRC) is answered with an ACK; once the terminal sends its ACK back, the answer frame follows: the request's
// identifier, sequence and retry counter, error codes 0/00/000 (no error), and the body BelgiumRespond parses for
// that identifier: status (S) the box's production number; hash (H) the production number, the terminal's
// production number (VSC), the ticket's date and time and event code, the box's counters of signed tickets of that
// event and of all, and the signature (SHA-1 of the request's text). It keeps every request's text.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelgianFiscalBoxStandIn {
    static final int STX = 2, ETX = 3, ACK = 6;
    /** The box's own production number (11 characters). */
    public static final String PRODUCTION_NUMBER = "SBFDM000001";

    private final ServerSocket server;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> eventCounters = new HashMap<>();
    private int signed;

    /** Listens on a free port of this machine. */
    public BelgianFiscalBoxStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "belgian-fiscal-box-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** The address to save as the fiscal printer's port. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The box switched off: nothing answers at its address any more. */
    public void close() throws IOException {
        server.close();
    }

    /** The text of each request frame received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> session(client), "belgian-fiscal-box-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream frame = null;
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (frame == null) {
                    if (b == STX)                       // the terminal's ACKs between frames are skipped
                        frame = new ByteArrayOutputStream();
                    continue;
                }
                if (b != ETX) {
                    frame.write(b);
                    continue;
                }
                int lrc = in.read();
                String text = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                frame = null;
                if (lrc != (lrc(text) & 0xFF))
                    continue;                           // a damaged frame gets no answer (the terminal times out)
                synchronized (requests) {
                    requests.add(text);
                }
                out.write(ACK);
                out.flush();
                s.setSoTimeout(3000);                   // the terminal's ACK of the box's ACK
                try {
                    int back = in.read();
                    if (back < 0) return;
                } catch (SocketTimeoutException ignored) {
                }
                s.setSoTimeout(0);
                out.write(frame(answer(text)));
                out.flush();
            }
        } catch (Exception ignored) {
        }
    }

    /** The answer to a request's text: its header with no error, and the body of its identifier. */
    String answer(String request) throws Exception {
        // Every request is answered with error codes 0/00/000 whatever its fields, whereas the box
        // itself can report errors in these codes.
        String header = request.substring(0, 4) + "0" + "00" + "000";
        switch (request.charAt(0)) {
            case 'S':
                return header + PRODUCTION_NUMBER;
            case 'H': {
                // the request: H, sequence (2), retry (1), date (8), time (6), social security number (11),
                // terminal production number (14), ticket number (6), event code (2), totals ..., PLU hash (40)
                String date = request.substring(4, 12), time = request.substring(12, 18);
                String vsc = request.substring(29, 43), event = request.substring(49, 51);
                int ofEvent;
                synchronized (eventCounters) {
                    ofEvent = eventCounters.merge(event, 1, Integer::sum);
                    signed++;
                }
                return header + PRODUCTION_NUMBER + vsc + date + time + event + String.format("%9d", ofEvent)
                        + String.format("%9d", signed) + sha1(request);
            }
            default:
                return header;
        }
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** The box's LRC over the text and the ETX: the two's complement of the byte sum (lib/Belgium.computeLrc). */
    static int lrc(String text) {
        int sum = 0;
        for (byte b : text.getBytes(StandardCharsets.UTF_8))
            sum = (sum + b) & 0xFF;
        return ((sum ^ 0xFF) + 1) & 0xFF;
    }

    static byte[] frame(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        out.write(ETX);
        out.write(lrc(text));
        return out.toByteArray();
    }
}
