/*
 * Handles the save result when TariffSaveTask saved the ticket without a tariff change. It acts
 * like SaveCompletedLogger, but it reads terminal, receipt, zones and tables live through
 * TariffSaveTask, PrinterStatusHandler, PrinterCheckTask and FiscalStatusListener at completion
 * time. It therefore depends on those objects still holding the move values. A failure posts a
 * SaveErrorToast.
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

public class SaveCompletionCallback implements cDBTicket.OncCommCompleted {

    public final TariffSaveTask tariffSave;

    public SaveCompletionCallback(TariffSaveTask tariffSave) {
        this.tariffSave = tariffSave;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // A non-syOK result is posted to the main looper so the error dialog is built on the UI
        // thread.
        if (result != syTickets.syResult.syOK) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new SaveErrorToast(this));
        } else {
            // The from zone and table come from the listener's own zona and puesto fields, not
            // from the ticket header, which TariffSaveTask has already set to the target.
            pLogger.AddSimpleEntry(
                    pLogger.EntryKind.Receipts,
                    "Ticket moved",
                    "Terminal=" + this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.terminal
                            + " Receipt=" + String.valueOf(this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.receiptNumber)
                            + "moved from ZONE= " + this.tariffSave.statusHandler.checkTask.fiscalListener.zona
                            + " TABLE=" + this.tariffSave.statusHandler.checkTask.fiscalListener.puesto
                            + " moved to ZONE=" + this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.targetZone
                            + " TABLE=" + this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.targetTable
            );

            // The proforma is printed from the header of the ticket delivered with the result.
            this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park.printProforma(
                    this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park.getOnlyCabecera(ticket)
            );

            pMessage.ShowMessage(
                    this.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Proceso_finalizado),
                    pEnum.MessageKind.Information, 5, null
            );
        }
    }
}
