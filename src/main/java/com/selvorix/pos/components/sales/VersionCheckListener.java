package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCli;

/**
 * Ticket creation goes ahead only when the version check passes.
 */
public class VersionCheckListener implements cDBCli.cCommIsVersionOK.OnListener {
    public final CreateNewTicketTask owner;

    public VersionCheckListener(CreateNewTicketTask pOwner) {
        this.owner = pOwner;
    }

    @Override
    public void onResult(syClientes.syResult pResult, boolean pIsVersionOK) {
        // The pResult value is ignored; only pIsVersionOK decides whether creation continues.
        if (pIsVersionOK) {
            // Called on the callback's thread with all of the owner's original arguments.
            owner.ticketView.CreateNewTicket_Internal_0(
                    owner.ticket,
                    owner.line,
                    owner.text,
                    owner.notify,
                    owner.callback
            );
        } else {
            // Mensaje incompatibilidad (dispatch a hilo principal)
            new Handler(Looper.getMainLooper()).post(
                    new IncompatibleVersionRunnable(this)
            );
        }
    }
}
