/*
 * Receives the outcome of a core validation and decides how ticket creation continues. On Success
 * it starts a version check whose listener wraps this object. Each failure status instead posts
 * the matching alert Runnable to the main looper. Those alerts read the ticket view, the flag and
 * the create callback held here.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.database.cDBCli;

public class CreateTicketValidationCallback implements cDBCli.CoreValidationCallback {
    public final cTicketView ticketView;
    public final String zona;
    public final String puesto;
    public final String caja;
    /**
     * Read by the alert Runnables: when true, their alert action notifies the ticket view's
     * listeners with null.
     */
    public final boolean flag;
    /**
     * Receives onTicketCreated(false, null) from any alert; may be null, in which case the alerts
     * skip it.
     */
    public final cTicketView.ICreateNewTicketCallback createCallback;

    public CreateTicketValidationCallback(cTicketView ticketView, String zona, String puesto,
                                          String caja, boolean flag, cTicketView.ICreateNewTicketCallback callback) {
        this.ticketView = ticketView;
        this.zona = zona;
        this.puesto = puesto;
        this.caja = caja;
        this.flag = flag;
        this.createCallback = callback;
    }

    @Override
    public void onFinished(cDBCli.FinishStatus finishStatus) {
        switch (finishStatus) {
            case Success:
                // Success does not call the create callback here; what happens next is left to
                // TicketValidationVersionListener, which receives this object.
                cDBCli.cCommIsVersionOK versionCheck = new cDBCli.cCommIsVersionOK();
                versionCheck.setOnListener(new TicketValidationVersionListener(this));
                versionCheck.execute();
                return;

            case IsCore:
                // Posting to the main looper makes the alert, which shows UI through the view's
                // context, run on the UI thread whichever thread delivered onFinished.
                new Handler(Looper.getMainLooper()).post(new CoreIsAlert(this));
                return;

            case NoCore:
                new Handler(Looper.getMainLooper()).post(new CoreNotFoundAlert(this));
                return;

            case Error:
                new Handler(Looper.getMainLooper()).post(new ValidationErrorAlert(this));
                return;

            case CoreParametersMismatch:
                // The last case needs no return. A status with no case here posts nothing, and the
                // create callback is then never told.
                new Handler(Looper.getMainLooper()).post(new CorePropertiesMismatchAlert(this));
        }
    }
}
