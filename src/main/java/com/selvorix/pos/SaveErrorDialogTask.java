/*
 * Shows an error message box for a failed ticket save, choosing the text key from the sync result.
 * It attaches SaveErrorDialogResult, so closing the box goes on to finalize the ticket as
 * non-fiscal.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.syncro.syTickets;

public class SaveErrorDialogTask implements Runnable {
    public final TicketSaveCompletionHandler handler;
    public final syTickets.syResult result;

    public SaveErrorDialogTask(TicketSaveCompletionHandler handler, syTickets.syResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        String message;
        // These strings are language keys resolved through getMasterLanguageString. syERROR and
        // sySERVERERROR share one key, and any other result, such as syOK, maps to an empty key.
        switch (result) {
            case syLOCKJOURNEY:
                message = "ERROR_SAVING_TICKET_LOCKJOURNEY";
                break;
            case syERROR:
            case sySERVERERROR:
                message = "ERROR_SAVING_TICKET";
                break;
            case syIOERROR:
                message = "ERROR_SAVING_TICKET_NETWORK";
                break;
            default:
                message = "";
                break;
        }

        inoutMessageBox dialog = new inoutMessageBox(
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString(message),
                handler.fastPayment.context
        );
        dialog.setKind(pEnum.MessageKind.Error);
        dialog.setOnDialogResult(new SaveErrorDialogResult(this));
        dialog.RunNoModal();
    }
}
