/*
 * Handles ticket-info Transmissions run directly on the main looper. It opens the queue item's
 * device port and forwards clear-to-send waits. It turns sequential counter and serial number
 * answers into extra records in the owner's extras list. On finish it closes the port and either
 * reports a failed ticket print, or saves the extras and increments the ticket's print count.
 * PostedTicketInfoListener holds the same logic for the posted path, so the two must be changed
 * together.
 */
package com.selvorix.pos.components;


import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.common.Command;

public class TicketInfoTransmissionListener implements Transmission.OnTransmissionListener {
    public final TicketInfoPrintCallback owner;
    public final fpPrintQueueManager.QueueItem item;

    public TicketInfoTransmissionListener(final TicketInfoPrintCallback owner, final fpPrintQueueManager.QueueItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onOpenDevice(Transmission transmission) {
        item.mDevice.CreatePort();
        item.mDevice.OpenPort();
        // Streams are read again after OpenPort, replacing the ones passed to the Transmission
        // constructor before the port was opened.
        transmission.setInputStream(item.mDevice.getInputStream());
        transmission.setOutputStream(item.mDevice.getOutputStream());
    }

    @Override
    public boolean onWaitForCTS(Transmission transmission) {
        return item.mDevice.waitForCTS();
    }

    @Override
    public void onCommandProcessed(Transmission transmission, Command command) {
        if (!owner.omitExtras) {
            if (pBasics.isEquals("getSequentialCounter", command.getDescription())) {
                // Each matching result entry adds one record. With a result of [("sequential
                // counter","42"),("other","7")], a single BEM_SEQUENTIAL record with value "42" is
                // appended, and a second run of the command would append another.
                for (int n = 0; n < command.getResult().size(); n++) {
                    if (pBasics.isEquals("sequential counter", command.getResult().get(n).first)) {
                        sdTicketInfoExtra extra = new sdTicketInfoExtra();
                        extra.setClase("BEM_SEQUENTIAL");
                        extra.setValor(command.getResult().get(n).second);
                        owner.extras.add(extra);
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
                        owner.extras.add(extra);
                    }
                }
            }
        }
    }

    @Override
    public void onFinish(Transmission transmission, Transmission.Status status) {
        item.mDevice.ClosePort();
        if (status != Transmission.Status.OK) {
            // On failure the owner's original arguments go back to
            // cPrintParser.onPrintTicketFailed, and neither the extras nor the print count are
            // written.
            cPrintParser.onPrintTicketFailed(owner.ticket, owner.ticketRecord, owner.copyCount, owner.reprint, owner.forceOpen, owner.omitExtras);
        } else {
            if (!owner.omitExtras) {
                // Saves the records gathered in owner.extras, keyed by training mode plus the
                // ticket header's caja and numticket.
                cDBTicket.cCommSaveTicketExtra ce = new cDBTicket.cCommSaveTicketExtra();
                cDBTicket.cCommSaveTicketExtraData ced = new cDBTicket.cCommSaveTicketExtraData();
                ced.TRAINING = cMainObject.INSTANCE.getTRAINING();
                ced.CAJA = owner.ticketRecord.GetCabecera().getCaja();
                ced.CODIGO = owner.ticketRecord.GetCabecera().getNumticket();
                ced.INFOEXTRA = owner.extras;
                ce.execute(ced);
            }
            // Runs on every OK finish, even when omitExtras skipped the save, and always after the
            // extras save.
            cDBTicket.cCommTicketIncrementaImpresiones ciid = new cDBTicket.cCommTicketIncrementaImpresiones();
            cDBTicket.cCommTicketIncrementaImpresionesData  ciidd = new cDBTicket.cCommTicketIncrementaImpresionesData();
            ciidd.TRAINING = cMainObject.INSTANCE.getTRAINING();
            ciidd.CAJA = owner.ticketRecord.GetCabecera().getCaja();
            ciidd.CODIGO = owner.ticketRecord.GetCabecera().getNumticket();
            ciid.execute(ciidd);
        }
        psCommon.INSTANCE.isExtendedLog();
    }
}
