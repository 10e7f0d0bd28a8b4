// Stand-in for java-android-websocket-client (dev.gustavoavila, not served here): only the members the POS calls.
package dev.gustavoavila.websocketclient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * A WebSocket (RFC 6455) client on a plain socket: opening handshake, text/binary/ping/pong/close frames, an
 * automatic pong to each ping, and automatic reconnection after an I/O error when enabled.
 */
public abstract class WebSocketClient {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OP_CONT = 0x0, OP_TEXT = 0x1, OP_BINARY = 0x2, OP_CLOSE = 0x8, OP_PING = 0x9, OP_PONG = 0xA;

    private final URI uri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int connectTimeout;
    private int readTimeout;
    private boolean automaticReconnection;
    private long waitTimeBeforeReconnection;
    private volatile boolean closed;
    private volatile Socket socket;
    private volatile OutputStream out;
    private Thread worker;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived(int reason, String description);

    public void setConnectTimeout(int millis) {
        this.connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        this.readTimeout = millis;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void enableAutomaticReconnection(long waitTimeBeforeReconnection) {
        this.automaticReconnection = true;
        this.waitTimeBeforeReconnection = waitTimeBeforeReconnection;
    }

    public void disableAutomaticReconnection() {
        this.automaticReconnection = false;
    }

    /** Opens the connection on a thread of its own; events arrive on that thread. */
    public void connect() {
        closed = false;
        worker = new Thread(this::run, "websocket-client");
        worker.start();
    }

    public void send(String message) {
        sendFrame(OP_TEXT, message.getBytes(StandardCharsets.UTF_8));
    }

    public void send(byte[] data) {
        sendFrame(OP_BINARY, data);
    }

    public void sendPing(byte[] data) {
        sendFrame(OP_PING, data == null ? new byte[0] : data);
    }

    /** Sends a close frame (when code > 0), stops reconnecting and closes the socket after timeout ms. */
    public void close(int timeout, int code, String reason) {
        closed = true;
        if (code > 0) {
            byte[] text = reason == null ? new byte[0] : reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[2 + text.length];
            payload[0] = (byte) (code >> 8);
            payload[1] = (byte) code;
            System.arraycopy(text, 0, payload, 2, text.length);
            sendFrame(OP_CLOSE, payload);
        }
        final Socket s = socket;
        if (s == null) {
            return;
        }
        if (timeout <= 0) {
            closeQuietly(s);
        } else {
            new Thread(() -> {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException ignored) {
                }
                closeQuietly(s);
            }).start();
        }
    }

    private void run() {
        while (!closed) {
            try {
                open();
                onOpen();
                readLoop();
                if (closed) {
                    return;
                }
            } catch (Exception e) {
                if (closed) {
                    return;
                }
                onException(e);
                if (!(e instanceof IOException)) {
                    return;
                }
            } finally {
                Socket s = socket;
                if (s != null) {
                    closeQuietly(s);
                }
            }
            if (!automaticReconnection || closed) {
                return;
            }
            try {
                Thread.sleep(waitTimeBeforeReconnection);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void open() throws Exception {
        String scheme = uri.getScheme() == null ? "ws" : uri.getScheme().toLowerCase();
        boolean secure = scheme.equals("wss") || scheme.equals("https");
        int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
        Socket s = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        s.connect(new InetSocketAddress(uri.getHost(), port), connectTimeout);
        s.setSoTimeout(readTimeout);
        socket = s;
        out = s.getOutputStream();

        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = Base64.getEncoder().encodeToString(nonce);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder req = new StringBuilder();
        req.append("GET ").append(path).append(" HTTP/1.1\r\n");
        req.append("Host: ").append(uri.getHost()).append(uri.getPort() != -1 ? ":" + uri.getPort() : "").append("\r\n");
        req.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
        req.append("Sec-WebSocket-Key: ").append(key).append("\r\n");
        req.append("Sec-WebSocket-Version: 13\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            req.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        req.append("\r\n");
        synchronized (this) {
            out.write(req.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        InputStream in = s.getInputStream();
        String status = readLine(in);
        if (status == null || !status.contains(" 101")) {
            throw new IOException("WebSocket handshake refused: " + status);
        }
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
        String accept = null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        if (!expected.equals(accept)) {
            throw new IOException("WebSocket handshake: bad Sec-WebSocket-Accept");
        }
    }

    private void readLoop() throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream fragments = new ByteArrayOutputStream();
        int fragmentOpcode = -1;
        while (!closed) {
            int b0 = in.read();
            if (b0 < 0) {
                throw new IOException("WebSocket connection closed by peer");
            }
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            int b1 = in.readUnsignedByte();
            boolean masked = (b1 & 0x80) != 0;
            long len = b1 & 0x7F;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = new byte[4];
            if (masked) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            if (masked) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            switch (opcode) {
                case OP_PING:
                    sendFrame(OP_PONG, payload);
                    onPingReceived(payload);
                    break;
                case OP_PONG:
                    onPongReceived(payload);
                    break;
                case OP_CLOSE: {
                    int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                    String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                    onCloseReceived(code, reason);
                    closed = true;
                    return;
                }
                case OP_TEXT:
                case OP_BINARY:
                case OP_CONT:
                    if (opcode != OP_CONT) {
                        fragmentOpcode = opcode;
                        fragments.reset();
                    }
                    fragments.write(payload);
                    if (fin) {
                        byte[] data = fragments.toByteArray();
                        fragments.reset();
                        if (fragmentOpcode == OP_TEXT) {
                            onTextReceived(new String(data, StandardCharsets.UTF_8));
                        } else {
                            onBinaryReceived(data);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Writes one masked frame (clients always mask). */
    private void sendFrame(int opcode, byte[] payload) {
        OutputStream o = out;
        if (o == null) {
            onException(new IllegalStateException("WebSocket not connected"));
            return;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        int len = payload.length;
        if (len < 126) {
            frame.write(0x80 | len);
        } else if (len <= 0xFFFF) {
            frame.write(0x80 | 126);
            frame.write(len >> 8);
            frame.write(len);
        } else {
            frame.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) (((long) len) >> (8 * i)));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask, 0, 4);
        for (int i = 0; i < len; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        try {
            synchronized (this) {
                o.write(frame.toByteArray());
                o.flush();
            }
        } catch (IOException e) {
            onException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int n = sb.length();
                return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
