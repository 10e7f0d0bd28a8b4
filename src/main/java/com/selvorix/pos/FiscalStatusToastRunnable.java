/*
 * Main-thread continuation of a fiscalization that returned OK or WARNING. On WARNING it first
 * shows a long warning toast; in both cases it then passes the sales screen and ticket to
 * pSales.invokePrintProformaAndCharge. FiscalizeResultListener posts it when the result arrives
 * off the main looper.
 */
package com.selvorix.pos;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalStatusToastRunnable implements Runnable {
    public final FiscalizeResultListener resultListener;
    public final Transmission.Status status;

    public FiscalStatusToastRunnable(FiscalizeResultListener resultListener, Transmission.Status status) {
        this.resultListener = resultListener;
        this.status = status;
    }

    @Override
    public void run() {
        if (status == Transmission.Status.WARNING) {
            inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
        }
        pSales.invokePrintProformaAndCharge(resultListener.printerListener.sales, resultListener.printerListener.ticket);
    }
}
