/*
 * Adapts the exporter payment callback interface to TicketCompletedHandler. When an exporter
 * reports back, it completes the charge by calling finishCobroAndSendHotel on the handler's outer
 * object, passing the payment struct from the report and the ticket the handler saved.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class ExporterPaymentCallback implements cExporterPaymentSkeleton.OnExporterPaymentCallBack {
    private final TicketCompletedHandler handler;

    public ExporterPaymentCallback(TicketCompletedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String message, int hotelID, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment ticketPayment) {
        handler.outer.finishCobroAndSendHotel(paymentStruct, handler.savedTicket);
    }
}
