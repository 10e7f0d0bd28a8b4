/*
 * Receives pPayment's status on whether the sale can be finalised and carries the tag and flag for
 * the fast-charge continuation. OK continues at once through ShowFastCobroContinue2.
 * AskForCustomer opens the customer window first, and CustomerWindowCallback then resumes through
 * ShowFastCobroContinue when that window closes with OK.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.pPayment;

public class ReadyToFinalizeHandler implements pPayment.IReadyToFinalizeListener {
    public final pKioskSales kiosk;
    public final String tag;
    public final boolean flag;

    public ReadyToFinalizeHandler(pKioskSales kiosk, String tag, boolean flag) {
        this.kiosk = kiosk;
        this.tag = tag;
        this.flag = flag;
    }

    @Override
    public void CurrentStatus(pPayment.ReadyToFinalizeListenerEnum readyToFinalizeListenerEnum) {
        switch (readyToFinalizeListenerEnum) {
            case OK:
                this.kiosk.ShowFastCobroContinue2(this.tag, this.flag);
                return;
            case AskForCustomer:
                cTicketView ticketView = pKioskSales.getTicketView(this.kiosk);
                pKioskSales kioskSales = this.kiosk;
                ticketView.PARENTACTIVITY = kioskSales;
                // The timer stays disabled while the window is open; CustomerWindowCallback resets
                // it if the window is cancelled.
                kioskSales.disableAutoCloseVentaTimer();
                this.kiosk.ticketView.ShowViewClientes(new CustomerWindowCallback(this));
                return;
            // Any other status is ignored.
            default:
                return;
        }
    }
}
