package com.selvorix.pos.commons.persistence;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs once a kitchen code has been assigned. It sends the ticket to the production display and
 * kitchen printer, then schedules the save on the main thread.
 */
public class SaveTicketKitchenNotifier implements cTicket.IAssignNewKitchenCode {
    public final cTicket.zTicket owner;
    public final sdTicket ticket;
    public final boolean unlock;
    public final cTicket.zTicket.ISaveTicketCallback callback;

    public SaveTicketKitchenNotifier(cTicket.zTicket owner, sdTicket ticket, boolean unlock, cTicket.zTicket.ISaveTicketCallback callback) {
        this.owner = owner;
        this.ticket = ticket;
        this.unlock = unlock;
        this.callback = callback;
    }

    @Override
    public void completed() {
        try {
            // The production order goes to the monitor only when the owner reports it as
            // activated. Printing below runs either way.
            if (owner.isMonitorActivated())
                psCommon.INSTANCE.factoryKDSSendProductionOrderCallback(ticket);

            // External orders that are not flagged "Y" as table orders use the three-argument
            // print overload. Everything else, including table orders, uses the two-argument form.
            if (ticket.GetCabecera().isExternalOrderBoolean() && !pBasics.isEquals("Y", ticket.GetInfoExtraTicketValue("OrderIsTableOrder")))
                cProduction.printTicketKitchen(ticket, true, true);
            else
                cProduction.printTicketKitchen(ticket, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (psCommon.INSTANCE.isExtendedLog()) {
                ticket.GetCabecera().getCaja();
                ticket.GetCabecera().getNumticket();
            }
            // Waits up to 10 seconds on owner.saveSemaphore. Whatever the outcome, exactly one task is
            // posted to the main looper, and that task performs the save.
            if (owner.saveSemaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    ticket.GetCabecera().getCaja();
                    ticket.GetCabecera().getNumticket();
                }
                // Posting to the main looper moves the save off this thread onto the UI thread.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new SaveOnAcquireTask(this));
                return;
            } else {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    ticket.GetCabecera().getCaja();
                    ticket.GetCabecera().getNumticket();
                }
                // On timeout no permit was taken, so none is released; the save task runs without one.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new SaveOnTimeoutTask(this));
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (psCommon.INSTANCE.isExtendedLog()) {
                ticket.GetCabecera().getCaja();
                ticket.GetCabecera().getNumticket();
            }
            // An interruption is handled like a timeout: no permit was taken, so none is released.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new SaveOnInterruptTask(this));
        }

    }

}
