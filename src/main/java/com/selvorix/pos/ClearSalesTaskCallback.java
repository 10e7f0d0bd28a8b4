/*
 * Receives the result of the aClearSales task started from a mode-change confirmation. On success
 * it empties the pending-ticket store and shows an information message; dismissing it resets
 * programming mode and restarts. On failure it shows an alert whose dismissal only restarts.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.assist.aClearSales;
import com.selvorix.pos.commons.persistence.cTicketsPending;

public class ClearSalesTaskCallback implements aClearSales.OnTaskCompleted {
    /**
     * The splash screen is reached through confirm.modeListener.splash.
     */
    public final ChangeModeConfirmListener confirm;

    public ClearSalesTaskCallback(final ChangeModeConfirmListener confirm) {
        this.confirm = confirm;
    }

    @Override
    public void TaskCompleted(Boolean success) {
        // success is a boxed Boolean, so a null value would throw when unboxed here.
        if (success) {
            // Pending tickets are cleared only after the task reports success, so a failed run
            // leaves them in place.
            cTicketsPending.INSTANCE.clearAllTickets();
            pMessage.ShowMessage(this.confirm.modeListener.splash,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.BORRADOSUCESS),
                    pEnum.MessageKind.Information,
                    new ProgrammingModeResetCallback(this));
        } else {
            pMessage.ShowMessage(this.confirm.modeListener.splash,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.BORRADOFAILURE),
                    pEnum.MessageKind.Alert,
                    new RestartOnFailureCallback(this));
        }
    }
}
