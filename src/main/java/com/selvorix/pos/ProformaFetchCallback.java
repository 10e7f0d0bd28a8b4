/*
 * Receives the asynchronous proforma ticket lookup and passes its result and ticket to
 * ProformaFetchRunnable on the main looper. It keeps the runnable that started the lookup, plus
 * the terminal and receipt number text parsed from the barcode, for that step.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class ProformaFetchCallback implements cDBTicket.OncCommCompleted {

    public final ProformaBarcodeRunnable caller;
    public final String caja;
    public final String numberText;

    @Override
    public void onCompleted(syTickets.syResult resultado, sdTicket ticket) {
        new Handler(Looper.getMainLooper()).post(new ProformaFetchRunnable(this, resultado, ticket));
    }

    public ProformaFetchCallback(ProformaBarcodeRunnable caller, String caja, String numberText) {
        this.caller = caller;
        this.caja = caja;
        this.numberText = numberText;
    }
}
