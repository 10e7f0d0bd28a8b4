/*
 * Shows the final outcome of a recharge on the pSales context, reached through the chain of
 * callbacks from the operation result back to the recharge lookup. Success gives an information
 * message with the recharged amount and the new balance. Any other result gives an alert that the
 * recharge operation could not be created.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class RechargeOperationResultMessageRunnable implements Runnable {
    public final RechargeOperationCallback rechargeOperationCallback;
    public final cPersistCashLess.CashLessOperationResultData data;

    public RechargeOperationResultMessageRunnable(RechargeOperationCallback rechargeOperationCallback, cPersistCashLess.CashLessOperationResultData data) {
        this.rechargeOperationCallback = rechargeOperationCallback;
        this.data = data;
    }

    @Override
    public void run() {
        if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
            // RechargeOperationCreated is a format string with two slots, filled in order by the
            // requested amount and by updatedBalance from the result. psCommon's number format
            // formats both values, so an amount of 10 and an updatedBalance of 25 fill the first
            // and second slots in that format's style.
            String msg = String.format(cCommon.getLanguageString(R.string.RechargeOperationCreated),
                    psCommon.INSTANCE.getNFormat().format(rechargeOperationCallback.rechargeCardRunnable.identityCardAndAccountCallback.accountData.amount),
                    psCommon.INSTANCE.getNFormat().format(data.updatedBalance)
            );
            pMessage.ShowMessage(
                    pSales.getContext(rechargeOperationCallback.rechargeCardRunnable.identityCardAndAccountCallback.parentCallback.parent.outer),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    msg,
                    pEnum.MessageKind.Information
            );
        } else {
            pMessage.ShowMessage(
                    pSales.getContext(rechargeOperationCallback.rechargeCardRunnable.identityCardAndAccountCallback.parentCallback.parent.outer),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.ErrorCreatingRechargeOperation),
                    pEnum.MessageKind.Alert
            );
        }
    }
}
