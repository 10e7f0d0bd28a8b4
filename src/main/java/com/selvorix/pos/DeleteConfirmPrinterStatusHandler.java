/*
 * Reacts to a printer status check made before a delete is confirmed: only an Ok status goes on,
 * and any other status ends the flow here. Under the Belgian fiscal engine, it first asks whether
 * the fiscal device is online, with FiscalStatusHandler taking the answer. Otherwise it loads the
 * ticket named by the listener's caja and codigo into a cTicketViewAdapterV3, whose product events
 * go to TicketViewListener.
 */
package com.selvorix.pos;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

public class DeleteConfirmPrinterStatusHandler implements fpDevicePrinterStatus.PrinterStatusListener {
    public final DeleteConfirmListener confirmListener;

    public DeleteConfirmPrinterStatusHandler(final DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        if (status == fpDevicePrinterStatus.Status.Ok) {
            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                // The handler is given this object, so it can reach confirmListener once the
                // fiscal check answers.
                cPrintParser.IsFiscalDeviceOnline(new FiscalStatusHandler(this));
            } else {
                cTicketViewAdapterV3 ticketViewAdapterV3 = new cTicketViewAdapterV3(this.confirmListener.deleteHandler.park.getBaseContext(), true);
                // The listener is set before go, so no product event from the loaded ticket is
                // missed.
                ticketViewAdapterV3.setOnProductoTicketListener(new TicketViewListener(this));
                ticketViewAdapterV3.go(this.confirmListener.caja, this.confirmListener.codigo);
            }
        }
    }
}
