/*
 * Handles the answer to the printer-offline question for a ticket. A true answer on the main
 * looper retries cPrintParser.PrintTicket with the dialog's five stored arguments. An answer
 * arriving on another thread is posted to the main looper as a TicketPrinterOfflineRunnable.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;

import java.io.IOException;

public class TicketPrinterOfflineListener implements inoutMessageBox.OnDialogResult {
    public final TicketPrinterOfflineDialog owner;

    public TicketPrinterOfflineListener(final TicketPrinterOfflineDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            if (result) {
                try {
                    cPrintParser.PrintTicket(owner.ticket, owner.ticketRecord, owner.copyCount, owner.reprint, owner.extraFlag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new TicketPrinterOfflineRunnable(this, result));
        }
    }
}
