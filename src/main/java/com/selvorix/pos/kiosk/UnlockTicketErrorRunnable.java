/*
 * UnlockTicketCallback posts this when the unlock fails. It shows an error dialog in the sales
 * screen's activity context. It uses the ERROR_SAVE_TICKET message, so a failed unlock looks the
 * same to the user as a failed save.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class UnlockTicketErrorRunnable implements Runnable {
    public final UnlockTicketCallback unlockTicketCallback;

    public UnlockTicketErrorRunnable(final UnlockTicketCallback callback) {
        this.unlockTicketCallback = callback;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.unlockTicketCallback.parkReceiptRunnable.fiscalizeListener.sales), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }
}
