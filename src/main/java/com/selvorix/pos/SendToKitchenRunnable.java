/*
 * Sends the current ticket to the kitchen. It adds the order as a serve-dish group, shows a busy
 * dialog if none is up, and saves the ticket with the kitchen flag through
 * cDBTicket.cCommSaveTicket. The completion handler removes the dialog, then either posts
 * KitchenErrorRunnable or copies back the kitchen code and conciliates production.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SendToKitchenRunnable implements Runnable {
    final ConfirmKitchenListener listener;

    public SendToKitchenRunnable(ConfirmKitchenListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        pSales.getCurrentTicket(listener.sales).addServeDishGroup(
                listener.kitchenOrder);

        // An existing busy dialog is reused. A local connection gets a transparent one, and any
        // other connection gets the regular one.
        if (listener.sales.busyDialog == null) {
            if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                listener.sales.busyDialog = inoutBusy.showTransparent(listener.sales);
            } else {
                listener.sales.busyDialog = inoutBusy.show(listener.sales, true);
            }
        }

        cDBTicket.cCommSaveTicket saveTicketComm = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
        saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveData.TICKET = listener.sales.ticket;
        saveData.ORDERKITCHEN = listener.kitchenOrder;
        saveData.PASSTOKITCHEN = true;

        // The handler receives the save result and the saved ticket. On any result other than syOK
        // it stops after posting the error and leaves the local ticket unchanged.
        saveTicketComm.SetOncCommCompleted((result, ticket) -> {
            inoutBusy.destroy(listener.sales.busyDialog);
            if (result != syTickets.syResult.syOK) {
                new Handler(Looper.getMainLooper()).post(new KitchenErrorRunnable(SendToKitchenRunnable.this));
                return;
            }

            // Only the kitchen code is taken from the returned ticket; the screen keeps its own
            // ticket object.
            listener.sales.ticket.GetCabecera().setCodigoCocina(ticket.GetCabecera().getCodigoCocina());
            cProduction.conciliateTicket(listener.sales.ticket, listener.kitchenOrder, null);
        });

        saveTicketComm.execute(saveData);
    }
}
