/*
 * Shows a non-modal question box whose title and PRINTER_OFFLINE text come from the
 * master-language strings. The answer goes to a TicketPrinterOfflineListener, which reads the
 * ticket arguments stored here. Unlike the confirm path it keeps no last flag, so the retry uses
 * the five-argument PrintTicket.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketPrinterOfflineDialog implements Runnable {
    public final cTicket.zTicket ticket;
    public final sdTicket ticketRecord;
    public final int copyCount;
    public final Boolean reprint;
    public final boolean extraFlag;

    public TicketPrinterOfflineDialog(cTicket.zTicket ticket, sdTicket ticketRecord, int copyCount, Boolean reprint, boolean extraFlag) {
        this.ticket = ticket;
        this.ticketRecord = ticketRecord;
        this.copyCount = copyCount;
        this.reprint = reprint;
        this.extraFlag = extraFlag;
    }

    @Override
    public void run() {
        inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.INSTANCE.getContext());
        msg.setKind(pEnum.MessageKind.Question);
        // The listener holds this object, so the retry uses exactly the ticket, record, copy
        // count, reprint and extra flag given to the constructor.
        msg.setOnDialogResult(new TicketPrinterOfflineListener(this));
        msg.RunNoModal();
    }

}
