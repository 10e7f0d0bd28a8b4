/*
 * Receives the fiscal device check that runs before a moved ticket is saved under the Belgian
 * fiscal engine. It carries the move callback, the ticket and the ticket's old zone and table for
 * the next step. OK posts a PrinterCheckTask to the main looper, and any other status shows the
 * device-not-connected alert.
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

public class FiscalStatusListener implements cPrintParser.OnFiscalizeStatus {

    public final TicketMoveCallback moveCallback;
    public final sdTicket ticket;
    /**
     * Zone and table the ticket had before the move, as read by TicketMoveCallback.
     */
    public final String zona;
    public final String puesto;

    @Override
    public void onStatus(Transmission.Status status) {
        if (status == Transmission.Status.OK) {
            new Handler(Looper.getMainLooper()).post(new PrinterCheckTask(this));
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            pMessage.ShowMessage(pPark.contextOf(this.moveCallback.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
        } else {
            new Handler(Looper.getMainLooper()).post(new FiscalOfflineNotice(this));
        }
    }

    public FiscalStatusListener(final TicketMoveCallback moveCallback, final sdTicket sdticket, final String zona, final String puesto) {

        this.moveCallback = moveCallback;
        this.ticket = sdticket;
        this.zona = zona;
        this.puesto = puesto;
    }
}
