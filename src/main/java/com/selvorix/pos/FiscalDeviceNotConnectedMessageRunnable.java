/*
 * Shows an alert with master-language strings, not R.string resources, on the context of the
 * listener's pSales. It reads only the sales field of SaveTicketFiscalizeStatusListener and
 * changes nothing in the ticket or the listener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

/**
 * Main-thread form of the not-connected alert in SaveTicketFiscalizeStatusListener.
 */
public class FiscalDeviceNotConnectedMessageRunnable implements Runnable {
    public final SaveTicketFiscalizeStatusListener listener;

    public FiscalDeviceNotConnectedMessageRunnable(SaveTicketFiscalizeStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pSales.getContext(listener.sales),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                pEnum.MessageKind.Alert
        );
    }
}
