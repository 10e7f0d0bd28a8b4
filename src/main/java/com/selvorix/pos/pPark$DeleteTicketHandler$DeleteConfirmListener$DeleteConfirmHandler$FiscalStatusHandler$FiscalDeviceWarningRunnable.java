/*
 * Shows an alert saying the fiscal device is not connected. It uses the park's context, reached
 * through fiscalStatus, and takes its title and body from the master language strings.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$FiscalDeviceWarningRunnable implements Runnable {
    final FiscalStatusHandler fiscalStatus;

    public pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$FiscalDeviceWarningRunnable(FiscalStatusHandler _fiscalStatus) {
        fiscalStatus = _fiscalStatus;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pPark.contextOf(fiscalStatus.printerHandler.confirmListener.deleteHandler.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                pEnum.MessageKind.Alert);
    }
}
