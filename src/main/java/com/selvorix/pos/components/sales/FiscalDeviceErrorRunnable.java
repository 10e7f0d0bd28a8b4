/*
 * Main-thread report used when the fiscal device check fails off the main thread. It shows the
 * fiscal-device-not-connected alert and reports false to the move callback, ending the move, the
 * same as the inline branch in FiscalStatusListener.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalDeviceErrorRunnable implements Runnable {
    public final FiscalStatusListener fiscalStatusListener;

    public FiscalDeviceErrorRunnable(FiscalStatusListener fiscalStatusListener) {
        this.fiscalStatusListener = fiscalStatusListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(fiscalStatusListener.moveTicketCompletion.view.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
        if (fiscalStatusListener.moveTicketCompletion.callback != null) {
            fiscalStatusListener.moveTicketCompletion.callback.completed(false);
        }
    }
}
