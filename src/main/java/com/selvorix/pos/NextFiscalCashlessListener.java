/*
 * Once the next fiscal number for the ticket arrives, builds a cashless Pay operation for the
 * payment amount against the looked-up account and asks cPersistCashLess to create it. On success
 * the main thread shows the amount and the updated balance returned with the result. It also
 * passes a CashlessAssignMessageCallback carrying the previous and computed new balance, the
 * operation and both payments, so the ticket can be updated and finalized. On failure it shows an
 * alert and calls CobroRapidoListener(false).
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cDBTicket;

import java.util.Date;

public class NextFiscalCashlessListener implements cDBTicket.cCommPrefetchNextFiscal.OnNextFiscalListener {

    public final cPersistCashLess.CashLessIdentityCardAndAccountResultData identityData;
    public final sdTicketPayment payment;
    public final CashlessIdentityCallback identityCallback;
    public final sdTicketPayment finalPayment;
    public final cTicket.PaymentStructCommon common;

    public NextFiscalCashlessListener(CashlessIdentityCallback identityCallback,
                                      cPersistCashLess.CashLessIdentityCardAndAccountResultData identityData, sdTicketPayment payment, sdTicketPayment finalPayment, cTicket.PaymentStructCommon common) {
        this.identityCallback = identityCallback;
        this.identityData = identityData;
        this.payment = payment;
        this.finalPayment = finalPayment;
        this.common = common;

    }

    @Override
    public void onNextFiscalReceived(Boolean isAmend, Integer currentNumber) {

        // newBalance is computed locally; for example, a balance of 50.00 and an ImporteDivisa of
        // 12.50 give 37.50. The message below shows result.updatedBalance instead.
        double balance = identityData.account.balance;
        double newBalance = balance - payment.getImporteDivisa();

        cPersistCashLess.Operation operation = new cPersistCashLess.Operation();
        // operation.id later becomes the payment's PAYMENT_ID in CashlessAssignMessageCallback.
        operation.id = pBasics.getIdentifierFromDate(new Date());
        operation.accountId = identityData.account.id;
        operation.identityCardId = identityData.identityCard.id;
        // The description is filled with the code ComponeCodigoFactura builds from the ticket's
        // fiscal series, its IdLocal, the CAJA config value and the fetched currentNumber.
        operation.description = String.format(cCommon.getLanguageString(R.string.PersistCashbackOperationPay),
                cTicket.getzTicket().ComponeCodigoFactura(identityCallback.confirmListener.fastPayment.TICKET.GetCabecera().getSerieFiscal(), identityCallback.confirmListener.fastPayment.TICKET.GetCabecera().getIdLocal(), fpConfigData.getConfig("CAJA", "CAJA"), currentNumber));
        operation.amount = payment.getImporteDivisa();
        operation.operationType = cPersistCashLess.OperationType.Pay.value();
        operation.status = cPersistCashLess.OperationStatus.Active.value();
        operation.creationDate = pBasics.getFieldFromDate(new Date());

        // createOperation reports through this lambda, and the handling is posted to the main
        // looper because it shows messages and continues the ticket flow.
        cPersistCashLess.createOperation(operation, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.result == cPersistCashLess.CashLessOperationResult.Success) {
                    String msg = String.format(cCommon.getLanguageString(R.string.PayOperationCreated),
                            psCommon.INSTANCE.getNFormat().format(payment.getImporteDivisa()),
                            psCommon.INSTANCE.getNFormat().format(result.updatedBalance)
                    );
                    // The callback gets balance and newBalance as computed before the call, not
                    // result.updatedBalance.
                    pMessage.ShowMessage(identityCallback.confirmListener.fastPayment.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            msg,
                            pEnum.MessageKind.Information,
                            new CashlessAssignMessageCallback(
                                    this,
                                    balance,
                                    newBalance,
                                    payment,
                                    operation,
                                    finalPayment,
                                    common
                            ));

                } else {
                    pMessage.ShowMessage(identityCallback.confirmListener.fastPayment.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.ErrorCreatingPayOperation),
                            pEnum.MessageKind.Alert);
                    // Any result other than Success ends the flow here after the alert.
                    identityCallback.confirmListener.fastPayment.CobroRapidoListener(false);
                }
            });
        });
    }
}
