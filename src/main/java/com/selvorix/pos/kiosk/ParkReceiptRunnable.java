/*
 * Main-thread follow-up to a fiscal send that ended OK or WARNING. It logs the parking, prints a
 * proforma of the ticket, blanks the same header fields as FiscalSendFailureRunnable and shows a
 * toast on WARNING. It then closes out through one of two paths: saving the held ticket through
 * SaveTicketCallback, or, when no ticket is held, unlocking the register entry through
 * UnlockTicketCallback. If neither path applies, nothing further is started.
 */
package com.selvorix.pos.kiosk;

import android.content.Intent;

import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.fiscalization.Transmission;

public class ParkReceiptRunnable implements Runnable {
    public final FiscalizeListener fiscalizeListener;
    public final Transmission.Status status;

    public ParkReceiptRunnable(final FiscalizeListener fiscalizeListener, final Transmission.Status status) {
        this.fiscalizeListener = fiscalizeListener;
        this.status = status;
    }

    @Override
    public void run() {
        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");
        try {
            // The CLNT/FORMATO config value gives the print format number, and a null or empty
            // value falls back to format 1. A value that is not a number makes parseInt throw.
            // Like any printing exception, it is caught and ignored, so the flow goes on without a
            // printout.
            String sFormat = fpConfigData.getConfig("CLNT","FORMATO");
            if (cCommon.isNotNullAndEmpty(sFormat))
                cTicket.getzTicket().PrintProforma(pKioskSales.getTicketObject(this.fiscalizeListener.sales), Integer.parseInt(sFormat), true, cCore.INSTANCE.getLanguageIdPrinter(), false);
            else
                cTicket.getzTicket().PrintProforma(pKioskSales.getTicketObject(this.fiscalizeListener.sales), 1, true, cCore.INSTANCE.getLanguageIdPrinter(), false);
        } catch (Exception e1) {}
        // Guarded because ticket may be null here. The unlock branch below is for exactly that
        // case.
        if (this.fiscalizeListener.sales.ticket != null) {
            pKioskSales.getTicketObject(this.fiscalizeListener.sales).GetCabecera().setCajaFiscal("");
            this.fiscalizeListener.sales.ticket.GetCabecera().setNumfiscal(null);
            this.fiscalizeListener.sales.ticket.GetCabecera().setFechaCobro("");
            this.fiscalizeListener.sales.ticket.GetCabecera().setUsuarioCobro("");
            this.fiscalizeListener.sales.ticket.GetCabecera().setUsuarioCobro_Nombre("");
        }
        if (this.status == Transmission.Status.WARNING) {
            inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
        }
        // A new Intent is created before either branch so that the completing callback can add its
        // CAJA, CODIGO and LASTACTION extras to it.
        this.fiscalizeListener.sales.callingIntent = new Intent();
        if (this.fiscalizeListener.sales.ticket != null) {
            this.fiscalizeListener.sales.ticketView.SaveTicket(new SaveTicketCallback(this));
        } else if (this.fiscalizeListener.sales.registerId > -1) {
            cDBTicket.cCommUnlockTicket unlockTicket = new cDBTicket.cCommUnlockTicket();
            cDBTicket.cCommUnlockTicketData unlockTicketData = new cDBTicket.cCommUnlockTicketData();
            unlockTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            unlockTicketData.CAJA = this.fiscalizeListener.sales.caja;
            unlockTicketData.CODIGO = this.fiscalizeListener.sales.registerId;
            unlockTicket.SetOncCommCompleted(new UnlockTicketCallback(this));
            unlockTicket.execute(unlockTicketData);
        }
    }
}
