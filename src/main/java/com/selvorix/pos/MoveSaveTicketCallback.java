/*
 * Handles the database answer to saving a ticket that was moved to another zone and table. Failure
 * posts SaveTicketErrorRunnable to the main thread. Success logs the move from the old zone and
 * table to the target and shows a finished notice.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class MoveSaveTicketCallback implements cDBTicket.OncCommCompleted {

    public final TicketMoveCallback moveCallback;
    /**
     * Zone and table the ticket sat on before the move; only the log line uses them.
     */
    public final String zonaAntigua;
    public final String puestoAntiguo;

    @Override
    public void onCompleted(syTickets.syResult resultado, sdTicket ticket) {
        // Any result other than syOK ends here after posting, so nothing is logged for a failed
        // save.
        if (resultado != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveTicketErrorRunnable(this));
            return;
        }
        // The success log and notice run inside this callback, without being posted to the main
        // looper.
        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved", "Terminal=" + this.moveCallback.terminal + " Receipt=" + String.valueOf(this.moveCallback.receiptNumber) + "moved from ZONE= " + this.zonaAntigua + " TABLE=" + this.puestoAntiguo + " moved to ZONE=" + this.moveCallback.targetZone + " TABLE=" + this.moveCallback.targetTable);
        pMessage.ShowMessage(pPark.contextOf(this.moveCallback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Proceso_finalizado), pEnum.MessageKind.Information, 5, null);
    }

    public MoveSaveTicketCallback(final TicketMoveCallback moveCallback, final String zonaAntigua, final String puestoAntiguo) {

        this.moveCallback = moveCallback;
        this.zonaAntigua = zonaAntigua;
        this.puestoAntiguo = puestoAntiguo;
    }
}
