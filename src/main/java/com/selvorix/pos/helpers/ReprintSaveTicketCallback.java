/*
 * Callback of the success message shown after the print prompt when a rectified ticket exists. It
 * marks some of that ticket's payments, makes sure a busy dialog is showing, and saves the ticket
 * without kitchen printing. ReprintSaveCompletedHandler then takes over.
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

public class ReprintSaveTicketCallback implements pMessage.OnMessageCallback {
    public final PrintRefundPromptResult outer;

    public ReprintSaveTicketCallback(final PrintRefundPromptResult outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        // A payment gets state "D" when it has a PAYMENT_ID and matches method "T", or when the
        // device has an auto drawer configured and it matches method "C". Other payments keep
        // their state.
        for(sdTicketPayment currentPayment:this.outer.outer.rectifiedTicket.GetPagosTicket()) {
            if ((pBasics.isNotNullAndEmpty(currentPayment.getPAYMENT_ID()) && (TicketPaymentMatcher.isPaymentMethod(currentPayment, "T")))
                    || (dDevices.isDeviceAutoDrawerConfigured() && (TicketPaymentMatcher.isPaymentMethod(currentPayment, "C"))))
                currentPayment.setEstado("D");
        }
        synchronized (cSearchReceipts.LOCK) {
            // A dialog is created only if none is showing, so this never stacks a second one.
            if (this.outer.outer.outer.busyDialog == null)
                this.outer.outer.outer.busyDialog = inoutBusy.show(this.outer.outer.outer.getContext(), true);
        }

        cDBTicket.cCommSaveTicket commSaveTicket = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
        saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveData.TICKET = this.outer.outer.rectifiedTicket;
        saveData.PRINTKITCHEN = false;
        commSaveTicket.SetOncCommCompleted(new ReprintSaveCompletedHandler(this));
        commSaveTicket.execute(saveData);
    }
}
