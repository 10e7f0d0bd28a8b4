/*
 * Reads magnetic stripe cards through a bound card service and exposes the data as an InputStream.
 * doOpen builds the streams and binds the service, and CardServiceConnection then starts
 * readCardTask on a new thread, which makes one readRawMSCard call with cardCallback. cardCallback
 * wraps the first non-null track in '%' and '?' and appends it to the shared 128-byte buffer. The
 * InputStream's read(byte[]) hands back and empties whatever has accumulated. The buffer object is
 * the lock shared by the callback and the stream.
 */
package com.selvorix.devices.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.sunmi.aidl.MSCardService;
import com.sunmi.aidl.callback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class wanDevice{
    public MSCardService mscardService;

    /**
     * Read when buffer is initialised, so changing it affects only instances created afterwards.
     */
    public static int bufferSize = 128;
    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * Its position counts bytes not yet read. The callback writes from the position, and
     * read(byte[]) resets it to zero.
     */
    public ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

    public wanDevice() {
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    // A track record starts with 0x01 and a length byte; characters are stored offset by 32
    public byte[] getTrackInformation(byte[] readerData) {

        // Returns null for null input, a first byte other than 0x01, or any exception. Example:
        // {0x01, 0x02, 0x21, 0x22} copies 0x21 and 0x22, adds 32 to each to get 0x41 and 0x42, and
        // returns the bytes of "AB".
        if (readerData != null){

            try {
                if (readerData[0] == 0x01) {
                    // Java bytes are signed, so a length byte of 0x80 or above reads as negative.
                    // new byte[size] then throws, and null is returned; a length past the array
                    // end fails the same way.
                    int size = readerData[1];
                    byte[] track1 = new byte[size];

                    System.arraycopy(readerData, 2, track1, 0, size);
                    String txt = "";
                    for (int q = 0; q < size; q++) {

                        // Masking to 0..255 before the offset keeps high bytes from turning
                        // negative.
                        int value = track1[q] & 0xFF;
                        value = value + 32;
                        txt += (char) value;
                    }
                    // Encoded with the platform default charset, so a character above 127 may take
                    // more than one byte.
                    return txt.getBytes();
                }

            } catch (Exception e) {
            }
        }
        return null;
    }



    /**
     * Arrays.copyOf grows first and keeps its runtime component type, then each rest array is
     * appended in order. Example: [a,b] and [c] give totalLength 3 and the result [a,b,c].
     */
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Started on its own thread by CardServiceConnection, so the binder call stays off the
     * connection callback. A RemoteException is printed and no read is retried.
     */
    public Runnable readCardTask = new Runnable() {
        public void run() {
            try {
                mscardService.readRawMSCard(20000, cardCallback);
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
    };

    public MSCardCallback cardCallback = new MSCardCallback();

    public class MSCardCallback extends callback.Stub{

        public MSCardCallback() {
        }

        @Override
        public void MSCardInfo(boolean success, byte[] track1, byte[] track2, byte[] track3) throws RemoteException {
            if (success) {
                if (buffer!=null)
                    synchronized (buffer) {
                        byte[] ini = {'%'};
                        byte[] end = {'?'};
                        if (track1 != null) {
                            byte[] removing = wanDevice.concatByteArrays(ini, track1, end);
                            // track.length + 2 is the full length of the concatenated array, so
                            // the whole framed track is written.
                            buffer.put(removing, 0, track1.length + 2);
                        } else if (track2 != null) {
                            byte[] removing = wanDevice.concatByteArrays(ini, track2, end);
                            buffer.put(removing, 0, track2.length + 2);
                        } else if (track3 != null) {
                            byte[] removing = wanDevice.concatByteArrays(ini, track3, end);
                            buffer.put(removing, 0, track3.length + 2);
                        }
                    }
            }
        }
    }

    public CardServiceConnection connection = new CardServiceConnection();

    /**
     * destPos advances by the previous array's length before each copy. Example: {'%'}, {1,2},
     * {'?'} give size 4, copies at offsets 0, 1 and 3, and the result {'%',1,2,'?'}. A null
     * argument throws NullPointerException in the size loop.
     */
    public static byte[] concatByteArrays(byte[] ...arrays) {
        int size = 0;
        for (byte[] a: arrays)
            size += a.length;

        byte[] res = new byte[size];

        int destPos = 0;
        for (int i = 0; i < arrays.length; i++) {
            if (i > 0) destPos += arrays[i-1].length;
            int length = arrays[i].length;
            System.arraycopy(arrays[i], 0, res, destPos, length);
        }

        return res;
    }

    /**
     * The streams exist before binding, so callers can fetch them at once. The bindService result
     * is ignored and true is returned, while card reading starts only when CardServiceConnection
     * is called.
     */
    public boolean doOpen(){
        inputStream = new InputStream() {
            @Override
            public int read(byte[] target) throws IOException {
                synchronized (buffer){
                    int read = buffer.position();
                    buffer.rewind();
                    buffer.get(target, 0, read);
                    buffer.clear();
                    return read;
                }
            }

            @Override
            public int available() {
                synchronized (buffer)
                {
                    // The position is the count of bytes written by the callback and not yet read.
                    return buffer.position();
                }
            }

            @Override
            public int read() throws IOException {
                return 0;
            }
        };

        outputStream = new OutputStream() {
            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
            }

            public void write(int oneByte) throws IOException {

            }
        };


        Intent intent = new Intent();
        intent.setPackage("com.sunmi.mscardservice");
        intent.setAction("com.sunmi.mainservice.MainService");
        psCommon.INSTANCE.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);

        return true;
    }

    public void doClose(){
        return;
    }

    public class CardServiceConnection implements ServiceConnection {
        /**
         * Converts the binder to the service interface and starts one read per connection.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            mscardService = MSCardService.Stub.asInterface(service);
            new Thread(readCardTask).start();
        }

        public void onServiceDisconnected(ComponentName name) {}
    }
}
