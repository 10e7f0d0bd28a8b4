/*
 * Turns the result of the identity card and account lookup into a refund operation on the cashless
 * account. The result is handled on the main thread. On success an Operation is filled in from the
 * card, account, ticket invoice code and ticket payment amount, then sent to createOperation. Its
 * result also returns to the main thread and reports either the new balance or an error. A failed
 * lookup shows the returned message, and a null result does nothing.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.Date;

public class IdentityCardAccountCallback implements cPersistCashLess.IIdentityCardAndAccountCallback
{
    public final CashlessConfirmListener confirmListener;
    public final sdTicketPayment ticketPayment;

    public IdentityCardAccountCallback(final CashlessConfirmListener confirmListener,final sdTicketPayment ticketPayment)
    {
        this.confirmListener = confirmListener;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData data)
    {
       new Handler(Looper.getMainLooper()).post(() -> {
           if (data!=null) {
               if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
                   cPersistCashLess.Operation newOperation = new cPersistCashLess.Operation();
                   // The operation id is derived from the current date through pBasics.
                   newOperation.id = pBasics.getIdentifierFromDate(new Date());
                   newOperation.accountId = data.account.id;
                   newOperation.identityCardId = data.identityCard.id;
                   // The description embeds the invoice code composed for the payment's ticket
                   // into the refund text.
                   newOperation.description = String.format(cCommon.getLanguageString(R.string.PersistCashbackOperationRefund), cTicket.getzTicket().ComponeCodigoFactura(pPayment.getTicket(confirmListener.payment)));
                   // The amount comes from getImporteDivisa of the confirmed ticket payment, and
                   // the same value appears in the success message.
                   newOperation.amount = ticketPayment.getImporteDivisa();
                   // Type and status are stored as their numeric values, marking the operation as
                   // an active refund.
                   newOperation.operationType = cPersistCashLess.OperationType.Refund.value();
                   newOperation.status = cPersistCashLess.OperationStatus.Active.value();
                   newOperation.creationDate = pBasics.getFieldFromDate(new Date());

                   // The creation result is reposted to the main looper before any message is
                   // shown.
                   cPersistCashLess.createOperation(newOperation, operationResult -> new Handler(Looper.getMainLooper()).post(() -> {
                       if (operationResult.result == cPersistCashLess.CashLessOperationResult.Success) {
                           // The message shows the refunded amount and the updatedBalance returned
                           // by the operation, both number-formatted.
                           String msg = String.format(cCommon.getLanguageString(R.string.RefundOperationCreated),
                                   psCommon.INSTANCE.getNFormat().format(ticketPayment.getImporteDivisa()),
                                   psCommon.INSTANCE.getNFormat().format(operationResult.updatedBalance));
                           pMessage.ShowMessage(confirmListener.payment, cCommon.getLanguageString(R.string.Informacion_al_usuario), msg, pEnum.MessageKind.Information);
                       } else {
                           // there has been an error
                           pMessage.ShowMessage(confirmListener.payment, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                   cCommon.getLanguageString(R.string.ErrorCreatingRechargeOperation),
                                   pEnum.MessageKind.Alert);
                       }

                   }));
               } else {
                   // there 's been an error
                   pMessage.ShowMessage(confirmListener.payment, cCommon.getLanguageString(R.string.Informacion_al_usuario), data.message, pEnum.MessageKind.Alert);
               }
           }

       });
    }
}
