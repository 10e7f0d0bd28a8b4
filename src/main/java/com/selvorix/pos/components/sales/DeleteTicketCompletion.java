/*
 * Handles the result of saving the destination ticket during a move. If the save succeeded, it
 * issues a full delete of the view's current source ticket and passes the result to
 * DeleteResultCallback. If the save failed, it posts SaveErrorRunnable to the main thread to
 * report the failure.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.TicketNumbers;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class DeleteTicketCompletion implements cDBTicket.OncCommCompleted {
    public final SaveTicketStep saveTicketStep;

    public DeleteTicketCompletion(SaveTicketStep saveTicketStep) {
        this.saveTicketStep = saveTicketStep;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        if (result == syTickets.syResult.syOK) {
            cDBTicket.cCommDeleteTicket comm = new cDBTicket.cCommDeleteTicket();
            cDBTicket.cCommDeleteTicketData params = new cDBTicket.cCommDeleteTicketData();
            params.TRAINING = cMainObject.INSTANCE.getTRAINING();
            // The source is read from view.TICKET, which must still be set here;
            // DeleteResultRunnable clears it only after this delete succeeds.
            params.CAJA = saveTicketStep.moveTicketCompletion.view.TICKET.GetCabecera().getCaja();
            params.CODIGO = saveTicketStep.moveTicketCompletion.view.TICKET.GetCabecera().getNumticket();
            params.USUARIO = cMainObject.INSTANCE.getUSUARIO();
            cTicket.zTicket zTicket = cTicket.getzTicket();
            // ONLYOWNER is filled by TicketUserLockHelper from the lock-override permission and
            // the current zTicket.
            params.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, zTicket);
            params.PRINTKITCHEN = false;
            params.FULLDELETE = true;
            // Caja and number are captured now so the pending-ticket cleanup after the delete does
            // not depend on view.TICKET.
            String ticketCaja = saveTicketStep.moveTicketCompletion.view.TICKET.GetCabecera().getCaja();
            int ticketNumber = TicketNumbers.getTicketNumber(saveTicketStep.moveTicketCompletion.view.TICKET);
            comm.SetOncCommCompleted(new DeleteResultCallback(this, ticketCaja, ticketNumber));
            comm.execute(params);
        } else {
            new Handler(Looper.getMainLooper()).post(new SaveErrorRunnable(this));
        }
    }
}
