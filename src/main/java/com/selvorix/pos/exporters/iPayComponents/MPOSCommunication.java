/*
 * Frames messages to and from the terminal over ConnectThread's streams, where every message
 * starts with a 2-byte big-endian length that counts the header itself. SendMPOS prepends that
 * header and writes the message. ReadMPOS polls the input stream until a full framed message
 * arrives or the timeout passes, then hands the body to MPOSResponse.Parse. Both check
 * ConnectThread.isConnected first, and within this class the socket field is used only by cancel.
 */
package com.selvorix.pos.exporters.iPayComponents;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.util.Log;

import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class MPOSCommunication extends Thread {

    /**
     * Size of the length prefix that starts every message in both directions.
     */
    public static final int LENGHT_OF_SIZE_HEADER = 2;

    /**
     * Uppercase digits used by bytesToHex.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public Socket socket = null;
    public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * A timeout of 0 means 30000 ms. Returns null when not connected, when the stream cannot be
     * obtained, when no complete message arrives in time, when the connection flag drops, when the
     * body read hits end of stream, or when an IOException occurs.
     */
    public static MPOSResponse ReadMPOS(int timeout) {
        if (timeout == 0)
            timeout = 30000;

        //waiting a response
        MPOSResponse restResponse = null;
        if (ConnectThread.isConnected) {
            InputStream in=null;
            try {
                in = ConnectThread.getInputStream();
            } catch (Exception ex) {
                return null;
            }
            byte[] bufferIn = new byte[1024 * 3];
            int currentReadByte=0;
            try {
                long initTime = SystemClock.uptimeMillis();
                psCommon.INSTANCE.isExtendedLog();
                // Polls available() without sleeping until a message is read or the time runs out.
                while (((SystemClock.uptimeMillis() < initTime + timeout))) {

                    if (ConnectThread.isConnected) {
                        if(in.available()>0) {
                            // Asks only for the header bytes still missing, so a header split over
                            // two reads is joined.
                            currentReadByte += in.read(bufferIn, currentReadByte, LENGHT_OF_SIZE_HEADER - currentReadByte); // read lenght of message from the header
                            psCommon.INSTANCE.isExtendedLog();
                            if (currentReadByte == LENGHT_OF_SIZE_HEADER) {
                                String fullmsg = bytesToHex(bufferIn);
                                // The first four hex digits are the two header bytes read as an
                                // unsigned big-endian number. For example, 0x01 0x2C gives 300;
                                // that total includes the header, so 298 body bytes follow.
                                int lenghtOfMessage = Integer.parseInt(fullmsg.substring(0, 4), 16);
                                // The 3072-byte buffer grows for longer messages.
                                if (lenghtOfMessage > bufferIn.length) {
                                    bufferIn = Arrays.copyOf(bufferIn, lenghtOfMessage);
                                }
                                int r = 0;
                                if (currentReadByte < lenghtOfMessage) {
                                    do {
                                        r = in.read(bufferIn, currentReadByte, lenghtOfMessage - currentReadByte); //read full message
                                        if (r < 0) return null;
                                        currentReadByte = currentReadByte + r;
                                    }
                                    while (r > 0 && currentReadByte < lenghtOfMessage);
                                }
                                // Parses the body, from offset 2 up to the number of bytes read.
                                restResponse = MPOSResponse.Parse(bufferIn, LENGHT_OF_SIZE_HEADER, currentReadByte);
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            psCommon.INSTANCE.isExtendedLog();
        } else {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Error: ", "Data not read. Device not connected");
        }

        return restResponse;
    }

    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) { }
    }

    /**
     * The length prefix counts the header too, so a 10-byte request is sent as 12 bytes starting
     * 0x00 0x0C. Returns true on every path.
     */
    public static boolean SendMPOS(byte[] request) {
        byte[] bufferOut = new byte[request.length + LENGHT_OF_SIZE_HEADER]; //MPOS request header

        bufferOut[0] = (byte)((bufferOut.length >> 8));
        bufferOut[1] = (byte)((bufferOut.length ));

        System.arraycopy(request,0,bufferOut,LENGHT_OF_SIZE_HEADER,request.length);
        if (ConnectThread.isConnected) {
            try {
                OutputStream out = ConnectThread.getOutputStream();
                out.write(bufferOut);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Error: ", "Data not send. Device not connected");
        }

        return true;
    }

    /**
     * Each byte becomes two uppercase hex digits, so 0x2C gives 2C.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
