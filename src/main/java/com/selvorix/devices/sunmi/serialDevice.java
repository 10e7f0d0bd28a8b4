/*
 * Wraps a Sunmi serial port and writes to it with a timeout. sendToOutputStream runs the write on
 * a worker thread, waits up to the timeout, then interrupts the worker through a stopper thread
 * and waits again. The worker hands any IOException back through a one-slot array, and the caller
 * rethrows it.
 */
package com.selvorix.devices.sunmi;

import android_serialport_api.SerialPortSunmi;

import com.selvorix.base.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ClosedByInterruptException;

public class serialDevice {
    public SerialPortSunmi port = null;

    /**
     * Each branch opens the port the same way with the device and baud rate. The framing arguments
     * are not passed to SerialPortSunmi.
     */
    public serialDevice (File device, int baudrate, pEnum.SerialPortBitsEnum iBits, pEnum.SerialPortParityEnum iParity, pEnum.SerialPortStopBitsEnum iStopBits, pEnum.SerialPortProtocolEnum iProtocol) throws SecurityException, IOException {
        if (iProtocol == pEnum.SerialPortProtocolEnum.Hardware) {
            port = new SerialPortSunmi(device,baudrate,0);
        } else {
            port = new SerialPortSunmi(device,baudrate,0);
        }
    }

    public serialDevice (File device, int baudrate, pEnum.SerialPortBitsEnum iBits, pEnum.SerialPortParityEnum iParity, pEnum.SerialPortStopBitsEnum iStopBits) throws SecurityException, IOException {

        if (device.getAbsolutePath().contains("S1") == true) {
            port = new SerialPortSunmi(device,baudrate,0);
        } else {
            port = new SerialPortSunmi(device,baudrate,0);
        }
    }

    public boolean close() {
        if (port != null) port.close();
        return true;
    }

    /**
     * Returns null when no port was opened, so callers must check before use.
     */
    public InputStream getInputStream() {
        if (port != null) return port.getInputStream();
        else return null;
    }

    public OutputStream getOutputStream() {
        if (port != null) return port.getOutputStream();
        else return null;
    }

    /**
     * Returns true once the worker has finished. It returns false if the worker is still alive
     * after the interrupt and the second wait. Only an IOException from the worker is rethrown.
     */
    public boolean sendToOutputStream(final OutputStream mmOutStream, final byte[] buffer, long timeout) throws IOException, InterruptedException {
        int blocksize = 1;
        final boolean finished[] = new boolean[1];
        final IOException threadex[] = new IOException[1];

        // A timeout of zero means 3000 ms.
        if (timeout == 0) timeout = 3000;
        finished[0] = false;
        threadex[0] = null;

        Thread t = new Thread() {
            public void run() {
                try {
                    int i = 0,j=0,e = 0;
                    boolean stillSaving = true;
                    // Writes one byte per pass. With i running up to buffer.length, the loop makes
                    // buffer.length + 1 passes, and the last one writes an empty block.
                    for (;i<=buffer.length;) {
                        // El último bloque puede quedar vacío
                        int size = buffer.length - i;
                        if (size > blocksize) size = blocksize;
                        byte[] blockarray = new byte[size];
                        for (j=0;j<size;j++) {
                            blockarray[j] = buffer[i+j];
                        }
                        stillSaving = true;
                        e = 0;
                        // Each block gets up to three write attempts, with 10 ms pauses between
                        // them.
                        while (stillSaving && e < 3) {
                            try {
                                mmOutStream.write(blockarray);
                                stillSaving = false;
                            } catch (Exception ex) {
                                e++;
                                stillSaving = true;
                                Thread.sleep(10);
                            }
                        }
                        if (stillSaving) throw new IOException("Block could not be written after 3 attempts");
                        mmOutStream.flush();
                        i++;
                    }
                } catch (ClosedByInterruptException ie) { // Si ha sido interrumpido por el hilo de parada
                } catch (IOException ex) {
                    // Stored so that the calling thread can rethrow it after the join. Other
                    // exceptions, including interruption, end the worker silently.
                    threadex[0] = ex;
                } catch (Exception ex) {
                }
            }
        };

        final long  timeoutf = timeout;
        final Thread tf = t;
        t.start();

        final Thread stopper = new Thread() {
            public void run() {
                tf.interrupt();
                finished[0] = true;
            }
        };

        // Grace period after a timeout: 20000 ms, or 90000 ms when the buffer is over 20000 bytes.
        // For example, a 30000-byte buffer waits up to 90 s.
        int joinTime = 20000;
        if (buffer.length > joinTime) joinTime = 90000;

        // The first wait uses the caller's timeout. The interrupt path below runs only if the
        // worker is still alive after it.
        t.join(timeoutf);
        // On timeout the worker is interrupted and joined again. If it is still alive, the method
        // returns false.
        if (t.isAlive()) {
            // The stopper interrupts the worker. The method then waits for the stopper and for the
            // worker, each for up to the grace period.
            stopper.start();
            stopper.join(joinTime);
            t.join(joinTime);
            if(t.isAlive()) {
                return false;
            }
        }

        // An IOException from the worker is still raised after a timeout, as long as the worker
        // has finished.
        if (threadex[0] != null) throw threadex[0];
        return true;

    }
}
