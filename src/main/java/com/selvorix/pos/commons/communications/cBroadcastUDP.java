/*
 * Finds or configures a device on the local network over UDP broadcast. Each call to search or
 * config first reopens a socket bound to the configured port, with broadcast enabled and a
 * 5-second receive timeout. It then hands the payload to SendAsync, which broadcasts it to that
 * same port. In search mode ReceiveAsync waits on the same socket for a reply and reports onFound
 * or onNotFound. In config mode only the send result is reported, as onConfigured or onNotFound.
 * The outer fields socket, port, command, configuring and listener are shared state that both
 * inner tasks read.
 */
package com.selvorix.pos.commons.communications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class cBroadcastUDP {
    /**
     * OpenSocket applies this as the receive timeout. It bounds how long a search waits, since
     * ReceiveAsync leaves its loop only on a matching reply or on an exception such as this
     * timeout.
     */
    public static final int SOCKET_TIMEOUT_MS = 5000;
    public static final String TAG = "BroadcastUPD";
    public Context context;
    /**
     * OpenSocket creates it and both inner tasks use it. It is null until the first search or
     * config, and again after CloseSocket.
     */
    public DatagramSocket socket;
    /**
     * search sets it, and ReceiveAsync sizes its receive buffer from its length, so it must be
     * non-null before a receive task runs.
     */
    public byte[] command;
    public int port;
    public OnFoundListener listener;
    /**
     * Decides which task notifies the listener: true makes SendAsync report the outcome, while
     * false leaves the report to ReceiveAsync.
     */
    public boolean configuring = false;

    public enum ActionEnum {
        Search,
        Config
    }

    public ActionEnum action;
    /**
     * Releases the socket and sets the field to null, so a second call does nothing.
     */
    public void CloseSocket() {
        if (this.socket != null) {
            this.socket.disconnect();
            this.socket.close();
            this.socket = null;
        }
    }

    public void OpenSocket() {
        // Closing the old socket first frees the port, so the new socket can bind to the same port
        // when search or config is called again.
        CloseSocket();
        try {
            this.socket = new DatagramSocket(this.port);
            // Broadcast has to be enabled on the socket before it sends to a broadcast address.
            this.socket.setBroadcast(true);
            this.socket.setSoTimeout(SOCKET_TIMEOUT_MS);
        } catch (IOException e) {
            e.toString();
        }
    }

    public static void logDebug(String message) {
        // Intentionally empty.
    }

    public static void logWarning(String message) {
        // Intentionally empty.
    }

    public interface OnFoundListener {
        void onConfigured();
        void onFound(byte[] data);
        void onNotFound();
    }

    public cBroadcastUDP(Context context, int port)    {
        this.context = context;
        this.port    = port;
    }
    public cBroadcastUDP(Context context, int port, cBroadcastUDP.OnFoundListener listener)    {
        this.context  = context;
        this.port     = port;
        this.listener = listener;
    }

    /**
     * Config mode sends once and does not listen. The listener gets onConfigured when the send
     * completed, or onNotFound when no broadcast address was found or the send threw.
     */
    public void config (byte[] data) {
        this.configuring = true;
        this.action = ActionEnum.Config;
        this.OpenSocket();
        new SendAsync().execute(data);
    }

    public void search (byte[] data) {
        this.configuring = false;
        this.action = ActionEnum.Search;
        this.OpenSocket();
        // Stored before the tasks start, because ReceiveAsync reads command.length to size its
        // buffer.
        this.command = data;

        AsyncTask asyncSend    = new SendAsync();
        AsyncTask asyncReceive = new ReceiveAsync();

        // Both tasks go through the default serial executor, so the receive loop starts only after
        // the send's background work has finished.
        asyncSend.execute(new byte[][]{data});
        asyncReceive.execute(new Void[0]);
    }

    public void setBroadcastCommand(byte[] command) {
        this.command = command;
    }
    public void setBroadcastPort(int port) {
        this.port = port;
    }
    public void setOnFoundListener(OnFoundListener listener) {
        this.listener = listener;
    }

    public class SendAsync extends AsyncTask<byte[], String, Void> {
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground returns.
         */
        private boolean failed = false;

        @Override
        public Void doInBackground(byte[]... params) {

            // Only a single payload is sent; with any other count nothing is sent and failed stays
            // false.
            if (params != null && params.length == 1)
            {
                try {
                    byte[]  data      = params[0];
                    InetAddress host  = getBroadcastAddress();

                    if (host != null) {
                        // The destination port is the same number the socket is bound to locally.
                        DatagramPacket packet  = new DatagramPacket(data,data.length,host,port);
                        socket.send(packet);
                    } else {
                        // A send failure is reported on the UI thread: by onPostExecute in config
                        // mode, and by the receive task in search mode.
                        publishProgress("Error Searching Fiscal Box");
                        failed = true;
                    }
                } catch (Exception e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, "SendAsync() " + e.getMessage());
                    publishProgress("Error Searching Fiscal Box");
                    failed = true;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // In search mode ReceiveAsync reports the outcome, so nothing is delivered from here.
            if (configuring) {
                if (listener != null) {
                    if (failed)
                        listener.onNotFound();
                    else
                        listener.onConfigured();
                }
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, values[0]);
        }

        /**
         * Returns a destination only when some non-loopback interface has an IPv4 address with a
         * broadcast address; otherwise it returns null, which the caller treats as a failure.
         */
        public final InetAddress getBroadcastAddress() throws IOException, SocketException {
            System.setProperty("java.net.preferIPv4Stack", "true");
            for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();) {
                NetworkInterface ni = niEnum.nextElement();
                if (!ni.isLoopback()) {
                    for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                        if (IPAddress.isIPv4(interfaceAddress.getAddress().getHostAddress()) && interfaceAddress.getBroadcast() != null) {
                            byte[] i_bpByte = new byte[4];
                            for(int i=0;i<4;i++)
                            {
                                i_bpByte[i] = (byte)0xFF;
                            }
                            return InetAddress.getByAddress(i_bpByte);
                        }
                    }
                }
            }
            return null;
        }
    }


    public class ReceiveAsync extends AsyncTask<Void, String, byte[]> {

        @Override
        public byte[] doInBackground(Void... avoid) {

            byte[] rsp = null;

            try {
                // The buffer is as long as the sent command, and a longer reply is truncated, so a
                // 35-byte reply can only match when the command is at least 35 bytes long.
                int length = command.length;

                byte[] data = new byte[length];

                DatagramPacket packet = new DatagramPacket(data, data.length);

                getLocalIpAddress();

                // Datagrams of any length other than 35 are ignored. The wait otherwise ends only
                // with an exception, such as the socket timeout.
                do {
                    socket.receive(packet);
                    if (packet.getLength() == 35) {
                        // The sender's address is passed to onProgressUpdate, which logs it on the
                        // UI thread.
                        cBroadcastUDP.ReceiveAsync.this.publishProgress(packet.getAddress().getHostAddress().toString());
                        rsp = new byte[35];
                        // Copies exactly the 35 received bytes, since the packet buffer may be
                        // longer.
                        System.arraycopy(packet.getData(), 0, rsp, 0, rsp.length);
                        break;
                    }
                } while (true);
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,"ReceiveAsync() " + e.getMessage());
                // A timeout also lands here and leaves rsp null, so onPostExecute reports
                // onNotFound.
                publishProgress(" Not Found");

            }
            return rsp;
        }

        @Override
        public void onPostExecute(byte[] rsp) {
            super.onPostExecute(rsp);
            if (rsp!=null)  {
                if (listener != null)
                    listener.onFound(rsp);
            }  else {
                if (listener != null)
                    listener.onNotFound();
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, values[0]);
        }

        /**
         * Returns the first non-loopback address that passes the IPv4 check on any interface, or
         * null when none is found or the enumeration throws.
         */
        public final String getLocalIpAddress() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipaddress = inetAddress.getHostAddress();
                            if (IPAddress.isIPv4(ipaddress)) {
                                return ipaddress;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e("IP Address", e.toString());
            }

            return null;
        }
    }
}
