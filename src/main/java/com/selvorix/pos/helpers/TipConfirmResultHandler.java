/*
 * Carries the payment, amount and tip captured at click time into the answer of the large-tip
 * question, so that doPostAuthPayment runs with them only after the user confirms.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class TipConfirmResultHandler  implements pQuestion.OnDialogResult {

    public final TipButtonClickHandler buttonClickHandler;
    public final sdTicketPayment payment;
    public final double ammount;
    public final double tipValue;

    /**
     * The gateway is not stored here; it is read from buttonClickHandler when the payment runs.
     */
    public TipConfirmResultHandler(TipButtonClickHandler buttonClickHandler, sdTicketPayment payment, double ammount, double tipValue) {
        this.buttonClickHandler = buttonClickHandler;
        this.payment = payment;
        this.ammount = ammount;
        this.tipValue = tipValue;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Any answer other than OK skips the payment, and nothing else is reset here.
        if (result == pQuestion.DialogResult.OK) {
            this.buttonClickHandler.actionListener.searchReceipts.doPostAuthPayment(
                this.payment,
                this.buttonClickHandler.gateway,
                this.ammount,
                this.tipValue);
        }
    }
}
