/*
 * Reacts to the customer selection view closing after ReadyToFinalizeListener asked for a
 * customer: a true flag finalizes the payment on the main thread, and otherwise only an
 * informational message from the master language strings is shown.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.sales.cTicketView;

public class ClientViewClosedCallback implements cTicketView.IShowViewClientesCallback {

    public final ReadyToFinalizeListener listener;

    public ClientViewClosedCallback(final ReadyToFinalizeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void WindowClosed(boolean cancel) {
        if (cancel)
            new Handler(Looper.getMainLooper()).post(new FinalizePaymentRunnable(this));
        else {
            // The payment is not finalized on this branch.
            pMessage.ShowMessage(listener.payment, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MessageKind.Information);
        }
    }
}
