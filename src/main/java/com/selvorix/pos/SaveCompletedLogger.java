/*
 * Handles the save result of a ticket whose tariff was changed by TariffSaveTask. A failure posts
 * a SaveErrorNotice to the main looper. A success writes a receipts log entry, prints a proforma
 * from the saved ticket's header and shows a finished message. The move details are copied in when
 * the tariff change completes, instead of being read back through the chain as
 * SaveCompletionCallback does.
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

public class SaveCompletedLogger implements cDBTicket.OncCommCompleted {

    public final TariffSaveTask tariffSave;
    /**
     * Terminal, receipt and the from and target zone and table are used only to build the log line
     * on success.
     */
    public final String terminal;
    public final Integer receipt;
    public final String fromZone;
    public final String fromTable;
    public final String targetZone;
    public final String targetTable;

    public SaveCompletedLogger(TariffSaveTask tariffSave, String terminal, Integer receipt,
                        String fromZone, String fromTable,
                        String targetZone, String targetTable) {
        this.tariffSave = tariffSave;
        this.terminal = terminal;
        this.receipt = receipt;
        this.fromZone = fromZone;
        this.fromTable = fromTable;
        this.targetZone = targetZone;
        this.targetTable = targetTable;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Any result other than syOK counts as failure. The error dialog is posted so it shows on
        // the main thread whatever thread delivers the result.
        if (result != syTickets.syResult.syOK) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new SaveErrorNotice(this));
        } else {
            pLogger.AddSimpleEntry(
                    pLogger.EntryKind.Receipts,
                    "Ticket moved",
                    "Terminal=" + terminal
                            + " Receipt=" + String.valueOf(receipt)
                            + "moved from ZONE= " + fromZone
                            + " TABLE=" + fromTable
                            + " moved to ZONE=" + targetZone
                            + " TABLE=" + targetTable
            );

            // The proforma is built from the header of the ticket handed back with the result, not
            // from the ticket held by the listener.
            this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park.printProforma(
                    this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park.getOnlyCabecera(ticket)
            );

            // This message is shown directly through the park's context, without posting, unlike
            // the failure branch.
            pMessage.ShowMessage(
                    this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Proceso_finalizado),
                    pEnum.MessageKind.Information, 5, null
            );
        }
    }
}
