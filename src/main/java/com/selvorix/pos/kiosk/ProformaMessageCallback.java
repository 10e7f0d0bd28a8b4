/*
 * Runs when the user dismisses the proforma-requested alert shown by TicketByTableListener. It
 * sets result code 1 with the calling intent and finishes the kiosk activity, so the table's
 * existing ticket is never opened.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pMessage;

public class ProformaMessageCallback implements pMessage.OnMessageCallback {
    private final TicketByTableListener byTable;

    public ProformaMessageCallback(TicketByTableListener ticketByTableListener) {
        this.byTable = ticketByTableListener;
    }

    @Override
    public void MessageCallback() {
        this.byTable.tableFree.zoneHandler.kiosk.setResult(1, this.byTable.tableFree.zoneHandler.kiosk.callingIntent);
        this.byTable.tableFree.zoneHandler.kiosk.finish();
    }
}
