/*
 * Runs when the split-ticket question is answered, unless it was cancelled. It totals what is
 * already paid on the ticket and subtracts that from total plus tip plus fee, which gives the
 * amount left to split. It then opens a guest-split card for guestCount guests and wires
 * DivideGuestsButtonHandler to it, sharing this callback's owner and removal flag. OK selects
 * automatic distribution; any other non-cancel result selects manual splitting.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.helpers.cPaymentGuests;

import java.util.ArrayList;

import com.selvorix.pos.commons.persistence.TicketTotals;

class DividePaymentDialogCallback implements pQuestion.OnDialogResult {
    final pPayment owner;
    final boolean removeExistingPayments;
    private final double guestCount;

    DividePaymentDialogCallback(pPayment owner, boolean removeExistingPayments, double guestCount) {
        this.owner = owner;
        this.removeExistingPayments = removeExistingPayments;
        this.guestCount = guestCount;
    }

    @Override
    public void onResult(Object formClose, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.CANCEL) {
            return;
        }
        double paymentsAmount = 0;
        ArrayList<sdTicketPayment> pagosTicket = pPayment.getTicket(owner).GetPagosTicket();
        for (sdTicketPayment actualPagosTicket : pagosTicket) {
            // Lines in state D are skipped. A cash-back line that also passes the first test is
            // added and then subtracted, so it nets zero. If it has a PAYMENT_ID and a state other
            // than T, it nets minus its amount.
            if (!pBasics.isEquals(actualPagosTicket.getEstado(), "D")) {
                if (!owner.isPrepaymentType(actualPagosTicket.getMedioPago()) && !owner.isFiscalPaymentType(actualPagosTicket.getMedioPago()))
                    paymentsAmount += actualPagosTicket.getImporte();
                if (pPayment.isCashBack(actualPagosTicket.getMedioPago()) && !pBasics.isNotNullAndEmpty(actualPagosTicket.getPAYMENT_ID()))
                    paymentsAmount -= actualPagosTicket.getImporte();
                if (pPayment.isCashBack(actualPagosTicket.getMedioPago()) && pBasics.isNotNullAndEmpty(actualPagosTicket.getPAYMENT_ID())) {					/* Si tiene PAYMENT_ID, revertimos el handling */
                    if (!pBasics.isEquals("T", actualPagosTicket.getEstado()))
                        paymentsAmount -= (actualPagosTicket.getImporte() * 2);
                    else
                        paymentsAmount -= actualPagosTicket.getImporte();
                }
            }
        }
        // The paid sum is scaled by the owner's currency rate before it is subtracted from the
        // totals.
        paymentsAmount *= owner.currencyRate;
        // Existing payments will be removed by the button handler, so they must not reduce the
        // amount to split. For example, with total 100, tip 10 and 30 already paid, the split is
        // 80 without removal and 110 with it.
        if (removeExistingPayments)
            paymentsAmount = 0;
        cPaymentGuests paymentSplitter = new cPaymentGuests(owner, owner);
        paymentSplitter.DescripcionActual = cCommon.getLanguageString(R.string.dividir_ticket_default);
        paymentSplitter.NumComensales = guestCount;
        paymentSplitter.ReceiptAmount = TicketTotals.getTotal(owner.ticket) + owner.getTipValue() + owner.getFeeValue() - paymentsAmount;
        // OK sets automatic distribution and clears the header's manual flag; any other non-cancel
        // result sets both the other way.
        if (dialogResult == pQuestion.DialogResult.OK) {
            paymentSplitter.AutoDistribute = true;
            owner.ticket.GetCabecera().DividirManual = false;
            owner.ticket.GetCabecera().setDividirEntre(owner.ticket.GetCabecera().getDividirEntre());
        } else {
            paymentSplitter.AutoDistribute = false;
            owner.ticket.GetCabecera().DividirManual = true;
            owner.ticket.GetCabecera().setDividirEntre(owner.ticket.GetCabecera().getDividirEntre());
        }
        paymentSplitter.setCardCaption(cCommon.getLanguageString(R.string.dividir_ticket_assist));
        paymentSplitter.setCardKind(pEnum.CardKind.Unbound);
        paymentSplitter.setCardParent(owner);
        paymentSplitter.setOnSetValueButtonClickHandler(new DivideGuestsButtonHandler(this, paymentSplitter));
        // The layout is created last, after caption, kind, parent and handler are set.
        paymentSplitter.createLayout("main");
        return;
    }
}
