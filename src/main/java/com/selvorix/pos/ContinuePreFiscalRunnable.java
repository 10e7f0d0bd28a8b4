/*
 * Packages one deferred call to cFastPayment.continueFinalizePreFiscal so it can be posted to a
 * Handler. The constructor stores the payment, dialog answer, payment index, payment struct and
 * sale ticket in public final fields. run reaches cFastPayment through the given
 * FiscalizeCallback's outer reference and passes those fields along unchanged.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class ContinuePreFiscalRunnable implements Runnable {
    public final FiscalizeCallback callback;
    public final sdTicketPayment ticketPayment;
    public final Boolean dialogResult;
    public final Integer index;
    public final cTicket.PaymentStructCommon paymentStruct;
    public final sdTicket saleTicket;

    public ContinuePreFiscalRunnable(final FiscalizeCallback callback, final sdTicketPayment ticketPayment, final Boolean dialogResult,
            final Integer index, final cTicket.PaymentStructCommon paymentStruct, final sdTicket saleTicket) {
        this.callback = callback;
        this.ticketPayment = ticketPayment;
        this.dialogResult = dialogResult;
        this.index = index;
        this.paymentStruct = paymentStruct;
        this.saleTicket = saleTicket;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes the runnable; FiscalizeCallback posts it to the main
        // looper.
        callback.outer.continueFinalizePreFiscal(ticketPayment, dialogResult, index, paymentStruct, saleTicket);
    }
}
