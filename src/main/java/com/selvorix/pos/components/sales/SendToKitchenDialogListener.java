/*
 * Handles the answer to the send-to-kitchen question. On OK it posts a SendToKitchenTask with this
 * listener to the main looper, and the task reads the ticket view and line item from these fields.
 * Other answers end the flow without saving.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class SendToKitchenDialogListener implements pQuestion.OnDialogResult {
    public final cTicketView ticketView;
    public final cTicketViewAdapterItemV3 item;

    public SendToKitchenDialogListener(cTicketView ticketView, cTicketViewAdapterItemV3 item) {
        this.ticketView = ticketView;
        this.item = item;
    }

    @Override
    public void onResult(Object value, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(
                    new SendToKitchenTask(this));
        }
    }
}
