/*
 * Shows the fiscal-device-not-connected alert and completes the move callback with false.
 * FiscalizeStatusListener posts it to the main looper when a failed status arrives off the main
 * thread. It repeats that listener's on-thread failure branch, so changes to one must be made in
 * both.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalDeviceMissingRunnable implements Runnable {
    public final FiscalizeStatusListener fiscalizeListener;

    public FiscalDeviceMissingRunnable(FiscalizeStatusListener fiscalizeListener) {
        this.fiscalizeListener = fiscalizeListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(fiscalizeListener.moveTicketLine.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
        if (fiscalizeListener.moveTicketLine.callback != null)
            fiscalizeListener.moveTicketLine.callback.completed(false);
    }
}
