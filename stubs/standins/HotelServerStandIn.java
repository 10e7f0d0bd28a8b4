// Stand-in for the GHotel hotel system that the GHotel interface (aGHotel's CAJA/IFC_GHOTEL_IP and IFC_GHOTEL_PORT)
// charges room payments to: it can't be had here. It listens on this machine, on a port of its own, and speaks the
// line exchange that exporters/ghotel/cSocketComm writes and its callback adapters parse (every line ends in CRLF):
// on each connection a greeting whose last ten characters are digits (the challenge); "CONNECTA code", answered "OK"
// when the code holds the sum of the challenge's first two digits (mod 10) at the place its third digit names, else
// an ERROR line; "HABITACIO n", answered "OCUPADA " and the four fields a run gave that room, joined by '|', or an
// ERROR line for a room it doesn't know; "TIQUETD" and the ticket's fields joined by '|' (the room is the eighth),
// kept and answered "OK" for a known room, else an ERROR line. Rooms come from the run; charges are kept for it.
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class HotelServerStandIn {
    private final ServerSocket server;
    private final Map<String, String[]> rooms = new ConcurrentHashMap<>();
    private final List<String[]> charges = new ArrayList<>();
    private final Random random = new Random();

    /** Listens on a free port of this machine. */
    public HotelServerStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "hotel-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** An occupied room and the four fields its query answers. */
    public void room(String number, String... fields) {
        rooms.put(number, fields);
    }

    /** The charges kept so far: each TIQUETD line's fields, in order. */
    public List<String[]> charges() {
        synchronized (charges) {
            return new ArrayList<>(charges);
        }
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> talk(client), "hotel-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket client) {
        try (Socket s = client; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1))) {
            OutputStream out = s.getOutputStream();
            StringBuilder challenge = new StringBuilder();
            for (int i = 0; i < 10; i++)
                challenge.append(random.nextInt(10));
            send(out, "GHOTEL stand-in 1.0 " + challenge);
            boolean connected = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String value = space < 0 ? "" : line.substring(space + 1);
                if (command.equals("CONNECTA")) {
                    connected = answers(challenge.toString(), value);
                    send(out, connected ? "OK" : "ERROR codigo de conexion incorrecto");
                } else if (!connected) {
                    send(out, "ERROR no conectado");
                } else if (command.equals("HABITACIO")) {
                    String[] room = rooms.get(value.trim());
                    send(out, room == null ? "ERROR habitacion " + value.trim() + " no existe" : "OCUPADA " + String.join("|", room));
                } else if (command.equals("TIQUETD")) {
                    String[] fields = value.split("\\|", -1);
                    if (fields.length < 9 || !rooms.containsKey(fields[7])) {
                        send(out, "ERROR habitacion no existe");
                    } else {
                        synchronized (charges) {
                            charges.add(fields);
                        }
                        send(out, "OK");
                    }
                } else {
                    send(out, "ERROR comando desconocido");
                }
            }
        } catch (IOException ignored) {
        }
    }

    // The code's digit at the place the challenge's third digit names is the sum of its first two, mod 10
    private static boolean answers(String challenge, String code) {
        int place = challenge.charAt(2) - '0';
        int sum = (challenge.charAt(0) - '0' + challenge.charAt(1) - '0') % 10;
        return code.length() == 10 && code.charAt(place) - '0' == sum;
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
