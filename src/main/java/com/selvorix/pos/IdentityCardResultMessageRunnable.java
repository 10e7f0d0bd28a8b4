/*
 * Ends the account-and-card creation chain started by AccountCreatedCallback by showing one
 * message on the pSales context reached through identityCardCallback.accountCallback. Success
 * gives an information message that both were created. Any other result gives an alert that the
 * identity card failed, and the account made in the earlier step is not touched here.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class IdentityCardResultMessageRunnable implements Runnable {
    public final IdentityCardCreatedCallback identityCardCallback;
    public final cPersistCashLess.CashLessIdentityCardResultData data;

    public IdentityCardResultMessageRunnable(IdentityCardCreatedCallback identityCardCallback, cPersistCashLess.CashLessIdentityCardResultData data) {
        this.identityCardCallback = identityCardCallback;
        this.data = data;
    }

    @Override
    public void run() {
        if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
            pMessage.ShowMessage(
                    pSales.getContext(identityCardCallback.accountCallback.sales),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.AccountAndIdentityCardCreated),
                    pEnum.MessageKind.Information
            );
        } else {
            pMessage.ShowMessage(
                    pSales.getContext(identityCardCallback.accountCallback.sales),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.ErrorCreatingIdentityCard),
                    pEnum.MessageKind.Alert
            );
        }
    }
}
