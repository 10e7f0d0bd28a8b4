/*
 * Saves the current ticket with one line set as the kitchen line and the claim flag off, then
 * reconciles the ticket if the save succeeds. It reuses the busy dialog stored on the ticket view,
 * or creates one based on the connection kind, and the completion callback closes it on both
 * outcomes. On syOK the returned kitchen code is copied into the local header before
 * cProduction.conciliateTicket runs for the line. On failure an error message is posted to the
 * main thread. Unlike ClaimToKitchenTask, it leaves the line's claimed flag untouched.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;

public class SendToKitchenTask implements Runnable {

    public final SendToKitchenDialogListener dialogListener;

    public SendToKitchenTask(SendToKitchenDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        if (dialogListener.ticketView.busyDialog == null) {
            if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local)
                dialogListener.ticketView.busyDialog = inoutBusy.showTransparent(dialogListener.ticketView.context);
            else
                dialogListener.ticketView.busyDialog = inoutBusy.show(dialogListener.ticketView.context, cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SplashDarkProgress", ""));
        }
        final cDBTicket.cCommSaveTicket saveTicketObject = new cDBTicket.cCommSaveTicket();
        final cDBTicket.cCommSaveTicketData saveTicketData = new cDBTicket.cCommSaveTicketData();

        saveTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveTicketData.TICKET = dialogListener.ticketView.TICKET;
        saveTicketData.LINEKITCHEN = dialogListener.item.ticketLinea;
        // False marks this save as a send rather than a claim; ClaimToKitchenTask sets true.
        saveTicketData.CLAIMTOKITCHEN = false;
        saveTicketObject.SetOncCommCompleted((syTickets.syResult pResult, sdTicket pTicket) -> {
            inoutBusy.destroy(dialogListener.ticketView.busyDialog);
            if (pResult != syTickets.syResult.syOK) {
                // The error dialog uses the global psCommon context rather than the ticket view's
                // context.
                new Handler(Looper.getMainLooper()).post(() -> pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error));
                return;
            } else {
                // The header's kitchen code is taken from the ticket returned by the save, then
                // the local ticket, null and the sent line go to conciliateTicket.
                dialogListener.ticketView.TICKET.GetCabecera().setCodigoCocina(pTicket.GetCabecera().getCodigoCocina());
                cProduction.conciliateTicket(dialogListener.ticketView.TICKET, null, dialogListener.item.ticketLinea);
            }
        });
        saveTicketObject.execute(saveTicketData);
    }
}
