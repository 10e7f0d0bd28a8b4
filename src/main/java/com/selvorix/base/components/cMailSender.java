/*
 * Builds and sends one SMTP mail through JavaMail. The constructor fixes the server and
 * credentials, the setters and addAttachment fill in the message, and send assembles a multipart
 * message (the body, then the attachments) and hands it to Transport. Attachments accumulate
 * across calls and are never cleared, so reusing an instance sends them again.
 */
package com.selvorix.base.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with attachments through the SMTP server of the settings.
 */
public class cMailSender {

    private final String server;
    private final String port;
    private final String user;
    private final String password;
    private final String from;
    private final boolean startTls;
    private String[] to = new String[0];
    private String subject = "";
    private String body = "";
    private final ArrayList<MimeBodyPart> attachments = new ArrayList<>();

    public cMailSender(String server, String port, String user, String password, String from, boolean startTls) {
        // The setting selvorix.mail.server (a system property, "host:port") points the mail at another SMTP
        // server, e.g. the one on this machine.
        String configured = System.getProperty("selvorix.mail.server");
        // Only a value that contains a colon takes effect. It is split at the last colon, so
        // "mailhost:2525" gives server mailhost and port 2525, and the server and port arguments
        // are then ignored.
        boolean local = configured != null && configured.contains(":");
        this.server = local ? configured.substring(0, configured.lastIndexOf(':')) : server;
        this.port = local ? configured.substring(configured.lastIndexOf(':') + 1) : port;
        this.user = user;
        this.password = password;
        this.from = from;
        this.startTls = startTls;
    }

    public void setTo(String[] to) {
        this.to = to != null ? to : new String[0];
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Attaches the file name found in folder (which ends in "/"). */
    public void addAttachment(String folder, String fileName) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(folder + fileName)));
        part.setFileName(fileName);
        attachments.add(part);
    }

    /** Sends the mail; html sends the body as HTML. True when the server accepted it. */
    public boolean send(boolean html) throws Exception {
        // With no recipients, nothing is sent and false is returned. setTo turns null into an
        // empty array, so to is never null.
        if (to.length == 0) return false;
        Properties props = new Properties();
        props.put("mail.smtp.host", server);
        props.put("mail.smtp.port", port);
        // Authentication is used only when a user name is set. Without one, the session has no
        // Authenticator and the password is not used.
        boolean auth = user != null && !user.isEmpty();
        props.put("mail.smtp.auth", String.valueOf(auth));
        props.put("mail.smtp.starttls.enable", String.valueOf(startTls));
        // The connect and read timeouts are 15 seconds each, so an unreachable server ends in an
        // exception instead of holding the caller indefinitely.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        Session session = auth
                ? Session.getInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(user, password);
                    }
                })
                : Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        // The sender falls back to the user name when from is null or empty.
        message.setFrom(new InternetAddress(from != null && !from.isEmpty() ? from : user));
        InternetAddress[] recipients = new InternetAddress[to.length];
        // Each address is trimmed before it is parsed. An address that cannot be parsed throws out
        // of send before anything is sent.
        for (int i = 0; i < to.length; i++) recipients[i] = new InternetAddress(to[i].trim());
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());

        Multipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        if (html) text.setContent(body, "text/html; charset=UTF-8");
        else text.setText(body, "UTF-8");
        content.addBodyPart(text);
        for (MimeBodyPart part : attachments) content.addBodyPart(part);
        message.setContent(content);

        // Transport.send throws when delivery fails, so true means the server accepted the
        // message. Any failure reaches the caller as an exception, not as false.
        Transport.send(message);
        return true;
    }
}
