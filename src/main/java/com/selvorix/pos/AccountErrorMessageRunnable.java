/*
 * Shows the account-creation error alert on the context of the pSales held by the
 * AccountCreatedCallback. That callback posts this runnable to the main looper when the result is
 * not Success.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;

public class AccountErrorMessageRunnable implements Runnable {
    public final AccountCreatedCallback accountCallback;

    public AccountErrorMessageRunnable(AccountCreatedCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pSales.getContext(accountCallback.sales),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.ErrorCreatingAccount),
                pEnum.MessageKind.Alert
        );
    }
}
