/*
 * Handles the answer of a client validity check for a ticket. A valid client starts a
 * cDBCli.cCommIsVersionOK request, and anything else posts LicenseDeniedRunnable. The final fields
 * carry the ticket view, texts, code, flag and callback to whichever follow-up object is built
 * from this listener.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCli;

public class ClientValidityListener implements cDBCli.cCommIsValid.OnListener {
    public final cTicketView view;
    public final String title;
    public final String message;
    public final String code;
    public final boolean success;
    public final cTicketView.ICreateNewTicketCallback callback;

    public ClientValidityListener(cTicketView view, String title, String message, String code, boolean success, cTicketView.ICreateNewTicketCallback callback) {
        this.view = view;
        this.title = title;
        this.message = message;
        this.code = code;
        this.success = success;
        this.callback = callback;
    }

    @Override
    public void onResult(syClientes.syResult result, boolean ok) {
        // The version check result is handled by VersionCheckListener with this listener's
        // fields.
        if (ok) {
            cDBCli.cCommIsVersionOK comm = new cDBCli.cCommIsVersionOK();
            comm.setOnListener(new VersionCheckListener(this));
            comm.execute();
        } else {
            // Posted to the main looper, so LicenseDeniedRunnable runs on the main thread whatever
            // thread delivers onResult.
            new Handler(Looper.getMainLooper()).post(new LicenseDeniedRunnable(this));
        }
    }
}
