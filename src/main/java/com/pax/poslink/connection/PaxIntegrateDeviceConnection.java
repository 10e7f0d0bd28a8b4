/*
 * Wraps a serial port driver as one shared connection object, opened at 115200 baud, 8 data bits,
 * no parity, 1 stop bit. A shared lock guards open, close and each read chunk, so the opened flag
 * and the port change together. Reads poll the port in chunks until the buffer is full, the
 * timeout passes, or a failed empty-write probe marks the connection closed. Sends, tx pool checks
 * and reset go to the port directly.
 */
package com.pax.poslink.connection;

import android.content.Context;
import android.os.SystemClock;

import com.pax.poslink.ReportLogger;
import com.pax.poslink.port.SerialPortDriver;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PaxIntegrateDeviceConnection extends AbstractUsbConnection
{
    private static PaxIntegrateDeviceConnection instance;

    private final SerialPortDriver port;

    private Lock lock = new ReentrantLock();

    /**
     * Set only by a successful open; cleared by close and by a failed probe in closeOnReadError,
     * and checked on every pass of the read loop.
     */
    private boolean opened = false;

    private PaxIntegrateDeviceConnection(Context context) {
        port = new SerialPortDriver(context, (byte) 19);
    }

    /**
     * The test is strictly greater, so with timeout 500 a read exactly 500 ms in is not yet timed
     * out.
     */
    private static boolean isTimedOut(int timeout, long startTime) {
        return (System.currentTimeMillis() - startTime) > timeout;
    }


    public static PaxIntegrateDeviceConnection getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's own context.
            instance = new PaxIntegrateDeviceConnection(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void close()
    {
        // Closing when not open returns without touching the port.
        if (!opened) {
            return;
        }

        try {

            lock.lock();

            opened = false;
            port.close();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int open() {
        int ret = 0;
        try {
            lock.lock();

            // A negative driver result maps to -1; any other result gives 0.
            ret = port.open("115200,8,N,1");
            LogStaticWrapper.getLog().v("Open ret=" + ret);

            if (ret < 0) {
                return -1;
            }

            opened = true;
        } finally {
            lock.unlock();
        }
        return 0;
    }

    @Override
    public boolean portTxPoolCheck() {
        return port.txPoolCheck();
    }

    @Override
    public int realRead(byte[] inBuffer, int length, int timeout) {

        long startTime = System.currentTimeMillis();
        int totalRead = 0;

        while (opened && !isTimedOut(timeout, startTime) && totalRead < length) {
            byte[] read;

            try {

                lock.lock();

                // Chunks are capped at 100 bytes: a length of 250 reads 100, 100, then 50 when
                // each chunk fills.
                int toRead = Math.min(100, length-totalRead);
                read = port.read(toRead, 0);
            } finally {
                lock.unlock();
            }

            if (read.length > 0) {
                System.arraycopy(read, 0, inBuffer, totalRead, read.length);
                totalRead += read.length;
            } else {
                // A timeout of Integer.MAX_VALUE waits with a 15 ms back-off between empty reads;
                // any other timeout polls every 1 ms.
                if (timeout == Integer.MAX_VALUE) {
                    SystemClock.sleep(15);
                } else {
                    SystemClock.sleep(1);
                }

                if (!closeOnReadError()) {
                    return -1;
                }
            }
        }

        // A connection closed during the read returns -1, even if some bytes were already read.
        if (!opened) {
            return -1;
        }

        // -2 means the timeout passed with no bytes read; a partial read returns its count.
        return totalRead > 0 ? totalRead : -2;
    }

    @Override
    public int realSend(byte[] outBuffer, int length) {
        // The send result is not checked, and it runs outside the lock.
        port.send(outBuffer);
        return 0;
    }

    // Probes the port with an empty write; marks the connection closed if the port fails
    private boolean closeOnReadError() {
        try {
            port.sendOrThrow(new byte[0]);
        } catch (Exception ex) {
            try {
                Throwable cause = ex.getCause();
                logError(cause);
            } catch (Exception ignored) {
            }
            ex.printStackTrace();

            LogStaticWrapper.getLog().e("Port close when recv data.");
            opened = false;
            return false;
        }
        return true;
    }

    private void logError(Throwable cause) throws NoSuchFieldException, IllegalAccessException
    {
        // Reads a public int field named exceptionCode from the cause by reflection; a missing
        // field or a null cause throws, and the caller drops that exception.
        int errCode = cause.getClass().getField("exceptionCode").getInt(cause);

        ReportLogger.logConcatenated("PortManager Error=", errCode, LogStaticWrapper.getLog());
    }

	@Override
	public void reset() {
		port.reset();
	}
}
