package com.selvorix.base.components;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.selvorix.base.common.psCommon;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Uploads export files to an SFTP server (the export settings' host, port, user and password).
 * The files go into a folder named after the licence on the server.
 */
public class cSFTPSender {

    private static final int DEFAULT_PORT = 22;
    private static final int TIMEOUT_MS = 15000;

    private final String host;
    private final int port;
    private String userName;
    private String password;
    private Session session;
    private ChannelSftp channel;

    public cSFTPSender(String host, int port) {
        this.host = host;
        // A port of 0 or less means the standard SFTP port 22.
        this.port = port > 0 ? port : DEFAULT_PORT;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Opens the session and the SFTP channel; false when the server cannot be reached or refuses. */
    public boolean Connect() {
        try {
            session = new JSch().getSession(userName, host, port);
            session.setPassword(password);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            // Both connects wait at most TIMEOUT_MS milliseconds.
            session.connect(TIMEOUT_MS);
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            if (psCommon.isExtendedLog()) e.printStackTrace();
            // A failed channel open would leave the session connected; closing both makes a retry
            // start fresh.
            CloseConnection();
            return false;
        }
    }

    /** Puts the files into the folder folderName (created when missing); false on the first failure. */
    public boolean UploadFiles(String folderName, List<File> files) {
        if (channel == null || !channel.isConnected()) return false;
        try {
            try {
                // After this the channel stays in that folder, so a relative folderName on a later
                // call goes one level deeper.
                channel.cd(folderName);
            } catch (SftpException notThere) {
                // mkdir creates one level only; a path with several missing folders fails here and
                // gives false.
                channel.mkdir(folderName);
                channel.cd(folderName);
            }
            if (files != null) {
                for (File file : files) {
                    // Only the file name is kept on the server, in the current folder; a file
                    // already there with that name is written over.
                    if (file != null) channel.put(file.getAbsolutePath(), file.getName());
                }
            }
            return true;
        } catch (SftpException e) {
            if (psCommon.isExtendedLog()) e.printStackTrace();
            return false;
        }
    }

    /** Closes the channel and the session; false when something was left open. */
    public boolean CloseConnection() {
        if (channel != null) channel.disconnect();
        if (session != null) session.disconnect();
        // Worked out before the fields are cleared, since afterwards nothing would be left to
        // check.
        boolean closed = (channel == null || !channel.isConnected()) && (session == null || !session.isConnected());
        channel = null;
        session = null;
        return closed;
    }
}
