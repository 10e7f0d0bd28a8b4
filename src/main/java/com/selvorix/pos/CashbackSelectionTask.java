/*
 * Maps the checked row index from the cashback dialog to a payment, or to none, and builds a
 * confirmation message showing the chosen amount. It then shows that message non-modally with a
 * SecondCashbackDialogListener attached, which receives the chosen payment.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class CashbackSelectionTask implements Runnable {
   public final CashbackDialogClickListener clickListener;
   public final int index;

   public CashbackSelectionTask(CashbackDialogClickListener clickListener, int index) {
      this.clickListener = clickListener;
      this.index = index;
   }

    @Override
    public void run() {
        sdTicketPayment newPayment;
        // The labels list may begin with the CASHBACK_NOINCLUIR entry. Picking that label gives no
        // payment, and when it sits at row 0 every payment row is shifted by one: with labels
        // [NOINCLUIR, a, b], index 2 reads payments.get(1).
        if (pBasics.isEquals((String) this.clickListener.labels.get(this.index), cCommon.getLanguageString(R.string.CASHBACK_NOINCLUIR))) {
            newPayment = null;
        } else if (pBasics.isEquals((String) this.clickListener.labels.get(0), cCommon.getLanguageString(R.string.CASHBACK_NOINCLUIR))) {
            newPayment = (sdTicketPayment) this.clickListener.payments.get(this.index - 1);
        } else {
            newPayment = (sdTicketPayment) this.clickListener.payments.get(this.index);
        }

        String message = (newPayment == null)
                ? cCommon.getLanguageString(R.string.PAYMENT_CASHBACK_NOSELECTED)
                : String.format(cCommon.getLanguageString(R.string.PAYMENT_CASHBACK_SELECTED), cMain.getNFormat().format(newPayment.getImporte()));

        pQuestion confirmation = new pQuestion(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                message,
                this.clickListener.fastPayment.context
        );
        confirmation.setOnDialogResult(new SecondCashbackDialogListener(this, newPayment));
        confirmation.RunNoModal();
    }
}
