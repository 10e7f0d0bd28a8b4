/*
 * Final step of the apply path, receiving the result of saving the new ticket started by
 * saveNewTicket. On syOK it finishes the activity with result code 1 and an empty Intent. On
 * failure it posts an alert to the main looper and the activity stays open.
 */
package com.selvorix.pos;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveAndCloseCallback implements cDBTicket.OncCommCompleted {

    public final pSplitReceipt receipt;

    public SaveAndCloseCallback(final pSplitReceipt receipt){
        this.receipt = receipt;
    }

    @Override
    public void onCompleted(syTickets.syResult synchroResult, sdTicket dTicket) {
        if (synchroResult == syTickets.syResult.syOK) {
            // callingIntent is replaced with a fresh, empty Intent, so the caller receives no
            // extras back with result code 1.
            this.receipt.callingIntent = new Intent();
            this.receipt.setResult(1, this.receipt.callingIntent);
            this.receipt.finish();
        } else {
            new Handler(Looper.getMainLooper()).post(this::showSaveAndCloseError);
        }
    }

    private void showSaveAndCloseError(){
        pMessage.ShowMessage(this.receipt, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_SAVE_TICKET), pEnum.MessageKind.Alert, new SaveAndCloseErrorMessageCallback(this));
    }
}
