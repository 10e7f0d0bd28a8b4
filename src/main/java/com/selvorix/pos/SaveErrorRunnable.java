/*
 * Shows the error for a failed ticket save and then resumes the payment flow. run maps the sync
 * result to a language key and shows a non-modal error box on the handler's screen context.
 * Whatever the user answers, it then posts continueFinalizePostFiscal with the payment, number,
 * struct and ticket saved in the TicketCompletedHandler, passing the answer as the dialog result.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.syncro.syTickets;

public class SaveErrorRunnable implements Runnable {
    private final TicketCompletedHandler handler;
    private final syTickets.syResult result;

    public SaveErrorRunnable(TicketCompletedHandler handler, syTickets.syResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {

        String mens = "";
        // syERROR and sySERVERERROR share the generic message. A null result throws
        // NullPointerException at the switch.
        switch (result) {
            case syLOCKJOURNEY:
                mens = "ERROR_SAVING_TICKET_LOCKJOURNEY";
                break;
            case syERROR:
            case sySERVERERROR:
                mens = "ERROR_SAVING_TICKET";
                break;
            case syIOERROR:
                mens = "ERROR_SAVING_TICKET_NETWORK";
                break;

        }
        inoutMessageBox message = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString(mens), handler.outer.context);
        message.setKind(pEnum.MessageKind.Error);
        message.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object sender, Boolean dialogResult) {
                // Always posted, even when the listener already runs on the main thread, so the
                // continuation starts only after this dialog callback has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.outer.continueFinalizePostFiscal(handler.savedPayment, dialogResult, handler.savedNumber, handler.savedCommon, handler.savedTicket);
                    }
                });
            }
        });

        message.RunNoModal();

    }
}
