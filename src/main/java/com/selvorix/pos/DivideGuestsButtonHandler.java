/*
 * Handles the confirm button of the guest-split card that DividePaymentDialogCallback builds. On
 * button 0 it stores the divide text on the ticket and clears earlier payments if the callback
 * asked for that. It then adds the automatic tip and, for each guest, loads the amount into the
 * owner's keyboard and adds a payment with that guest's tender media. The click is always reported
 * as handled.
 */
package com.selvorix.pos;

import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.helpers.cPaymentGuests;

import java.util.ArrayList;

/**
 * Handles the value button of the guest-division card: stores the divide
 * text on the ticket and registers one payment per guest with its
 * tender media.
 */
class DivideGuestsButtonHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    private final DividePaymentDialogCallback callback;
    private final cPaymentGuests guests;

    DivideGuestsButtonHandler(DividePaymentDialogCallback callback, cPaymentGuests guests) {
        this.callback = callback;
        this.guests = guests;
    }

    @Override
    public Boolean ValueButtonClick(Object sender, int buttonId, ArrayList<String> strings) {
        // Only button 0 does any work; every other id falls through and still returns true.
        if (buttonId == 0) {
            pPayment.getTicket(callback.owner).SetInfoExtraTicket("DIVIDE_TEXT", guests.GetDivideText());
            ArrayList<cPaymentGuests.Payment> payments = guests.GetPayments();
            // Removal comes before any new payment is added, so the guest payments added below are
            // not removed with the old ones.
            if (callback.removeExistingPayments)
                pPayment.removePagos(callback.owner.ticket);
            callback.owner.addAutomaticTip();
            if (payments != null) {
                for (cPaymentGuests.Payment payment : payments) {
                    // Each amount reaches the owner through its keyboard value, set just before
                    // the matching add call, so the two lines must stay paired and in this order.
                    callback.owner.keyboard.setValue((float) payment.Amount);
                    callback.owner.addPaymentMethodWithPositionCheck(payment.TenderMedia);
                }
            }
        }
        return true;
    }
}
