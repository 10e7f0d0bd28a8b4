/*
 * Runs a bulk-in read loop over a ring of e buffers taken from the queue c. On each pass it takes
 * the buffer at the current index, and if that buffer's e() is 0 it fills it with one USB bulk
 * transfer of up to f bytes, with timeout g, then passes it to c.p(). a() and c() pause and resume
 * the loop through the semaphore h and the flag i, which the loop checks at the top of each pass.
 * An interrupt ends the loop and calls c.r() and then c.n().
 */
package com.ftdi.j2xx;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class b_2 implements Runnable {
    public int e;
    public FT_Device d;
    public UsbEndpoint b;
    public UsbDeviceConnection a;
    public int f;
    public r_2 c;
    public int g;
    // held while reading is suspended
    public Semaphore h;
    public boolean i;

    public b_2(FT_Device device, r_2 xferQueue, UsbDeviceConnection conn, UsbEndpoint readEndpoint) {
        this.d = device;
        this.b = readEndpoint;
        this.a = conn;
        this.c = xferQueue;
        this.e = this.c.i().getBufferNumber();
        this.f = this.c.i().getMaxTransferSize();
        this.g = this.d.d().getReadTimeout();
        this.h = new Semaphore(1);
        this.i = false;
    }

    /**
     * Takes the single permit before raising the flag, so the loop sees i and blocks in acquire
     * until c() releases the permit; a second call while paused blocks here.
     */
    public void a() throws InterruptedException {
        this.h.acquire();
        this.i = true;
    }

    public boolean b() {
        return this.i;
    }

    public void c() {
        this.i = false;
        this.h.release();
    }

    @Override
    public void run() {
        int rBuffer = 0;
        ByteBuffer b = null;
        byte[] array = null;
        int result = 0;
        try {
            do {
                if (this.i) {
                    // Acquiring and at once releasing only waits for c(); the permit is not kept,
                    // so a later a() can take it again.
                    this.h.acquire();
                    this.h.release();
                }
                q_2 buffer = this.c.b(rBuffer);
                if (buffer.e() == 0) {
                    b = buffer.d();
                    ((Buffer) b).clear();
                    buffer.h(rBuffer);
                    array = b.array();
                    // A result of 0 or less, such as a timeout, leaves the buffer unpublished, and
                    // the index still moves on.
                    result = this.a.bulkTransfer(this.b, array, this.f, this.g);
                    // On success, position then flip leaves position 0 and the limit at the byte
                    // count, so readers see exactly the received bytes.
                    if (result > 0) {
                        ((Buffer) b).position(result);
                        ((Buffer) b).flip();
                        buffer.i(result);
                        this.c.p(rBuffer);
                    }
                }
                rBuffer++;
                // Wraps the index; e.g. with e = 4 the order is 0, 1, 2, 3, 0.
                rBuffer %= this.e;
            } while (!Thread.interrupted());
            // Sends a loop that ended on interrupt through the same cleanup as an interrupted
            // acquire.
            throw new InterruptedException();
        } catch (InterruptedException iex) {
            try {
                this.c.r();
                this.c.n();
                return;
            } catch (Exception x) {
                x.printStackTrace();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BulkIn::", "Fatal error in BulkIn thread");
            return;
        }
    }
}
