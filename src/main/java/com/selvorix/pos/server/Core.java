package com.selvorix.pos.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.syncro.syTerminal;

/**
 * Android service that hosts the embedded server: the REST routes of ServerService on port 8080
 * and the socket server (SocketsThread) on port 8081, each on a thread of its own. cMain and
 * pMainMenu stop it with stopService and find it among the running services.
 */
public class Core extends Service {
    private static Thread serverThread = null;
    private static Thread socketsThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Common.context = this;
        Common.handler = new Handler(getMainLooper());
        // getIPAddress answers "" when no address is found; the sockets thread expects null then.
        String ip = syTerminal.getIPAddress(true);
        Common.SERVERIP = ip.isEmpty() ? null : ip;
        startForeground(Common.NOTIFICATION_ID, Common.buildNotification(cCommon.getLanguageString("FACTORYPOSSRVSHORT"),
                cCommon.getLanguageString("SERVICIOESPERASOLICITUDES")));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServers();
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
    }

    @Override
    public void onDestroy() {
        ServerService.stopServers();
        stopForeground(true);
        Common.cancelNotification();
        super.onDestroy();
    }
}
