/*
 * Finishes a cashless identity-card assignment after the ticket's customer has been changed. The
 * constructor stores the account data, the customer values and an optional card processor, and
 * onFinished only posts work to the main looper. That work links the account and identity card to
 * the activity's current ticket, then shows an information message with the customer name and the
 * formatted balance. Once the message's runnable fires, card.applied() is posted to the main
 * looper, so it runs after the ticket already carries the cashless data.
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

public class CashlessAssignListener implements cTicketView.IChangeCustomerFinished {
    public final pSales owner;
    public final cPersistCashLess.CashLessIdentityCardAndAccountResultData data;
    public final ContentValues values;
    public final pSales.IProcessIdentityCard card;

    public CashlessAssignListener(final pSales owner,
                                  final cPersistCashLess.CashLessIdentityCardAndAccountResultData data,
                                  final ContentValues values,
                                  final pSales.IProcessIdentityCard card) {
        this.owner = owner;
        this.data = data;
        this.values = values;
        this.card = card;
    }

    @Override
    public void onFinished() {
        new Handler(Looper.getMainLooper()).post(() -> {
            applyCashlessResult(data, values, card);
        });
    }

    private void applyCashlessResult(cPersistCashLess.CashLessIdentityCardAndAccountResultData data,
                                     ContentValues values, pSales.IProcessIdentityCard card) {
        // The assignment must come before the message, so the ticket already holds the account and
        // card when the user is told it succeeded.
        cPersistCashLess.assignCashlessInformationToTicket(data.account, data.identityCard, pSales.getCurrentTicket(owner));

        String lblBalance = psCommon.INSTANCE.getNFormat().format(data.account.balance);
        // The localized template receives the "Nombre" entry of values and the balance formatted
        // with the shared number format, in that order.
        String lblAssignedMessage = String.format(cCommon.getLanguageString(R.string.CashlessAssignedOk), values.getAsString("Nombre"), lblBalance);
        pMessage.ShowMessage(
                owner.context,
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                lblAssignedMessage,
                pEnum.MessageKind.Information,
                () -> new Handler(Looper.getMainLooper()).post(() -> {
                    // card may be null, and then only the message is shown.
                    if (card != null)
                        card.applied();
                }));
    }
}
