/*
 * Moves the fetched ticket to its target zone and table and saves it, after PrinterStatusHandler
 * reports the printer as Ok. It rewrites the header's zone and table and fills in the table name
 * when the table lookup finds one. If the target zone's tariff differs from the ticket's, it
 * changes the tariff first and saves from that change's completion. Each save skips printing and
 * unlocks, and it reports to SaveCompletedLogger after a tariff change or to
 * SaveCompletionCallback otherwise. All state is read through statusHandler down to the
 * FiscalStatusListener.
 */
package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBTicket;

public class TariffSaveTask implements Runnable {

    public final PrinterStatusHandler statusHandler;

    public TariffSaveTask(PrinterStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    @Override
    public void run() {
        // The header is updated before the lookups, so the table query and the saved ticket both
        // use the target values.
        this.statusHandler.checkTask.fiscalListener.ticket.GetCabecera().setZona(
                this.statusHandler.checkTask.fiscalListener.moveCallback.targetZone
        );
        this.statusHandler.checkTask.fiscalListener.ticket.GetCabecera().setPuesto(
                this.statusHandler.checkTask.fiscalListener.moveCallback.targetTable
        );

        // The lookup keys are the normalized new zone and table. A null result leaves the previous
        // table name in the header.
        ContentValues puestoData = cTicket.GetPuestoByCodigo(
                pBasics.Normalize(this.statusHandler.checkTask.fiscalListener.ticket.GetCabecera().getZona()),
                pBasics.Normalize(this.statusHandler.checkTask.fiscalListener.ticket.GetCabecera().getPuesto())
        );

        if (puestoData != null) {
            this.statusHandler.checkTask.fiscalListener.ticket.GetCabecera()
                    .setPuesto_Nombre(puestoData.getAsString("Nombre"));
        }

        // Tariff handling applies only when a target zone is set; an empty zone goes straight to
        // the plain save below.
        if (pBasics.isNotNullAndEmpty(this.statusHandler.checkTask.fiscalListener.moveCallback.targetZone)) {
            ContentValues tarifaData = cTicket.GetTarifaByZona(
                    this.statusHandler.checkTask.fiscalListener.moveCallback.targetZone
            );

            // The target zone uses another tariff: change it before saving
            if (!pBasics.isEquals(
                    this.statusHandler.checkTask.fiscalListener.ticket.GetCabecera().getTarifa(),
                    tarifaData.getAsString("Codigo"))) {
                // The save runs inside the tariff change's completion, so the ticket is saved only
                // after the change has finished.
                cTicket.Cambiar_Tarifa_Ticket(
                        this.statusHandler.checkTask.fiscalListener.ticket,
                        tarifaData.getAsString("Codigo"),
                        null, true,
                        () -> {
                            cDBTicket.cCommSaveTicket saveCommand = new cDBTicket.cCommSaveTicket();
                            cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
                            saveData.TICKET = this.statusHandler.checkTask.fiscalListener.ticket;
                            saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            // The save is asked not to print and to unlock the ticket.
                            saveData.PRINT = false;
                            saveData.UNLOCK = true;

                            // The move values are passed by value here, so SaveCompletedLogger
                            // logs them as they were when the tariff change finished.
                            saveCommand.SetOncCommCompleted(new SaveCompletedLogger(
                                    this,
                                    this.statusHandler.checkTask.fiscalListener.moveCallback.terminal,
                                    this.statusHandler.checkTask.fiscalListener.moveCallback.receiptNumber,
                                    this.statusHandler.checkTask.fiscalListener.zona,
                                    this.statusHandler.checkTask.fiscalListener.puesto,
                                    this.statusHandler.checkTask.fiscalListener.moveCallback.targetZone,
                                    this.statusHandler.checkTask.fiscalListener.moveCallback.targetTable
                            ));
                            saveCommand.execute(saveData);
                        }
                );
                // Returning keeps the plain save below from running alongside the one in the
                // completion.
                return;
            }
        }

        // Reached when no target zone is given or when the zone's tariff already matches the
        // ticket's.
        cDBTicket.cCommSaveTicket saveCommand = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
        saveData.TICKET = this.statusHandler.checkTask.fiscalListener.ticket;
        saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveData.PRINT = false;
        saveData.UNLOCK = true;

        saveCommand.SetOncCommCompleted(new SaveCompletionCallback(this));
        saveCommand.execute(saveData);
    }
}
