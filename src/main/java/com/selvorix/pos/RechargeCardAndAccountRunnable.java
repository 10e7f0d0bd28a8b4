/*
 * Runs on the main looper with the card and account found for a recharge and decides whether the
 * recharge may go ahead. A failed lookup shows the message carried in the result, and an expired
 * card or an expired account shows an alert. Otherwise a Recharge operation is built and passed to
 * cPersistCashLess.createOperation. Its result goes to RechargeOperationCallback and then to
 * RechargeOperationResultMessageRunnable. The two schedule helpers each post a cloud pull to the
 * main looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.cloud.system.EmptyCloudPullRunnable;
import com.selvorix.pos.commons.persistence.cPersistCashLess;

import java.util.Date;

public class RechargeCardAndAccountRunnable implements Runnable {
    public final IdentityCardAndAccountCallback identityCardAndAccountCallback;
    public final cPersistCashLess.CashLessIdentityCardAndAccountResultData cardAndAccountData;

    public RechargeCardAndAccountRunnable(IdentityCardAndAccountCallback identityCardAndAccountCallback, cPersistCashLess.CashLessIdentityCardAndAccountResultData cardAndAccountData) {
        this.identityCardAndAccountCallback = identityCardAndAccountCallback;
        this.cardAndAccountData = cardAndAccountData;
    }

    @Override
    public void run() {
        if (cardAndAccountData.result == cPersistCashLess.CashLessOperationResult.Success) {
            // The card is checked before the account, so when both have expired only the card
            // alert is shown and no operation is created.
            if (cardAndAccountData.identityCard.isExpired()) {
                pMessage.ShowMessage(
                        pSales.getContext(identityCardAndAccountCallback.parentCallback.parent.outer),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.IdentityCardExpired),
                        pEnum.MessageKind.Alert,
                        () -> onCashLessCancelled()
                );
            } else if (cardAndAccountData.account.isExpired()) {
                pMessage.ShowMessage(
                        pSales.getContext(identityCardAndAccountCallback.parentCallback.parent.outer),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.AccountExpired),
                        pEnum.MessageKind.Alert,
                        () -> onCashLessDone()
                );
            } else {
                cPersistCashLess.Operation operation = new cPersistCashLess.Operation();
                // The operation id comes from the current date through
                // pBasics.getIdentifierFromDate. The amount is the one requested in accountData,
                // not a value read from the account.
                operation.id = pBasics.getIdentifierFromDate(new Date());
                operation.accountId = cardAndAccountData.account.id;
                operation.identityCardId = cardAndAccountData.identityCard.id;
                operation.description = cCommon.getLanguageString(R.string.PersistCashbackOperationRechage);
                operation.amount = identityCardAndAccountCallback.accountData.amount;
                operation.operationType = cPersistCashLess.OperationType.Recharge.value();
                operation.status = cPersistCashLess.OperationStatus.Active.value();
                operation.creationDate = pBasics.getFieldFromDate(new Date());
                // RechargeOperationCallback keeps this runnable so the result message can later
                // read the requested amount and reach the pSales screen.
                cPersistCashLess.createOperation(operation, new RechargeOperationCallback(this));
            }
        } else {
            // The alert shows the result's own message text instead of a language resource.
            pMessage.ShowMessage(
                    pSales.getContext(identityCardAndAccountCallback.parentCallback.parent.outer),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cardAndAccountData.message,
                    pEnum.MessageKind.Alert
            );
        }
    }

    public static void onRechargeClosed() {
    }

    public static void onRechargeDismissed() {
    }

    public static void onCashLessCancelled() {
    }

    public static void onCashLessDone() {
    }

    /**
     * Posts a new EmptyCloudPullRunnable to the main looper; scheduleCloudRefresh below does
     * exactly the same.
     */
    public static void scheduleCloudSync() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new EmptyCloudPullRunnable());
    }

    public static void scheduleCloudRefresh() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new EmptyCloudPullRunnable());
    }

}
