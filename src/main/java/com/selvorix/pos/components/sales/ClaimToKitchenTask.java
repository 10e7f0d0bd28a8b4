/*
 * Marks a ticket line as claimed to the kitchen and saves the ticket through
 * cDBTicket.cCommSaveTicket with the claim flag set. A busy dialog is shown on the ticket view
 * unless one is already stored in its busyDialog field, which SendToKitchenTask also uses. The
 * completion callback closes that dialog. On syOK it copies the kitchen code from the returned
 * ticket into the local header and reconciles the line through cProduction. On any other result it
 * posts a ClaimErrorMessageRunnable to the main thread.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;

public class ClaimToKitchenTask implements Runnable {

    public final ClaimToKitchenDialogListener dialogListener;

    public ClaimToKitchenTask(ClaimToKitchenDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * The line is flagged before the save starts. The callback shown never clears the flag, so the
     * line stays marked as claimed even when the save reports an error.
     */
    @Override
    public void run() {
        // Marcar como reclamado
        dialogListener.item.ticketLinea.setClaimedToKitchen(true);

        // Mostrar dialogo de carga si no existe
        if (dialogListener.ticketView.busyDialog == null) {
            if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                dialogListener.ticketView.busyDialog = inoutBusy.showTransparent(dialogListener.ticketView.context);
            } else {
                dialogListener.ticketView.busyDialog = inoutBusy.show(
                        dialogListener.ticketView.context,
                        cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SplashDarkProgress", "")
                );
            }
        }

        // Preparar objeto de guardar
        cDBTicket.cCommSaveTicket saveTicketObject = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveTicketData = new cDBTicket.cCommSaveTicketData();
        saveTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveTicketData.TICKET = dialogListener.ticketView.TICKET;
        saveTicketData.LINEKITCHEN = dialogListener.item.ticketLinea;
        // True marks this save as a claim; SendToKitchenTask builds the same data with false.
        saveTicketData.CLAIMTOKITCHEN = true;

        // Manejador de resultado
        saveTicketObject.SetOncCommCompleted((syTickets.syResult pResult, sdTicket pTicket) -> {
            // The dialog is closed before the result is checked, so both outcomes remove it.
            inoutBusy.destroy(dialogListener.ticketView.busyDialog);
            if (pResult != syTickets.syResult.syOK) {
                // Si ocurre error, mostrar mensaje en hilo UI
                new Handler(Looper.getMainLooper()).post(new ClaimErrorMessageRunnable(this));
            } else {
                // Si todo OK, conciliar el ticket
                dialogListener.ticketView.TICKET.GetCabecera().setCodigoCocina(pTicket.GetCabecera().getCodigoCocina());
                cProduction.conciliateTicket(dialogListener.ticketView.TICKET, null, dialogListener.item.ticketLinea);
            }
        });

        // Ejecutar guardado
        saveTicketObject.execute(saveTicketData);
    }
}
