/*
 * Receives the outcome of a fiscal signature request and hands it, with the void's three tickets
 * and the receipt search screen, to FiscalizeResultTask, where every later dialog and void step
 * runs.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;

public class FiscalizeCallback implements cSignatureSkeleton.iFiscalizeCallback {
    public final cSearchReceipts receipts;
    public final sdTicket currentTicket;
    public final sdTicket newTicket;
    public final sdTicket cloudTicket;

    public FiscalizeCallback(cSearchReceipts receipts, final sdTicket currentTicket, final sdTicket newTicket, final sdTicket cloudTicket) {
        this.receipts = receipts;
        this.currentTicket = currentTicket;
        this.newTicket = newTicket;
        this.cloudTicket = cloudTicket;
    }

    @Override
    public void processed(cSignatureSkeleton.FiscalizeResult fiscalizeResult, String resultValue) {
        // The signer may report from any thread, so the result is posted to the main looper and
        // dialog creation stays on the UI thread.
        new Handler(Looper.getMainLooper()).post(new FiscalizeResultTask(this,fiscalizeResult,resultValue));
    }
}
