/*
 * Reacts to the status of a fiscalization transmission during a ticket-line move. An OK status
 * starts a printer check on the main thread through PrinterCheckRunnable. Any other status raises
 * a fiscal-device-not-connected alert and completes the move callback with false.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeStatusListener implements cPrintParser.OnFiscalizeStatus {
    public final MoveTicketLineCallback moveTicketLine;

    public FiscalizeStatusListener(MoveTicketLineCallback moveTicketLine) {
        this.moveTicketLine = moveTicketLine;
    }

    @Override
    public void onStatus(Transmission.Status fiscalizeStatus) {
        // OK is always posted, even when already on the main thread, so the printer check runs in
        // a later message.
        if (fiscalizeStatus == Transmission.Status.OK) {
            new Handler(Looper.getMainLooper()).post(new PrinterCheckRunnable(FiscalizeStatusListener.this));
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            pMessage.ShowMessage(moveTicketLine.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
            if (moveTicketLine.callback != null)
                moveTicketLine.callback.completed(false);
        } else {
            new Handler(Looper.getMainLooper()).post(new FiscalDeviceMissingRunnable(FiscalizeStatusListener.this));
        }
    }
}
