/*
 * Receives the close of the customer window opened during fast payment. A successful close posts
 * ContinueFastPaymentRunnable to the main looper to resume payment for the listener's ticket. An
 * unsuccessful close shows an information message with the ERROR_PERU_TICKET_SUPERAIMPORTE key on
 * the park's context.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.sales.cTicketView;

public class ViewClientesCallback implements cTicketView.IShowViewClientesCallback {

    public final FastPaymentListener listener;

    @Override
    public void WindowClosed(boolean successful) {
        if (successful) {
            new Handler(Looper.getMainLooper()).post(new ContinueFastPaymentRunnable(this));
        } else {
            pMessage.ShowMessage(pPark.contextOf(this.listener.park), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MessageKind.Information);
        }
    }

    public ViewClientesCallback(FastPaymentListener listener) {
        this.listener = listener;
    }
}
