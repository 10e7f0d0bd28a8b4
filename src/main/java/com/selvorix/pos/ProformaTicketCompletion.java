/*
 * Completion callback for the proforma ticket request that TicketSaveCompletionHandler sends on a
 * windows or android connection with no printer. On success it records the source ticket's caja
 * and ticket number as the last cobro values and reports success. Otherwise it posts an error
 * message to the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class ProformaTicketCompletion implements cDBTicket.OncCommCompleted {
    public final TicketSaveCompletionHandler handler;

    public ProformaTicketCompletion(TicketSaveCompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        if (result != syTickets.syResult.syOK) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new SaveErrorMessageTask(this));
            return;
        }

        cMainObject.INSTANCE.setLastCobroCaja(handler.sourceTicket.GetCabecera().getCaja());
        cMainObject.INSTANCE.setLastCobroCodigo(handler.sourceTicket.GetCabecera().getNumticket());
        handler.fastPayment.CobroRapidoListener(true);
    }
}
