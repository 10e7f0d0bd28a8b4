/*
 * Runs once a fiscal transmission status is known. A WARNING status first shows a long warning
 * toast. Every status then hands the ticket on to pKioskSales.accessProcessTicket.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalWarningRunnable implements Runnable {
    private final FiscalizeResultListener listener;
    private final Transmission.Status status;

    public FiscalWarningRunnable(FiscalizeResultListener fiscalizeResultListener, Transmission.Status status) {
        this.listener = fiscalizeResultListener;
        this.status = status;
    }

    @Override
    public void run() {
        // Only WARNING adds the toast; any other status goes straight to ticket processing.
        if (this.status == Transmission.Status.WARNING) {
            inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
        }
        FiscalPrinterStatusListener fiscalPrinterStatusListener = this.listener.statusListener;
        // The kiosk and ticket come from the enclosing printer-status listener.
        pKioskSales.accessProcessTicket(fiscalPrinterStatusListener.sales, fiscalPrinterStatusListener.ticket);
    }
}
