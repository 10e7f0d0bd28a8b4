/*
 * Receives the outcome of the background sales deletion. On success it also empties the
 * pending-ticket store, then shows an information message whose dismissal continues the selection.
 * On failure it shows an alert whose dismissal reports false to the caller.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aClearSales;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicketsPending;

public class ClearTicketsTaskCallback implements aClearSales.OnTaskCompleted {
    public final ClearDataConfirmResult enclosing;

    public ClearTicketsTaskCallback(ClearDataConfirmResult enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void TaskCompleted(Boolean b) {
        if (b) {
            // Pending tickets are cleared before the message is shown, so they are gone whatever
            // the user then does with the dialog.
            cTicketsPending.INSTANCE.clearAllTickets();

            pMessage.ShowMessage(this.enclosing.enclosing.enclosing.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.BORRADO_SUCCESS_CONTINUE), pEnum.MessageKind.Information, new ClearSuccessMessageCallback(this));
        } else {
            pMessage.ShowMessage(this.enclosing.enclosing.enclosing.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.BORRADO_FAILURE_CONTINUE), pEnum.MessageKind.Alert, new ClearFailureMessageCallback(this));
        }
    }
}
