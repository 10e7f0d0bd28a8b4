/*
 * Maps the payment's getMedioPago code through cTicket.GetTipoMedioPagoByCodigo and compares the
 * result with expectedType using pBasics.isEquals.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public final class TicketPaymentMatcher {
    public static boolean isPaymentMethod(sdTicketPayment payment, String expectedType) {
        return pBasics.isEquals(expectedType, cTicket.GetTipoMedioPagoByCodigo(payment.getMedioPago()));
    }
}
