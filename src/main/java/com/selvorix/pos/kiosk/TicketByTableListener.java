/*
 * Handles the ticket fetched for an occupied table. It first dismisses the busy dialog. A ticket
 * carrying PROFORMA extra data shows an alert whose dismissal finishes the kiosk; any other ticket
 * is opened in the ticket view. A successful query with no ticket, or a failed query, pre-creates
 * an empty ticket instead, and without a ticket view the kiosk is force-closed.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class TicketByTableListener implements cDBTicket.OncCommCompleted {
    public final TableFreeListener tableFree;

    public TicketByTableListener(TableFreeListener tableFreeListener) {
        this.tableFree = tableFreeListener;
    }

    @Override
    public void onCompleted(syTickets.syResult syResult, sdTicket sdTicket) {
        // The dialog is dismissed first on every result, under the object from
        // pKioskSales.getSyncObject().
        synchronized (pKioskSales.getSyncObject()) {
            inoutBusy.destroy(this.tableFree.zoneHandler.kiosk.busyDialog);
            this.tableFree.zoneHandler.kiosk.busyDialog = null;
        }
        if (syResult == syTickets.syResult.syOK) {
            if (sdTicket != null) {
                // A requested proforma prevents opening the ticket; ProformaMessageCallback
                // finishes the kiosk once the alert is dismissed.
                if (sdTicket.GetInfoExtraTicket("PROFORMA") != null) {
                    pMessage.ShowMessage(this.tableFree.zoneHandler.kiosk.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.PROFORMA_SOLICITADA), pEnum.MessageKind.Alert,
                            new ProformaMessageCallback(this));
                    return;
                } else if (this.tableFree.zoneHandler.kiosk.ticketView != null) {
                    // The existing ticket is located by the register and ticket number from its
                    // header.
                    this.tableFree.zoneHandler.kiosk.ticketView.ShowTicket(sdTicket.GetCabecera().getCaja(), sdTicket.GetCabecera().getNumticket());
                    return;
                } else {
                    this.tableFree.zoneHandler.kiosk.forceDirectClose();
                    return;
                }
            }
            // syOK with no ticket calls PreCreateNewTicket again with an empty tag and seat.
            if (this.tableFree.zoneHandler.kiosk.ticketView != null) {
                this.tableFree.zoneHandler.kiosk.ticketView.PreCreateNewTicket("", "", this.tableFree.zoneHandler.kiosk.caja);
                return;
            }
            this.tableFree.zoneHandler.kiosk.forceDirectClose();
            return;
        }
        // Any non-OK result is handled the same way as an empty result.
        if (this.tableFree.zoneHandler.kiosk.ticketView != null) {
            this.tableFree.zoneHandler.kiosk.ticketView.PreCreateNewTicket("", "", this.tableFree.zoneHandler.kiosk.caja);
        } else {
            this.tableFree.zoneHandler.kiosk.forceDirectClose();
        }
    }
}
