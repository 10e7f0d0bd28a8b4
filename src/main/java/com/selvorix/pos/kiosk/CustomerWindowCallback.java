/*
 * Receives the close result of the customer-selection window that ReadyToFinalizeHandler opens for
 * its AskForCustomer status. On OK it posts ContinueCobroRunnable to the main looper to resume
 * charging. Otherwise it resets the sale auto-close timer and shows an informational message.
 */
package com.selvorix.pos.kiosk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.sales.cTicketView;

public class CustomerWindowCallback implements cTicketView.IShowViewClientesCallback {
    public final ReadyToFinalizeHandler handler;

    public CustomerWindowCallback(ReadyToFinalizeHandler readyToFinalizeHandler) {
        this.handler = readyToFinalizeHandler;
    }

    @Override
    public void WindowClosed(boolean isOK) {
        if (isOK) {
            new Handler(Looper.getMainLooper()).post(new ContinueCobroRunnable(this));
            return;
        }
        // ReadyToFinalizeHandler disabled this timer before opening the window, so a cancelled
        // window resets it here.
        this.handler.kiosk.resetAutoCloseVentaTimer();
        Context context = this.handler.kiosk.context;
        cCore ccore = cCore.INSTANCE;
        pMessage.ShowMessage(context, ccore.getMasterLanguageString("Informacion_al_usuario"), ccore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MessageKind.Information);
    }
}
