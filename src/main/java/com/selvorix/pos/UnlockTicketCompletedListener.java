/*
 * Handles the result of the unlock request. A result other than syOK posts ErrorSaveTicketRunnable
 * to the main thread to show the error. Success sends a text event with the app version and the
 * device manufacturer, product and model to pSentryEvents.
 */
package com.selvorix.pos;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pSentryEvents;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class UnlockTicketCompletedListener implements cDBTicket.OncCommCompleted {
    public final UnlockConfirmListener confirmListener;

    public UnlockTicketCompletedListener(final UnlockConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCompleted(final syTickets.syResult result, final sdTicket sdTicket) {
        // The returned ticket is not read in either branch.
        if (result != syTickets.syResult.syOK) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ErrorSaveTicketRunnable(this));
        } else {
            // The event text is built line by line, joined by "\n", one fact per line.
            String msg = "Ticket unlocked";
            msg += "\n" + "APP VERSION " + cCommon.GetVersion();
            msg += "\nManufacturer " + Build.MANUFACTURER;
            msg += "\nProduct " + Build.PRODUCT;
            msg += "\nModel " + Build.MODEL;

            pSentryEvents.reportEvent(msg);
        }
    }
}
