/*
 * Click listener for the single-choice reprint dialog: it closes the dialog, reads the checked row
 * and posts a ChoiceActionRunnable with that position, along with the sales screen and ticket the
 * action needs.
 */
package com.selvorix.pos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.pos.commons.persistence.sdTicket;

public class ListItemClickListener implements DialogInterface.OnClickListener {
    public final pSales sales;
    public final sdTicket ticket;

    public ListItemClickListener(final pSales sales, final sdTicket ticket) {
        this.sales = sales;
        this.ticket = ticket;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The action comes from the checked row rather than from which.
        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ChoiceActionRunnable(this,selectedPosition));
    }
}
