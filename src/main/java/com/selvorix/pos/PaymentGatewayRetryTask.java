/*
 * Main-thread task posted after a gateway reprint returns. It makes the same
 * payUsingPaymentGateway call as PaymentGatewayContinueTask and reads pendingAmount and
 * pendingPayment when it runs, not when it is built.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cTicket;

public class PaymentGatewayRetryTask implements Runnable {
    public final PaymentResultHandler handler;
    public final cTicket.PaymentStructCommon paymentStruct;
    public final boolean flag;

    public PaymentGatewayRetryTask(PaymentResultHandler handler, cTicket.PaymentStructCommon paymentStruct, boolean flag) {
        this.handler = handler;
        this.paymentStruct = paymentStruct;
        this.flag = flag;
    }

    @Override
    public void run() {
        handler.fastPayment.payUsingPaymentGateway(handler.fastPayment.pendingAmount, handler.fastPayment.pendingPayment, paymentStruct, flag);
    }
}
