/*
 * Prints a ticket once the user confirms a dialog. On the main looper it calls
 * cPrintParser.PrintTicket with the six stored arguments; from any other thread it posts a
 * TicketPrintConfirmRunnable carrying the answer, so printing still happens on the main looper. A
 * false answer prints nothing.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;

import java.io.IOException;

public class TicketPrintConfirmListener implements inoutMessageBox.OnDialogResult {
    public final cTicket.zTicket ticket;
    public final sdTicket ticketRecord;
    public final int copyCount;
    public final Boolean reprint;
    public final boolean extraFlag;
    public final boolean lastFlag;

    public TicketPrintConfirmListener(cTicket.zTicket ticket, sdTicket ticketRecord, int copyCount, Boolean reprint, boolean extraFlag, boolean lastFlag) {
        this.ticket = ticket;
        this.ticketRecord = ticketRecord;
        this.copyCount = copyCount;
        this.reprint = reprint;
        this.extraFlag = extraFlag;
        this.lastFlag = lastFlag;
    }


    @Override
    public void onResult(Object sender, Boolean result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            if (result) {
                try {
                    cPrintParser.PrintTicket(ticket,ticketRecord,copyCount,reprint,extraFlag,lastFlag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new TicketPrintConfirmRunnable(this, result));
        }
    }
}
