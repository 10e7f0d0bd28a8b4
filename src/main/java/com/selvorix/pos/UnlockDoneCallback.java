/*
 * Last step of the discard path when a second ticket existed, receiving the result of unlocking
 * it. On syOK it finishes with result code 2 and an empty Intent, as UnlockCallback does for a
 * single ticket. On failure it posts an alert and the activity stays open, although the original
 * ticket was already unlocked by then.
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

public class UnlockDoneCallback implements cDBTicket.OncCommCompleted {

    public final UnlockCallback unlockCallback;

    public UnlockDoneCallback(final UnlockCallback unlockCallback){
        this.unlockCallback = unlockCallback;
    }

    @Override
    public void onCompleted(syTickets.syResult synchroResult, sdTicket dTicket) {
        if (synchroResult == syTickets.syResult.syOK) {
            // The receipt is reached through unlockCallback.discardListener, the chain of
            // references built as each step created the next callback.
            this.unlockCallback.discardListener.receipt.callingIntent = new Intent();
            this.unlockCallback.discardListener.receipt.setResult(2, this.unlockCallback.discardListener.receipt.callingIntent);
            this.unlockCallback.discardListener.receipt.finish();
        } else {
            // Show error to the user and keep the activity alive.
            new Handler(Looper.getMainLooper()).post(() -> {
                pMessage.ShowMessage(this.unlockCallback.discardListener.receipt, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_UNLOCK_TICKET), pEnum.MessageKind.Alert, new UnlockErrorMessageCallback(this));
            });
        }
    }
}
