/*
 * Receives the outcome of the full-clear task started by ClearDataConfirmCallback. Success clears
 * pending tickets and shows an information message that leads to a restart. Failure shows an alert
 * whose dismissal ends the process.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.assist.aClearFull;
import com.selvorix.pos.commons.persistence.cTicketsPending;

public class ClearTicketsTaskCallback implements aClearFull.OnTaskCompleted {
    public final ClearDataConfirmCallback confirm;

    public ClearTicketsTaskCallback(final ClearDataConfirmCallback confirm) {
        this.confirm = confirm;
    }

    @Override
    public void TaskCompleted(Boolean success) {
        if (success) {
            // Done before the message is shown, so the store is already empty by the time the
            // restart follows its dismissal.
            cTicketsPending.INSTANCE.clearAllTickets();
            pMessage.ShowMessage(this.confirm.dialog.splash,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.BORRADOSUCESS),
                    pEnum.MessageKind.Information,
                    new ClearSuccessCallback(this));
        } else {
            // Uses the same title as the success branch, but with the Alert kind and the failure
            // text.
            pMessage.ShowMessage(this.confirm.dialog.splash,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.BORRADOFAILURE),
                    pEnum.MessageKind.Alert,
                    new ClearFailureCallback(this));
        }
    }
}
