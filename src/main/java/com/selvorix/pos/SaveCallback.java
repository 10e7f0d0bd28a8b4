/*
 * Receives the result of saving the current ticket, started by ApplyDialogListener. On syOK it
 * chains to pSplitReceipt.finishAfterSave so the new ticket is saved next. On failure it posts an
 * alert to the main looper without touching the activity.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveCallback implements cDBTicket.OncCommCompleted {

    public final ApplyDialogListener applyListener;

    public SaveCallback(final ApplyDialogListener applyListener){
        this.applyListener = applyListener;
    }

    @Override
    public void onCompleted(syTickets.syResult synchroResult, sdTicket dTicket) {
        if (synchroResult == syTickets.syResult.syOK) {
            // Chaining here orders the writes: the new ticket is saved only after the current one
            // saved successfully.
            pSplitReceipt.finishAfterSave(this.applyListener.receipt);
        } else {
            new Handler(Looper.getMainLooper()).post(this::showSaveError);
        }
    }

    private void showSaveError(){
        pMessage.ShowMessage(this.applyListener.receipt, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_SAVE_TICKET), pEnum.MessageKind.Alert, new SaveTicketErrorMessageCallback(this));
    }
}
