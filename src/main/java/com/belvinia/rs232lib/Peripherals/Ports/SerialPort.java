/*
 * Opens a serial device through a native library and exposes byte I/O on the descriptor it
 * returns. The constructor only stores the settings, so open() must run first; until then write
 * and read throw IOException because both streams are still null. If the device file is not
 * readable and writable, open asks su to chmod it before calling the native open. write sends one
 * byte at a time, retrying a byte that hits EAGAIN every 100 ms until a one-minute deadline for
 * that byte.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort implements SerialPortInterface {
    private final static String TAG = "SerialPort";

    /**
     * One minute (1000 * 60 ms); write restarts this deadline for each byte.
     */
    private static final long TimeOutMs = 1000 * 60;
    /**
     * Wraps the same descriptor as mFileOutputStream; both stay null until open() succeeds.
     */
    private BufferedInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private FileDescriptor mFileDescriptor;
    private int mBaudRate;
    private int mDataBits;
    private int mParity;
    private int mStopBits;
    private int mFlowControl;
    private File mDevice;
    private int mFlags;

    /**
     * No device access happens here; the int codes are handed unchanged to openJni by open().
     */
    public SerialPort(String device, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int flags) throws SecurityException, IOException {

        mDevice = new File(device);
        mBaudRate = baudrate;
        mDataBits = dataBits;
        mParity = parity;
        mStopBits = stopBits;
        mFlowControl = flowControl;
        mFlags = flags;
    }

    static {
        // Runs once when the class loads, before any native method here can be called.
        System.loadLibrary("Rs232");
    }

    public void open() throws IOException {
        /* Check access permission */
        if (!mDevice.canRead() || !mDevice.canWrite()) {
            try {
                /* Missing read/write permission, trying to chmod the file */
                Process su;
                // The chmod command and "exit" go to su's standard input, and waitFor blocks until
                // that shell ends; a nonzero exit or permissions still missing afterwards count as
                // failure.
                su = Runtime.getRuntime().exec("/system/bin/su");
                String cmd = "chmod 666 " + mDevice.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                if ((su.waitFor() != 0) || !mDevice.canRead()
                        || !mDevice.canWrite()) {
                    throw new SecurityException();
                }
            } catch (Exception e) {
                // Any failure here, including the SecurityException thrown just above, is printed
                // and replaced by a new SecurityException, so callers only ever see that type.
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        // The native side reports failure by returning null, which becomes an IOException below.
        mFileDescriptor = openJni(mDevice.getAbsolutePath(), mBaudRate, mDataBits, mParity, mStopBits, mFlowControl, mFlags);

        if (mFileDescriptor == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }

        // Reads and writes share one descriptor; only the read side is buffered.
        mFileInputStream = new BufferedInputStream(new FileInputStream(mFileDescriptor));
        mFileOutputStream = new FileOutputStream(mFileDescriptor);
    }

    // JNI
    private native FileDescriptor openJni(String device, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int flags);

    public native void closeJni();

    public void close() {
        closeJni();
    }

    public void write(byte[] mData) throws IOException {

        if (mFileOutputStream == null) {
            throw new IOException();
        }

        // i advances only after a byte is written and the inner loop breaks. After EAGAIN the same
        // byte is retried following a 100 ms pause. For example, if the second of 3 bytes gets
        // EAGAIN twice, the call takes about 200 ms longer.
        for (int i = 0; i < mData.length; ) {
            long timOut = System.currentTimeMillis() + TimeOutMs;
            while (true) {
                try {
                    // Past the deadline the method logs and returns normally, so bytes from i
                    // onward are not sent and the caller gets no exception.
                    if (System.currentTimeMillis() > timOut) {
                        Log.d("Send time out for ", Integer.toString(mData.length));
                        return;
                    }
                    mFileOutputStream.write((int) mData[i]);
                    break;
                } catch (IOException iox) {
                    // EAGAIN: retry the same byte after a short pause, any other error is fatal
                    if ((iox.getCause() instanceof ErrnoException) && (((ErrnoException) iox.getCause()).errno == OsConstants.EAGAIN)) {
                        // ignore this exc.
                    } else {
                        Log.d("Exception on sending ", Integer.toString(mData.length));
                        throw iox;
                    }
                }
                try {
                    // Reached only after EAGAIN, because a successful write breaks out first. An
                    // interrupt is printed and the retry continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }//write()

    public int read(byte[] mData) throws IOException {

        if (mFileInputStream == null) {
            throw new IOException();
        }
        // Passes on BufferedInputStream.read: the count of bytes read, or -1 at end of stream.
        return mFileInputStream.read(mData);
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }
}
