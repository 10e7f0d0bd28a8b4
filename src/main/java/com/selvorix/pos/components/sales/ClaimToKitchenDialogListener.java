/*
 * Handles the answer to the question about claiming a ticket line to the kitchen. Only an OK
 * answer starts work; any other result ends the flow with no save.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class ClaimToKitchenDialogListener implements pQuestion.OnDialogResult
{
    public final cTicketView ticketView;
    public final cTicketViewAdapterItemV3 item;

    public ClaimToKitchenDialogListener(cTicketView pTicketView, cTicketViewAdapterItemV3 pItem)
    {
        super();
        this.ticketView = pTicketView;
        this.item = pItem;
    }

    @Override
    public void onResult(Object value, pQuestion.DialogResult result)
    {
        if (result == pQuestion.DialogResult.OK)
        {
            // The task runs on the main looper whatever thread delivered the answer, because it
            // creates the busy dialog. It reads the ticket view and line item through this
            // listener.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ClaimToKitchenTask(this));
        }
    }
}
