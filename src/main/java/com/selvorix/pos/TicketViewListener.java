/*
 * Receives a ticket loaded for deletion and voids it locally unless it has payments. A ticket with
 * active or inherited payments gets an alert instead. Otherwise it is voided through the current
 * zTicket, a Receipts log entry records its terminal and number, and the park screen's ticket list
 * is refreshed.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

public class TicketViewListener implements cTicketViewAdapterV3.OnProductoTicketListener {
    public final DeleteConfirmPrinterStatusHandler printerHandler;

    public TicketViewListener(final DeleteConfirmPrinterStatusHandler printerHandler) {
        this.printerHandler = printerHandler;
    }

    /**
     * onTicketReaded reaches this through a main-thread post.
     */
    private void showPaidTicketMessage() {
        pMessage.ShowMessage(pPark.contextOf(this.printerHandler.confirmListener.deleteHandler.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"),
                pEnum.MessageKind.Alert);
    }

    @Override
    public void onTicketReaded(sdTicket sdTicket) {
        // A null ticket ends here with no message.
        if (sdTicket != null) {
            if (sdTicket.hasActiveOrInheritedPayments()) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Nothing is voided or logged for a ticket with payments.
                handler.post(() -> showPaidTicketMessage());
            } else {
                cTicket.getzTicket().VoidTicket(sdTicket);
                // The entry uses the header's terminal and ticket number, for example "Terminal=1;
                // Receipt=25".
                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + sdTicket.GetCabecera().getCaja() + "; Receipt=" + sdTicket.GetCabecera().getNumticket());
                // The refresh is not posted, so it runs on whichever thread called onTicketReaded.
                pPark.refreshTickets(this.printerHandler.confirmListener.deleteHandler.park);
            }
        }
    }

    @Override
    public void onTicketChanged(sdTicket sdTicket) {
    }
}
