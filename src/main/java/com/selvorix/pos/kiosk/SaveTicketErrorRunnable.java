/*
 * SaveTicketCallback posts this when saving fails. It shows the ERROR_SAVE_TICKET error dialog in
 * the sales screen's activity context. The busy state was already cleared before posting, and
 * closing is not touched here.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveTicketErrorRunnable implements Runnable {
    public final SaveTicketCallback saveTicketCallback;

    public SaveTicketErrorRunnable(final SaveTicketCallback callback) {
        this.saveTicketCallback = callback;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.saveTicketCallback.parkReceiptRunnable.fiscalizeListener.sales), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }
}
