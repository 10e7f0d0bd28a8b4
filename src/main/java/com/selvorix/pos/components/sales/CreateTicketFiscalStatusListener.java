/*
 * Decides, from the fiscal-device status that cPrintParser reports, whether ticket creation may go
 * on. An OK or WARNING status goes on with cTicketView.CreateNewTicket_Internal_1. Any other
 * status sets page "*" on cMV when present, shows an alert that the fiscal device is not
 * connected, and reports failure. Both outcomes run on the main looper: if onStatus is already
 * there the work runs at once, otherwise it is posted as CreateNewTicketRunnable or
 * CreateTicketMessageRunnable. Those runnables read this listener's package-private fields, which
 * hold the arguments of the create request.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class CreateTicketFiscalStatusListener implements cPrintParser.OnFiscalizeStatus {

    /**
     * Fields are package-private so the two posted runnables can read them; flag also decides
     * whether the ticket listeners hear of a failure.
     */
    final boolean flag;

    final String zona;
    final String puesto;
    final String caja;
    final cTicketView ticketView;
    final cTicketView.ICreateNewTicketCallback callback;

    CreateTicketFiscalStatusListener(final cTicketView ticketView, final String zona, final String puesto, final String caja, final boolean flag, final cTicketView.ICreateNewTicketCallback callback) {
        this.ticketView = ticketView;

        this.zona = zona;
        this.puesto = puesto;
        this.caja = caja;

        this.flag = flag;

        this.callback = callback;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // WARNING counts as success here, so only the remaining statuses block creation.
        if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.ticketView.CreateNewTicket_Internal_1(this.zona, this.puesto, this.caja, this.flag, this.callback);
            } else {
                new Handler(Looper.getMainLooper()).post(new CreateNewTicketRunnable(this));
            }
        } else {
            // Runs on the calling thread, before the looper check below.
            if (this.ticketView.cMV != null) this.ticketView.cMV.setPage("*");

            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(this.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                        pEnum.MessageKind.Alert, () -> {
                            // With flag set, both ticket listeners get null to mark that no ticket
                            // was made; the creation callback gets false whether flag is set or
                            // not.
                            if (this.flag) {
                                {
                                    cTicketView.OnTicketListener listener = this.ticketView.ticketListener;

                                    if (listener != null) {
                                        listener.onTicketReaded(null);
                                    }
                                }
                                {
                                    cTicketView.OnInternalNewTicketListener listener = this.ticketView.internalNewTicketListener;

                                    if (listener != null) {
                                        listener.onNewTicketCreated(null);
                                    }
                                }
                            }
                            {
                                cTicketView.ICreateNewTicketCallback callback = this.callback;

                                if (callback != null) {
                                    callback.onTicketCreated(false, null);
                                }
                            }
                        });
            } else {
                // Off the main thread the alert is shown by CreateTicketMessageRunnable, which
                // repeats the same dialog and failure reports.
                new Handler(Looper.getMainLooper()).post(new CreateTicketMessageRunnable(this));
            }
        }
    }
}
