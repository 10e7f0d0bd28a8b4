// Stand-in for the SMTP server that the program's mail goes to (cMailSender: the licence's LP_smtp-server, else
// smtp.mailhost.example), which can't be had here. It listens on this machine and points the setting
// selvorix.mail.server ("host:port", read by cMailSender) at itself; it speaks enough SMTP for a client without
// authentication or TLS (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT) and keeps every message it accepts: its
// recipients, its subject and its attachments (file name and content), so a run can read what was sent.
package standins;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MailServerStandIn {
    /** The setting cMailSender reads for the SMTP server's address. */
    public static final String SETTING = "selvorix.mail.server";

    /** A message as the server accepted it. */
    public static final class Mail {
        public final List<String> recipients = new ArrayList<>();
        public String subject;
        /** Attachments by file name, with their content. */
        public final Map<String, byte[]> attachments = new LinkedHashMap<>();
    }

    private static ServerSocket server;
    private static final List<Mail> mails = new ArrayList<>();

    /** Starts the stand-in on a free port of localhost (once) and points the setting at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(MailServerStandIn::serve, "mail-server-stand-in");
            t.setDaemon(true);
            t.start();
        }
        String address = "127.0.0.1:" + server.getLocalPort();
        System.setProperty(SETTING, address);
        return address;
    }

    /** The messages accepted so far. */
    public static List<Mail> mails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    private static void serve() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            // Clients are served one at a time, so a second connection waits until the first one
            // closes, unlike a real SMTP server.
            try (Socket client = s.accept()) {
                session(client);
            } catch (Exception e) {
                if (s.isClosed()) return;
            }
        }
    }

    private static void session(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = client.getOutputStream();
        reply(out, "220 localhost SMTP stand-in");
        List<String> recipients = new ArrayList<>();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
            switch (command) {
                case "HELO":
                case "EHLO":
                    // A real server answers EHLO with a multi-line list of extensions; this single
                    // line offers none, so a client sees no AUTH or STARTTLS.
                    reply(out, "250 localhost");
                    break;
                case "MAIL":
                    recipients.clear();
                    reply(out, "250 OK");
                    break;
                case "RCPT":
                    recipients.add(line.substring(line.indexOf('<') + 1, line.lastIndexOf('>')));
                    reply(out, "250 OK");
                    break;
                case "DATA":
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    for (String l = in.readLine(); l != null && !l.equals("."); l = in.readLine())
                        data.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
                    keep(recipients, data.toString().getBytes(StandardCharsets.ISO_8859_1));
                    reply(out, "250 OK");
                    break;
                case "RSET":
                    recipients.clear();
                    reply(out, "250 OK");
                    break;
                case "NOOP":
                    reply(out, "250 OK");
                    break;
                case "QUIT":
                    reply(out, "221 Bye");
                    return;
                default:
                    reply(out, "502 Command not implemented");
            }
        }
    }

    private static void keep(List<String> recipients, byte[] data) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
        Mail mail = new Mail();
        mail.recipients.addAll(recipients);
        mail.subject = message.getSubject();
        if (message.getContent() instanceof Multipart) {
            Multipart parts = (Multipart) message.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                Part part = parts.getBodyPart(i);
                if (part.getFileName() != null)
                    mail.attachments.put(part.getFileName(), part.getInputStream().readAllBytes());
            }
        }
        synchronized (mails) {
            mails.add(mail);
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
