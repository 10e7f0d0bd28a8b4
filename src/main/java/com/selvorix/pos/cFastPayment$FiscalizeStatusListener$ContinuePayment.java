/*
 * Main-thread continuation posted by the fiscal status listener. The payment gateway charges
 * paidTotal only when the gateway is enabled, cobroKind is not AlreadyCompleted and extraAmount is
 * non-zero; every other case goes to doFinalizeCashlessPayment with a null second argument.
 */
package com.selvorix.pos;

public class cFastPayment$FiscalizeStatusListener$ContinuePayment implements Runnable {
    public final cFastPayment$FiscalizeStatusListener outer;

    public cFastPayment$FiscalizeStatusListener$ContinuePayment(final cFastPayment$FiscalizeStatusListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        cFastPayment payment = outer.outer;
        if (payment.isPaymentGatewayEnabled()) {
            if (payment.cobroKind!=cFastPayment.FastCobroKindEnum.AlreadyCompleted) {
                if (payment.extraAmount!=0)
                    payment.payUsingPaymentGateway(payment.paidTotal,outer.ticketPayment);
                else
                    payment.doFinalizeCashlessPayment(outer.ticketPayment,null);
            }
            else
                payment.doFinalizeCashlessPayment(outer.ticketPayment,null);
        }
        else
            payment.doFinalizeCashlessPayment(outer.ticketPayment,null);
    }
}
