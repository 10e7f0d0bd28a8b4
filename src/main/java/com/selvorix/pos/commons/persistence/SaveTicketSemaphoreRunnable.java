/*
 * Serializes ticket saves on the owner's saveSemaphore and hands the save itself to the main
 * looper. run blocks its thread for up to 10 seconds and posts exactly one task: the acquired
 * task, whose callback releases the permit, or the timeout or interrupt task, whose callbacks
 * release none. Each task calls the owner's saveAndNotify with the stored ticket, unlock flag and
 * callback, so the caller learns the result only through that callback.
 */
package com.selvorix.pos.commons.persistence;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;

import java.util.concurrent.TimeUnit;

public class SaveTicketSemaphoreRunnable implements Runnable {
    public final cTicket.zTicket owner;
    public final sdTicket ticket;
    public final boolean unlock;
    public final cTicket.zTicket.ISaveTicketCallback callback;
    public SaveTicketSemaphoreRunnable(cTicket.zTicket owner, sdTicket ticket, boolean unlock, cTicket.zTicket.ISaveTicketCallback callback) {
        this.owner = owner;
        this.ticket = ticket;
        this.unlock = unlock;
        this.callback = callback;

    }
    @Override
    public void run() {
        try {
            if (psCommon.INSTANCE.isExtendedLog()) {
                ticket.GetCabecera().getCaja();
                ticket.GetCabecera().getNumticket();
            }
            // True means a permit was taken and stays held until the acquired task's save
            // completes.
            if (owner.saveSemaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    ticket.GetCabecera().getCaja();
                    ticket.GetCabecera().getNumticket();
                }
                // Bound to the main looper, so the save runs on the main thread whatever thread
                // called run.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new SaveOnAcquireRunnableTask(this));
            } else {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    ticket.GetCabecera().getCaja();
                    ticket.GetCabecera().getNumticket();
                }
                // On timeout no permit was taken, so none is released; the save task runs without one.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new SaveOnTimeoutRunnableTask(this));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (psCommon.INSTANCE.isExtendedLog()) {
                ticket.GetCabecera().getCaja();
                ticket.GetCabecera().getNumticket();
            }
            // An interruption is handled like a timeout: no permit was taken, so none is released.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new SaveOnInterruptRunnableTask(this));
        }
    }
}
