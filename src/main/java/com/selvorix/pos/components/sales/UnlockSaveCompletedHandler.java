/*
 * Receives the result of the save made during an unlock and passes it to the main thread. syOK
 * posts UnlockSaveSuccessRunnable; any other result posts UnlockSaveFailureRunnable. It keeps the
 * unlock arguments so UnlockSaveRetryRunnable can call cTicketView.UnlockTicket again with the
 * same values.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class UnlockSaveCompletedHandler implements cDBTicket.OncCommCompleted {
    public final cTicketView ticketView;
    public final cTicketView.ISaveTicketListener listener;
    /**
     * checkLine, caja and codigo are only stored here to be replayed on retry; onCompleted does
     * not read them.
     */
    public final boolean checkLine;
    public final String caja;
    public final Integer codigo;

    public UnlockSaveCompletedHandler(cTicketView pTicketView, cTicketView.ISaveTicketListener pListener, boolean pCheckLine, String pCaja, Integer pCodigo) {
        this.ticketView = pTicketView;
        this.listener = pListener;
        this.checkLine = pCheckLine;
        this.caja = pCaja;
        this.codigo = pCodigo;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket response) {
        if (result == syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new UnlockSaveSuccessRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new UnlockSaveFailureRunnable(this));
        }
    }
}
