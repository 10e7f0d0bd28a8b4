/*
 * Continues a ticket-line move after the first database operation completes. On syOK it looks at
 * the view's current ticket. With at least one active line it saves the ticket and hands the
 * result to SaveTicketCompletionHandler; with none it deletes the ticket and hands the result to
 * DeleteTicketCompletionHandler. Any other result posts SaveTicketErrorRunnable to the main
 * looper.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.TicketNumbers;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class TicketOperationListener implements cDBTicket.OncCommCompleted {
    public final MoveTicketSaveCallback moveTicketSave;

    public TicketOperationListener(MoveTicketSaveCallback moveTicketSave) {
        this.moveTicketSave = moveTicketSave;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        if (result == syTickets.syResult.syOK) {
            // Save the ticket while it still has lines, otherwise delete it
            if (moveTicketSave.moveTicketLine.ticketView.countActiveLines(moveTicketSave.moveTicketLine.ticketView.TICKET) >= 1) {
                cDBTicket.cCommSaveTicket communication = new cDBTicket.cCommSaveTicket();
                cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
                data.TICKET = moveTicketSave.moveTicketLine.ticketView.TICKET;
                data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                // The save runs without printing and with UNLOCK set. TRAINING follows the global
                // flag, as it does for the delete.
                data.PRINT = false;
                data.UNLOCK = true;
                String caja = moveTicketSave.moveTicketLine.ticketView.TICKET.GetCabecera().getCaja();
                String numberTicket = moveTicketSave.moveTicketLine.ticketView.TICKET.GetCabecera().getNumticket().toString();
                communication.SetOncCommCompleted(new SaveTicketCompletionHandler(TicketOperationListener.this));
                communication.execute(data);
            } else {
                cDBTicket.cCommDeleteTicket communication = new cDBTicket.cCommDeleteTicket();
                cDBTicket.cCommDeleteTicketData data = new cDBTicket.cCommDeleteTicketData();
                data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                // The delete is keyed by caja and number from the view ticket's header, together
                // with the current user.
                data.CAJA = moveTicketSave.moveTicketLine.ticketView.TICKET.GetCabecera().getCaja();
                data.CODIGO = moveTicketSave.moveTicketLine.ticketView.TICKET.GetCabecera().getNumticket();
                data.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                cTicket.zTicket ticketData = cTicket.getzTicket();
                // ONLYOWNER comes from TicketUserLockHelper, using the override-ticket-lock
                // permission and the current zTicket.
                data.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticketData);
                data.PRINTKITCHEN = false;
                // This is a full delete with no kitchen print.
                data.FULLDELETE = true;
                String caja = moveTicketSave.moveTicketLine.ticketView.TICKET.GetCabecera().getCaja();
                // The caja and number are captured before the asynchronous delete starts;
                // DeleteTicketResultRunnable uses them to remove the pending entry, after which it
                // clears the view's TICKET.
                int ticketNumber = TicketNumbers.getTicketNumber(moveTicketSave.moveTicketLine.ticketView.TICKET);
                communication.SetOncCommCompleted(new DeleteTicketCompletionHandler(TicketOperationListener.this, caja, ticketNumber));
                communication.execute(data);
            }
        } else {
            // Failures are posted because the error message and callback must run on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(new SaveTicketErrorRunnable(TicketOperationListener.this));
        }
    }
}
