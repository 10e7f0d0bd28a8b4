/*
 * Receives the version check answer for a ticket creation request held in a
 * CreateTicketValidationCallback. Only isOk decides the outcome: true continues with
 * CreateNewTicket_Internal_0 on the same ticket view, false posts a VersionMismatchAlert, built
 * from this listener, to the main thread. The creation call runs on whatever thread delivers
 * onResult.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCli;

/**
 * Second stage of ticket creation: reached only after core validation reported Success.
 */
public class TicketValidationVersionListener implements cDBCli.cCommIsVersionOK.OnListener {
    public final CreateTicketValidationCallback validationCallback;

    public TicketValidationVersionListener(CreateTicketValidationCallback callback) {
        this.validationCallback = callback;
    }

    @Override
    public void onResult(syClientes.syResult result, boolean isOk) {
        if (isOk) {
            // The stored request arguments are passed unchanged to the internal creation method.
            this.validationCallback.ticketView.CreateNewTicket_Internal_0(
                    this.validationCallback.zona,
                    this.validationCallback.puesto,
                    this.validationCallback.caja,
                    this.validationCallback.flag,
                    this.validationCallback.createCallback
            );
            return;
        }

        // On a rejected version no ticket is created; the alert runs on the main looper.
        new Handler(Looper.getMainLooper()).post(new VersionMismatchAlert(this));
    }
}
