/*
 * Callback of the success message shown when the refund was already printed and a rectified ticket
 * exists. It marks matching payments of that ticket, shows a busy dialog if none is up, and saves
 * the ticket without kitchen printing. SaveCompletedHandler handles the result.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.TicketPaymentMatcher;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketAfterRefundMessage implements pMessage.OnMessageCallback {
    public final RefundCompletionRunnable outer;

    public SaveTicketAfterRefundMessage(final RefundCompletionRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        // Before the save, payments are set to state "D" if they have a PAYMENT_ID and method "T",
        // or if they have method "C" while the device has an auto drawer configured.
        for(sdTicketPayment currentPayment:this.outer.rectifiedTicket.GetPagosTicket()) {
            if ((pBasics.isNotNullAndEmpty(currentPayment.getPAYMENT_ID()) && (TicketPaymentMatcher.isPaymentMethod(currentPayment, "T")))
            || (dDevices.isDeviceAutoDrawerConfigured() && (TicketPaymentMatcher.isPaymentMethod(currentPayment, "C"))))
                currentPayment.setEstado("D");
        }
        synchronized (cSearchReceipts.LOCK) {
            // The check and the show run under the shared LOCK, and an existing dialog is reused.
            if (this.outer.outer.busyDialog == null)
                this.outer.outer.busyDialog = inoutBusy.show(this.outer.outer.getContext(), true);
        }

        cDBTicket.cCommSaveTicket commSaveTicket = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
        saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveData.TICKET = this.outer.rectifiedTicket;
        saveData.PRINTKITCHEN = false;
        commSaveTicket.SetOncCommCompleted(new SaveCompletedHandler(this));
        commSaveTicket.execute(saveData);
    }
}
