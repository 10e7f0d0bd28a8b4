/*
 * Runs on the main looper once fiscal transmission has returned OK or WARNING, and parks the
 * current receipt. It prints a proforma and then clears the fiscal fields stamped on the ticket
 * header. If a ticket is open it is saved through FiscalParkSaveTicketCallback. Otherwise, when
 * ticketCode is above -1, an unlock command runs and finishes in UnlockTicketCallback, which reads
 * the callingIntent created here.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalTransmissionRunnable implements Runnable {
    public final FiscalizeFinishedListener listener;
    public final Transmission.Status status;

    public FiscalTransmissionRunnable(final FiscalizeFinishedListener listener,
                                      final Transmission.Status status) {
        this.listener = listener;
        this.status = status;
    }

    @Override
    public void run() {
        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");
        try {
            // The CLNT/FORMATO setting picks the proforma format: for example "3" prints format 3,
            // and a value that fails the check uses format 1.
            String formatoCliente = fpConfigData.getConfig("CLNT", "FORMATO");
            if (cCommon.isNotNullAndEmpty(formatoCliente))
                cTicket.getzTicket().PrintProforma(pSales.getCurrentTicket(listener.owner), Integer.parseInt(formatoCliente), true, cCore.INSTANCE.getLanguageIdPrinter(), false);
            else
                cTicket.getzTicket().PrintProforma(pSales.getCurrentTicket(listener.owner), 1, true, cCore.INSTANCE.getLanguageIdPrinter(), false);
        } catch (Exception e1) {
        }
        // These are the same cash register, fiscal number, charge date and charging user fields
        // that SupplementClickHandler fills before fiscalizing.
        if (listener.owner.ticket != null) {
            pSales.getCurrentTicket(listener.owner).GetCabecera().setCajaFiscal("");
            listener.owner.ticket.GetCabecera().setNumfiscal(null);
            listener.owner.ticket.GetCabecera().setFechaCobro("");
            listener.owner.ticket.GetCabecera().setUsuarioCobro("");
            listener.owner.ticket.GetCabecera().setUsuarioCobro_Nombre("");
        }

        if (status == Transmission.Status.WARNING) {
            inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
        }
        // The intent has to exist before the unlock command runs, because UnlockTicketCallback
        // puts its extras into it.
        listener.owner.callingIntent = new Intent();
        if (listener.owner.ticket != null) {
            listener.owner.ticketView.SaveTicket(new FiscalParkSaveTicketCallback(this));
        } else {
            // A ticketCode of -1 or less means there is nothing to unlock, and the method ends
            // here.
            if (listener.owner.ticketCode.intValue() > -1) {
                cDBTicket.cCommUnlockTicket Command = new cDBTicket.cCommUnlockTicket();
                cDBTicket.cCommUnlockTicketData d = new cDBTicket.cCommUnlockTicketData();
                d.TRAINING = cMainObject.INSTANCE.getTRAINING();
                d.CAJA = listener.owner.cashRegister;
                d.CODIGO = listener.owner.ticketCode;
                Command.SetOncCommCompleted(new UnlockTicketCallback(this));
                Command.execute(d);
            }
        }
    }
}
