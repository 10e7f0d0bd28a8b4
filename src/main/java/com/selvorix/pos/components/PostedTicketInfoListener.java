/*
 * Handles a Transmission on the posted ticket-info path, reaching its callback and queue item
 * through a TicketInfoRunnable. Its logic matches TicketInfoTransmissionListener, so a change to
 * one needs the same change in the other. While commands run, it turns sequential counter and
 * serial number answers into extra records in the owner's extras list. On finish it either reports
 * a failed ticket print, or saves those extras and increments the ticket's print count.
 */
package com.selvorix.pos.components;

import android.util.Pair;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.common.Command;

public class PostedTicketInfoListener implements Transmission.OnTransmissionListener {
    public final TicketInfoRunnable runnable;

    public PostedTicketInfoListener(final TicketInfoRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onOpenDevice(Transmission transmission) {
        runnable.item.mDevice.CreatePort();
        runnable.item.mDevice.OpenPort();
        transmission.setInputStream(runnable.item.mDevice.getInputStream());
        transmission.setOutputStream(runnable.item.mDevice.getOutputStream());
    }

    @Override
    public boolean onWaitForCTS(Transmission transmission) {
        return runnable.item.mDevice.waitForCTS();
    }

    @Override
    public void onCommandProcessed(Transmission transmission, Command command) {
        // Extras are gathered only when omitExtras is false; otherwise every command result is
        // ignored.
        if (!runnable.owner.omitExtras) {
            if (pBasics.isEquals("getSequentialCounter", command.getDescription())) {
                // Each result entry whose key matches adds its own record, so two matching
                // entries, or the same command processed twice, add two records. With a result of
                // [("sequential counter","42"),("other","7")], one BEM_SEQUENTIAL record with
                // value "42" is added.
                for (int n = 0; n < command.getResult().size(); n++) {
                    if (pBasics.isEquals("sequential counter", command.getResult().get(n).first)) {
                        sdTicketInfoExtra extra = new sdTicketInfoExtra();
                        extra.setClase("BEM_SEQUENTIAL");
                        extra.setValor(command.getResult().get(n).second);
                        runnable.owner.extras.add(extra);
                    }
                }
            }

            if (pBasics.isEquals("getSerialNumber", command.getDescription())) {
                // The serial number answer is scanned the same way and yields BEM_SERIALN records.
                for (int n = 0; n < command.getResult().size(); n++) {
                    if (pBasics.isEquals("serial number", command.getResult().get(n).first)) {
                        sdTicketInfoExtra extra = new sdTicketInfoExtra();
                        extra.setClase("BEM_SERIALN");
                        extra.setValor(command.getResult().get(n).second);
                        runnable.owner.extras.add(extra);
                    }
                }
            }
        }
    }


    @Override
    public void onFinish(Transmission transmission, Transmission.Status status) {
        // The port is closed before any outcome handling, on both the failed and the OK path.
        runnable.item.mDevice.ClosePort();
        if (status != Transmission.Status.OK) {
            // On failure the owner's original ticket arguments go back unchanged to
            // cPrintParser.onPrintTicketFailed, and neither the extras nor the print count are
            // written.
            cPrintParser.onPrintTicketFailed(runnable.owner.ticket, runnable.owner.ticketRecord, runnable.owner.copyCount, runnable.owner.reprint, runnable.owner.forceOpen, runnable.owner.omitExtras);
        } else {
            if (!runnable.owner.omitExtras) {
                // The extras list is the same object the callback was built with, so the records
                // added in onCommandProcessed are what get saved. They are keyed by training mode
                // and the ticket header's caja and numticket.
                cDBTicket.cCommSaveTicketExtra ce = new cDBTicket.cCommSaveTicketExtra();
                cDBTicket.cCommSaveTicketExtraData ced = new cDBTicket.cCommSaveTicketExtraData();
                ced.TRAINING = cMainObject.INSTANCE.getTRAINING();
                ced.CAJA = runnable.owner.ticketRecord.GetCabecera().getCaja();
                ced.CODIGO = runnable.owner.ticketRecord.GetCabecera().getNumticket();
                ced.INFOEXTRA = runnable.owner.extras;
                ce.execute(ced);
            }
            // Runs on every OK finish, after the extras save, even when omitExtras skipped that
            // save.
            cDBTicket.cCommTicketIncrementaImpresiones ciid = new cDBTicket.cCommTicketIncrementaImpresiones();
            cDBTicket.cCommTicketIncrementaImpresionesData ciidd = new cDBTicket.cCommTicketIncrementaImpresionesData();
            ciidd.TRAINING = cMainObject.INSTANCE.getTRAINING();
            ciidd.CAJA = runnable.owner.ticketRecord.GetCabecera().getCaja();
            ciidd.CODIGO = runnable.owner.ticketRecord.GetCabecera().getNumticket();
            ciid.execute(ciidd);
        }
    }

}
