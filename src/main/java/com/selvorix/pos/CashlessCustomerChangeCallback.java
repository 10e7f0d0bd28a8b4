/*
 * Finishes assigning a cashless account to a payment's ticket once the customer change on the
 * ticket view is done. onFinished posts the work to the main looper. That work copies the account
 * and identity card onto the owner's ticket and shows an information message with the customer's
 * name and balance. From the message's callback, it cancels the payment and tells the card
 * processor the card was applied.
 */
package com.selvorix.pos;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.components.sales.cTicketView;

class CashlessCustomerChangeCallback implements cTicketView.IChangeCustomerFinished {
    private final pPayment owner;
    private final cPersistCashLess.CashLessIdentityCardAndAccountResultData accountResult;
    private final ContentValues values;
    private final pPayment.IProcessIdentityCard card;

    CashlessCustomerChangeCallback(pPayment owner, cPersistCashLess.CashLessIdentityCardAndAccountResultData accountResult, ContentValues values, pPayment.IProcessIdentityCard card) {
        this.owner = owner;
        this.accountResult = accountResult;
        this.values = values;
        this.card = card;
    }

    @Override
    public void onFinished() {
        // Posted rather than run inline, so the ticket and message work runs on the main thread
        // whatever thread finished the change.
        new Handler(Looper.getMainLooper()).post(() -> assignCashlessAndNotify(accountResult,values,card));
    }

    private void assignCashlessAndNotify(cPersistCashLess.CashLessIdentityCardAndAccountResultData accountResult, ContentValues values, pPayment.IProcessIdentityCard card) {
        cPersistCashLess.assignCashlessInformationToTicket(accountResult.account,accountResult.identityCard, pPayment.getTicket(owner));
        // The name comes from the "Nombre" value and the balance is formatted with the shared
        // number format.
        String clienteSaldo = String.format(cCommon.getLanguageString(R.string.CashlessAssignedOk),values.getAsString("Nombre"),psCommon.INSTANCE.getNFormat().format(accountResult.account.balance));
        pMessage.ShowMessage(owner, cCommon.getLanguageString(R.string.Informacion_al_usuario),clienteSaldo, pEnum.MessageKind.Information, () -> postAppliedCallback(card));
    }

    private void postAppliedCallback(pPayment.IProcessIdentityCard card) {
        // Posted again so the rest runs after the message's callback has returned.
        new Handler(Looper.getMainLooper()).post(() -> notifyCardApplied(card));
    }

    private void notifyCardApplied(pPayment.IProcessIdentityCard card) {
        // The payment is cancelled before card.applied runs; with a null card, the payment is only
        // cancelled.
        pPayment.cancelPayment(owner);
        if (card != null)
            card.applied();
    }
}
