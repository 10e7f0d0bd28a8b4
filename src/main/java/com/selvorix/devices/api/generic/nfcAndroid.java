/*
 * Stages incoming string data in one static 64-byte ByteBuffer shared by all instances and exposes
 * it through an InputStream that doOpen creates. insertValues appends bytes at the buffer's
 * position, available reports that position, and read(byte[]) hands over everything written so far
 * and empties the buffer, each under a lock on the buffer. doOpen clears the buffer first, so
 * bytes inserted before it are dropped.
 */
package com.selvorix.devices.api.generic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class nfcAndroid {

    public static int bufferSize = 64;
    public static ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

    public static ByteBuffer getBuffer() {
        return buffer;
    }

    public static void insertValues(String data) {
        if(buffer!=null) {
            synchronized (buffer) {
                // put writes at the current position; text longer than the space left in the 64
                // bytes makes put throw BufferOverflowException, and nothing is stored.
                buffer.put(data.getBytes(), 0, data.getBytes().length);
            }
        }
    }

    public static String pendingData = null;

    public InputStream inputStream;
    public OutputStream outputStream;

    public boolean doOpen() {
        synchronized (buffer) {
            ((Buffer) buffer).clear();
        }

        inputStream = new InputStream() {
            @Override
            public int available() {
                synchronized (getBuffer())
                {
                    return buffer.position();
                }
            }
            @Override
            public int read(final byte[] d) {
                synchronized (getBuffer())
                {
                    // The position counts the bytes written since the last clear. rewind returns
                    // to index 0 so get reads them from the start, and d must hold at least that
                    // many bytes.
                    int size=buffer.position();
                    ((Buffer) buffer).rewind();
                    buffer.get(d, 0, size);
                    ((Buffer) buffer).clear();
                    return size;
                }
            }
            @Override
            public int read() throws IOException {
                return 0;
            }
        };

        outputStream = new OutputStream() {
            @Override
            public void write(final byte[] d, int off, int len) throws IOException {

            }
            @Override
            public void write(final int d) throws IOException {
            }
        };

        return true;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void doClose() {

    }
}
