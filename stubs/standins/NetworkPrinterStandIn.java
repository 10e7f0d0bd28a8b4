// Stand-in for a network (LAN) receipt or kitchen printer, such as the PRT90001 models that the devices page saves
// at an address ("host:port", 9100 by default): such a printer can't be had here. It listens
// on this machine, on a port of its own, and keeps every byte that it is sent (fpPrintQueueManager's network
// workers and fpBaseDevice's socket write raw ESC/POS data and keep the connection open between jobs), so a run
// can read what was printed. It answers nothing: the printers' data flows one way.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetworkPrinterStandIn {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Listens on a free port of this machine. */
    public NetworkPrinterStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "network-printer-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** The address to save as the printer's port. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** All the bytes received so far, in order. */
    public byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** What was received, one char a byte. */
    public String text() {
        return new String(bytes(), StandardCharsets.ISO_8859_1);
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> read(client), "network-printer-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket client) {
        byte[] buffer = new byte[4096];
        try (Socket s = client; InputStream in = s.getInputStream()) {
            // Nothing is written back, so an ESC/POS status request such as DLE EOT gets no reply
            // here, unlike a real printer.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
        } catch (IOException ignored) {
        }
    }
}
