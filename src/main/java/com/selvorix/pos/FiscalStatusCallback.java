/*
 * Receives the fiscal-device status check that TicketFetchedCallback starts for the Belgian
 * engine, and decides whether the move goes on. On OK it posts a PrinterStatusQuery to the main
 * looper, which asks for the printer status next. On any other status it shows the not-connected
 * alert: directly when already on the main thread, otherwise by posting a
 * FiscalDeviceOfflineMessage. The fetched ticket is held here for the later steps.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalStatusCallback implements cPrintParser.OnFiscalizeStatus {

    public final TicketFetchedCallback fetchedCallback;
    public final sdTicket ticket;

    public FiscalStatusCallback(TicketFetchedCallback fetchedCallback, sdTicket ticket) {
        this.fetchedCallback = fetchedCallback;
        this.ticket = ticket;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // The query is posted to the main looper whatever thread delivers the status, so the
        // printer status request starts on the UI thread.
        if (status == Transmission.Status.OK) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new PrinterStatusQuery(this));
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            pMessage.ShowMessage(
                    pPark.contextOf(fetchedCallback.moveCallback.park),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                    pEnum.MessageKind.Alert
            );
        } else {
            // Off the main thread the alert is handed to the main looper, where
            // FiscalDeviceOfflineMessage shows the same message.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new FiscalDeviceOfflineMessage(this));
        }
    }
}
