/*
 * Runs when the hotel step finishes: passes the ticket to SendVendingMachine, then picks one of
 * three endings. A non-empty address from ticketMustEmail, or a CAJA/FORCEEMAIL setting of "S",
 * sends the ticket email and chains to EmailSentCallback. Failing that, a voucher email is sent
 * when the mEXPY object requires one. Otherwise CobroRapidoListener(true) is called directly.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;

public class PaymentFinishedHandler implements com.selvorix.pos.HotelCallback {
    public final cFastPayment outer;
    public final sdTicket savedTicket;
    public final cTicket.PaymentStructCommon savedCommon;

    public PaymentFinishedHandler(cFastPayment outer, sdTicket ticket, cTicket.PaymentStructCommon common) {
        this.outer = outer;
        this.savedTicket = ticket;
        this.savedCommon = common;
    }

    @Override
    public void finished(boolean isSuccess) {
        cTicket.getzTicket().SendVendingMachine(savedTicket);

        // Only the exact value "S" forces email; any other value leaves it off.
        boolean forceEmail = pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "FORCEEMAIL"));
        String email = outer.ticketMustEmail(forceEmail);

        if (pBasics.isNotNullAndEmpty(email) || forceEmail) {
            cFastPayment.sendTicketEmail(savedTicket, email, false, new EmailSentCallback(this));
        } else if (savedCommon != null && outer.mEXPY != null && outer.mEXPY.mustEmailVoucher()) {
            outer.sendPaymentVoucherEmail(savedTicket, savedCommon, "", new VoucherDoneCallback(this));
        } else {
            outer.CobroRapidoListener(true);
        }
    }
}
