/*
 * Finishes the move of a ticket whose tariff was changed for its new zone. A failed save posts
 * SaveMovedTicketErrorRunnable to the main looper. A successful save logs the terminal, the
 * receipt number and the old and new zone and table, then shows a process-finished message.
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

public class SaveMovedTicketCallback implements cDBTicket.OncCommCompleted {

    public final TicketMoveCallback moveCallback;
    public final String terminal;
    public final Integer receiptNumber;
    public final String zonaAntigua;
    public final String puestoAntiguo;
    public final String zonaFinal;
    public final String puestoFinal;

    @Override
    public void onCompleted(syTickets.syResult resultado, sdTicket ticket) {
        // Only syOK counts as saved; the ticket passed in is not used on either path.
        if (resultado != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveMovedTicketErrorRunnable(this));
            return;
        }
        // Example for terminal 01, receipt 42, moving from Z1 table 5 to Z2 table 7: the detail
        // reads Terminal=01 Receipt=42moved from ZONE= Z1 TABLE=5 moved to ZONE=Z2 TABLE=7.
        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved", "Terminal=" + this.terminal + " Receipt=" + String.valueOf(this.receiptNumber) + "moved from ZONE= " + this.zonaAntigua + " TABLE=" + this.puestoAntiguo + " moved to ZONE=" + this.zonaFinal + " TABLE=" + this.puestoFinal);
        pMessage.ShowMessage(pPark.contextOf(this.moveCallback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Proceso_finalizado), pEnum.MessageKind.Information, 5, null);
    }

    public SaveMovedTicketCallback(final TicketMoveCallback moveCallback, final String terminal, final Integer receiptNumber, final String zonaAntigua, final String puestoAntiguo, final String zonaFinal, final String puestoFinal) {

        this.moveCallback = moveCallback;
        this.terminal = terminal;
        this.receiptNumber = receiptNumber;
        this.zonaAntigua = zonaAntigua;
        this.puestoAntiguo = puestoAntiguo;
        this.zonaFinal = zonaFinal;
        this.puestoFinal = puestoFinal;
    }
}
