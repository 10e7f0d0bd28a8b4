/*
 * Second step of the discard path, run after the original ticket was unlocked. If the activity
 * received a nonzero NEWCODIGO, that ticket is unlocked too and UnlockDoneCallback closes the
 * activity. Otherwise the activity finishes here with result code 2. A failed unlock posts an
 * alert to the main looper and keeps the activity running.
 */
package com.selvorix.pos;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class UnlockCallback implements cDBTicket.OncCommCompleted {

    public final DiscardDialogListener discardListener;

    public UnlockCallback(final DiscardDialogListener discardListener) {
        this.discardListener = discardListener;
    }

    @Override
    public void onCompleted(syTickets.syResult synchroResult, sdTicket dTicket) {
        if (synchroResult == syTickets.syResult.syOK) {
            // newCodigo is 0 when the NEWCODIGO extra was missing, so 0 means there is no second
            // ticket. For example, NEWCODIGO 57 leads to an unlock of caja NEWCAJA, codigo 57,
            // while 0 goes straight to finishing.
            if (!pBasics.isEquals(pSplitReceipt.getNewCodigo(this.discardListener.receipt), 0)) {
                cDBTicket.cCommUnlockTicketData wData = new cDBTicket.cCommUnlockTicketData();

                wData.CAJA = pSplitReceipt.getNewCaja(this.discardListener.receipt);
                wData.CODIGO = pSplitReceipt.getNewCodigo(this.discardListener.receipt);
                wData.TRAINING = cMainObject.INSTANCE.getTRAINING();

                cDBTicket.cCommUnlockTicket wCom = new cDBTicket.cCommUnlockTicket();
                wCom.SetOncCommCompleted(new UnlockDoneCallback(this));
                wCom.execute(wData);
            } else {
                // Same exit as UnlockDoneCallback: an empty Intent and result code 2. Both discard
                // outcomes therefore look alike to the caller.
                this.discardListener.receipt.callingIntent = new Intent();
                this.discardListener.receipt.setResult(2, this.discardListener.receipt.callingIntent);
                this.discardListener.receipt.finish();
            }
        } else {
            // Show error to the user and keep the activity alive.
            new Handler(Looper.getMainLooper()).post(this::showUnlockError);
        }
    }

    private void showUnlockError(){
        pMessage.ShowMessage(this.discardListener.receipt, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_UNLOCK_TICKET), pEnum.MessageKind.Alert, new UnlockFailedMessageCallback(this));
    }
}
