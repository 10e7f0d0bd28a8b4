/*
 * Receives the save result of the joined target ticket on the non-Belgian path of
 * TicketFetchedCallback. On success it deletes the source ticket that was merged into the target.
 * On failure it posts a JoinSaveErrorMessage to the main looper and leaves the source ticket in
 * place. The delete reports to a JoinDeleteTicketCallback that carries this callback with the
 * source register and ticket number.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketCallback implements cDBTicket.OncCommCompleted {

    public final TicketFetchedCallback fetchedCallback;
    /**
     * The ticket merged into the target. Only its header is read here, to address the delete.
     */
    public final sdTicket sourceTicket;
    public final String terminal;
    public final Integer receipt;
    public final String fromZone;
    public final String fromTable;
    public final String targetZone;
    public final String targetTable;

    public SaveTicketCallback(TicketFetchedCallback fetchedCallback, sdTicket sourceTicket,
                       String terminal, Integer receipt,
                       String fromZone, String fromTable,
                       String targetZone, String targetTable) {
        this.fetchedCallback = fetchedCallback;
        this.sourceTicket = sourceTicket;
        this.terminal = terminal;
        this.receipt = receipt;
        this.fromZone = fromZone;
        this.fromTable = fromTable;
        this.targetZone = targetZone;
        this.targetTable = targetTable;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // A non-syOK result stops before the delete, so a failed save does not remove the source
        // ticket.
        if (result != syTickets.syResult.syOK) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new JoinSaveErrorMessage(this));
        } else {
            // The joined ticket is saved; the source ticket is now removed
            cDBTicket.cCommDeleteTicket deleteCommand = new cDBTicket.cCommDeleteTicket();
            cDBTicket.cCommDeleteTicketData deleteData = new cDBTicket.cCommDeleteTicketData();
            // The delete data names the source ticket by register (CAJA) and number (CODIGO),
            // under the current training flag and user.
            deleteData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            deleteData.CAJA = sourceTicket.GetCabecera().getCaja();
            deleteData.CODIGO = sourceTicket.GetCabecera().getNumticket();
            deleteData.USUARIO = cMainObject.INSTANCE.getUSUARIO();
            cTicket.zTicket ticketState = cTicket.getzTicket();
            // ONLYOWNER is derived from the override-ticket-lock permission and the current
            // cTicket state instead of being set directly.
            deleteData.ONLYOWNER = TicketUserLockHelper.getUserLockString(
                    pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticketState
            );
            // No kitchen print for the removed ticket, and FULLDELETE is set true.
            deleteData.PRINTKITCHEN = false;
            deleteData.FULLDELETE = true;

            String caja = sourceTicket.GetCabecera().getCaja();
            // The number handed to the completion callback comes from TicketNumbers, apart from
            // the CODIGO header value used in the delete data.
            int ticketNumber = TicketNumbers.getTicketNumber(sourceTicket);
            deleteCommand.SetOncCommCompleted(new JoinDeleteTicketCallback(this, caja, ticketNumber));
            deleteCommand.execute(deleteData);
        }
    }
}
