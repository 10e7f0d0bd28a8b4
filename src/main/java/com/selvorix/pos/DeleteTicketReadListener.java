/*
 * Receives the ticket loaded by cTicketViewAdapterV3 on the direct delete route. It posts a
 * DeleteTicketRunnable for that ticket to the main thread, where the payment check and the delete
 * request happen.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

public class DeleteTicketReadListener implements cTicketViewAdapterV3.OnProductoTicketListener {
    public final DeleteConfirmListener confirmListener;

    public DeleteTicketReadListener(final DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onTicketReaded(sdTicket sdTicket) {
        // A null ticket ends the flow with no message and no busy dialog.
        if (sdTicket != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DeleteTicketRunnable(this, sdTicket));
        }
    }

    /**
     * Change notifications play no part in deleting.
     */
    @Override
    public void onTicketChanged(sdTicket sdTicket) {

    }

}
