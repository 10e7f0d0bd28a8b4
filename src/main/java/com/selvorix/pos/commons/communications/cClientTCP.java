/*
 * Wraps one TCP client socket aimed at a host and port. Connect is an AsyncTask that builds the
 * client, runs connect off the UI thread and hands the client to onPostExecute. connect waits up
 * to 3 seconds and leaves an unconnected socket if it fails. The other methods act only when the
 * socket reports connected, and otherwise return null or false. Every method except isConnected
 * dereferences the socket, so connect must have run first.
 */
package com.selvorix.pos.commons.communications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

@SuppressWarnings({"unused"})
public class cClientTCP {

    public static class Connect extends AsyncTask<Void, Void, cClientTCP> {

        public static final String TAG = "Connect";
        public cClientTCP client;

        /**
         * Only builds the client; no network work happens until the task is executed.
         */
        public Connect(Context context, String host, int port) {
            client = new cClientTCP(context, host, port);
        }

        public final void logMessage(String message) {
            // Intentionally empty.
        }

        @Override
        public cClientTCP doInBackground(Void... params) {
            client.connect();
            client.isConnected();
            // The client is returned even when the connection failed, so callers should check
            // isConnected on it.
            return client;
        }
    }

    public static final String TAG = "ClientTCP";
    public Context context;
    public String host;
    public int port;
    public Socket socket;

    public cClientTCP(Context context, String host, int port) {
        this.context = context;
        this.host = host;
        this.port = port;
    }

    public void close() {
        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void connect() {
        try {
            // Each call creates a fresh socket, so a reconnect always starts from an unconnected
            // socket.
            socket = new Socket();
            InetSocketAddress remote = new InetSocketAddress(host, port);
            // Gives up after 3000 ms. The exception is only printed, which leaves socket non-null
            // but not connected.
            socket.connect(remote,3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public InputStream getInputStream() {
        InputStream in = null;
        if (socket.isConnected()) {
            try {
                in = socket.getInputStream();
            } catch (IOException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    android.util.Log.e(TAG,e.toString());
            }
        }
        return in;
    }

    public OutputStream getOutputStream() {
        OutputStream out = null;
        if (socket.isConnected()) {
            try {
                out = socket.getOutputStream();
            } catch (IOException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    android.util.Log.e(TAG,e.toString());
            }
        }
        return out;
    }

    public Socket getSocket() {
        if (socket.isConnected()) {
            return socket;
        }
        return null;
    }

    // The only method that works when connect was never called: it returns false when socket is
    // null.
    public boolean isConnected() {
        boolean connected = false;
        if (socket != null) {
            connected = this.socket.isConnected();
        }
        return connected;
    }

    // Needs the context given to the constructor. Returns true only when an active network exists
    // and reports itself connected.
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public byte[] read() {
        InputStream in;
        byte[] readBuffer = null;
        if (socket.isConnected()) {
            try {
                in = socket.getInputStream();
                // available() does not block, so read returns null when no bytes are buffered yet
                // instead of waiting for data.
                int byteCount = in.available();
                if (byteCount > 0) {
                    int readByte = 0;
                    readBuffer = new byte[byteCount];
                    // The array is sized to the count that available() reported, and at most that
                    // many bytes are requested.
                    readByte = in.read(readBuffer, 0, byteCount);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readBuffer;
    }

    public boolean write(byte[] buffer) {
        OutputStream out;
        boolean sent = false;
        if (socket.isConnected()) {
            try {
                out = socket.getOutputStream();
                out.write(buffer, 0, buffer.length);
                // true means the bytes went to the stream without an exception, not that the peer
                // received them.
                sent = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sent;
    }
}
