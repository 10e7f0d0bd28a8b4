/*
 * Continues the delete flow after a fiscal status check. OK or WARNING lets the delete go on by
 * loading the ticket into a cTicketViewAdapterV3. Any other status shows the
 * DISPOSITIVO_FISCAL_NO_CONECTADO alert. Each branch does its UI work at once when already on the
 * main thread and otherwise posts a runnable there, so the handler works whichever thread reports
 * the status.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalStatusHandler implements cPrintParser.OnFiscalizeStatus {
    public final DeleteConfirmPrinterStatusHandler printerHandler;

    public FiscalStatusHandler(final DeleteConfirmPrinterStatusHandler printerHandler) {
        this.printerHandler = printerHandler;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // WARNING is treated like OK, so the delete still goes ahead.
        if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
            // Comparing loopers tells whether this call is already on the main thread; if so, no
            // extra post is needed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cTicketViewAdapterV3 ticketViewAdapterV3 = new cTicketViewAdapterV3(this.printerHandler.confirmListener.deleteHandler.park.getBaseContext(), true);
                // caja and codigo come from the DeleteConfirmListener at the root of this chain.
                ticketViewAdapterV3.setOnProductoTicketListener(new pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$DeleteTicketListener(this));
                ticketViewAdapterV3.go(this.printerHandler.confirmListener.caja, this.printerHandler.confirmListener.codigo);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // Off the main thread, the same ticket load is posted as a runnable.
                handler.post(new pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable(this));
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Every status other than OK and WARNING stops the delete here.
                pMessage.ShowMessage(pPark.contextOf(this.printerHandler.confirmListener.deleteHandler.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // Off the main thread, the alert is posted as a runnable.
                handler.post(new pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$FiscalDeviceWarningRunnable(this));
            }
        }
    }
}
