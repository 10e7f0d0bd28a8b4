/*
 * Shows an alert telling the user that the fiscal device is not connected, with the title and text
 * looked up through the master language strings. It reads only the sales screen from its
 * SalesFiscalStatusListener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalDeviceWarningRunnable implements Runnable {
    final SalesFiscalStatusListener listener;

    public FiscalDeviceWarningRunnable(SalesFiscalStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pSales.getContext(listener.sales),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                pEnum.MessageKind.Alert);
    }
}
