package com.selvorix.pos.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.commons.syncro.syTerminal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android service that hosts the embedded server: the REST routes of ServerService on port 8080
 * and the socket server (SocketsThread) on port 8081, each on a thread of its own, and, while it
 * runs, the announcement that the server search of the client terminals (aAndroidServer) listens
 * for. cMain and pMainMenu stop it with stopService and find it among the running services.
 */
public class Core extends Service {
    /** Port and text of the announcement that aAndroidServer.ServerBroadcastTask waits for. */
    public static final int ANNOUNCE_PORT = 55128;
    /**
     * Sent as UTF-8 bytes; the listener must compare against the same text and port.
     */
    public static final String ANNOUNCE_TEXT = "SelvoRix/Server";
    /**
     * The setting (a system property) that points the announcement at one address, e.g. this
     * machine's loopback; without it the announcement goes to the broadcast address of each
     * network the terminal is on.
     */
    public static final String ANNOUNCE_SETTING = "selvorix.server.announce";
    /**
     * Pause between two rounds of sends; each round goes to every current target.
     */
    private static final long ANNOUNCE_EVERY_MS = 1000;

    /**
     * Static, so a second start of the service in the same process finds the threads still alive
     * and does not start them twice.
     */
    private static Thread serverThread = null;
    private static Thread socketsThread = null;
    private static Thread announceThread = null;
    private static DatagramSocket announceSocket = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before startForeground, because buildNotification reads Common.context.
        Common.context = this;
        Common.handler = new Handler(getMainLooper());
        // getIPAddress answers "" when no address is found; the sockets thread expects null then.
        String ip = syTerminal.getIPAddress(true);
        Common.SERVERIP = ip.isEmpty() ? null : ip;
        // The server notes each change of its data (ts_Trackers) for its client terminals' syncs; a new table starts
        // with the full sync marker, so a new client's first sync downloads everything.
        Trackers.Companion.enableTracking(true);
        Trackers.Companion.createFirstTracker();
        // The same NOTIFICATION_ID lets Common.updateNotification replace this text and
        // cancelNotification remove it.
        startForeground(Common.NOTIFICATION_ID, Common.buildNotification(cCommon.getLanguageString("FACTORYPOSSRVSHORT"),
                cCommon.getLanguageString("SERVICIOESPERASOLICITUDES")));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServers();
        // START_STICKY makes the system recreate the service after killing it, and this call then
        // runs startServers again.
        return START_STICKY;
    }

    /**
     * Both servers block their thread while they serve; a thread still alive from an earlier start
     * in this process keeps its port, so it is not started again.
     */
    private static synchronized void startServers() {
        if (serverThread == null || !serverThread.isAlive()) {
            serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new ServerService().startService();
                    } catch (Exception e) {
                        Common.showStatus("Error");
                        e.printStackTrace();
                    }
                }
            }, "ServerService");
            serverThread.start();
        }
        if (socketsThread == null || !socketsThread.isAlive()) {
            socketsThread = new Thread(new SocketsThread(), "SocketsThread");
            socketsThread.start();
        }
        if (announceThread == null || !announceThread.isAlive()) {
            try {
                // The socket is held in a final local as well as the field, so the thread keeps
                // sending on it even after stopAnnouncing resets the field.
                final DatagramSocket socket = new DatagramSocket();
                socket.setBroadcast(true);
                announceSocket = socket;
                announceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        announce(socket);
                    }
                }, "ServerAnnounce");
                announceThread.start();
            } catch (IOException e) {
                // With no socket, no announcement thread exists; the next startServers tries
                // again.
                Log.e(Common.TAG, "Couldn't open the announcement socket", e);
            }
        }
    }

    /** Until the socket is closed, tells the terminals around, every second, that a server is here. */
    private static void announce(DatagramSocket socket) {
        byte[] text = ANNOUNCE_TEXT.getBytes(StandardCharsets.UTF_8);
        // Closing the socket ends the loop at the next check; an interrupt during the sleep ends
        // it at once.
        while (!socket.isClosed()) {
            // Targets are listed again each round, so networks that come or go are followed within
            // a second.
            for (InetAddress target : announceTargets()) {
                try {
                    socket.send(new DatagramPacket(text, text.length, target, ANNOUNCE_PORT));
                } catch (IOException e) {
                    // a network that is gone or a closed socket: the loop's check ends it
                }
            }
            try {
                Thread.sleep(ANNOUNCE_EVERY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static List<InetAddress> announceTargets() {
        List<InetAddress> targets = new ArrayList<>();
        try {
            String configured = System.getProperty(ANNOUNCE_SETTING);
            // An empty property counts as unset, and the announcement falls back to the broadcast
            // addresses.
            if (configured != null && !configured.isEmpty()) {
                targets.add(InetAddress.getByName(configured));
                return targets;
            }
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // IPv6 addresses have no broadcast address and are left out by the null check
                // below, so only IPv4 networks are announced on.
                if (!network.isUp() || network.isLoopback()) continue;
                for (InterfaceAddress address : network.getInterfaceAddresses())
                    if (address.getBroadcast() != null) targets.add(address.getBroadcast());
            }
        } catch (IOException e) {
            // The targets found before the failure are still returned; an empty list means that
            // round sends nothing.
            Log.e(Common.TAG, "Couldn't list the networks to announce the server on", e);
        }
        return targets;
    }

    @Override
    public void onDestroy() {
        // The threads stay in their static fields; startServers checks isAlive before it reuses
        // them, so a later start replaces the dead ones.
        ServerService.stopServers();
        stopAnnouncing();
        stopForeground(true);
        Common.cancelNotification();
        super.onDestroy();
    }

    private static synchronized void stopAnnouncing() {
        // Closing first makes a send in progress fail and the loop's check false; the interrupt
        // then cuts the sleep short.
        if (announceSocket != null) announceSocket.close();
        if (announceThread != null) announceThread.interrupt();
        announceSocket = null;
        announceThread = null;
    }
}
