/*
 * Main-thread task posted at the end of a successful gateway result. It resumes
 * payUsingPaymentGateway with the pending amount and payment held on cFastPayment, passing the
 * result's payment struct and the voucher flag.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cTicket;

public class PaymentGatewayContinueTask implements Runnable {
    public final PaymentResultHandler handler;
    public final cTicket.PaymentStructCommon paymentStruct;
    public final boolean flag;

    public PaymentGatewayContinueTask(PaymentResultHandler handler, cTicket.PaymentStructCommon paymentStruct, boolean flag) {
        this.handler = handler;
        this.paymentStruct = paymentStruct;
        this.flag = flag;
    }

    @Override
    public void run() {
        handler.fastPayment.payUsingPaymentGateway(handler.fastPayment.pendingAmount, handler.fastPayment.pendingPayment, paymentStruct, flag);
    }
}
