/*
 * Receives the result of a kiosk ticket save and moves the follow-up onto the main looper. syOK
 * posts ResetAfterSaveTask, which closes the kiosk, and any other result posts
 * KioskSaveErrorRunnable. The action string is kept for the reset task's LASTACTION extra.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveCompletionListener implements cDBTicket.OncCommCompleted {
    public final String action;
    public final pKioskSales kiosk;

    public SaveCompletionListener(pKioskSales kioskSales, String action) {
        this.kiosk = kioskSales;
        this.action = action;
    }

    @Override
    public void onCompleted(syTickets.syResult syResult, sdTicket sdTicket) {
        if (syResult != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new KioskSaveErrorRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new ResetAfterSaveTask(this));
        }
    }
}
