/*
 * Receives the fiscal device status checked before a move under the Belgium fiscal engine. An OK
 * status continues on the main thread with PrinterStatusRunnable. Any other status ends the move
 * with an alert and a false result. That alert is shown directly when already on the main thread,
 * or posted through FiscalDeviceErrorRunnable otherwise.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalStatusListener implements cPrintParser.OnFiscalizeStatus {
    public final MoveTicketCompletion moveTicketCompletion;

    public FiscalStatusListener(MoveTicketCompletion moveTicketCompletion) {
        this.moveTicketCompletion = moveTicketCompletion;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        if (status == Transmission.Status.OK) {
            new Handler(Looper.getMainLooper()).post(new PrinterStatusRunnable(this));
        } else {
            // The message and callback need the main thread, so they run inline only when the
            // status arrives there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(moveTicketCompletion.view.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                if (moveTicketCompletion.callback != null) {
                    moveTicketCompletion.callback.completed(false);
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new FiscalDeviceErrorRunnable(this));
            }
        }
    }
}
