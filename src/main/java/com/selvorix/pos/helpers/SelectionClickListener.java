/*
 * Handles a click in the reprint choice dialog. It dismisses the dialog, reads the checked row of
 * the dialog's list and posts a SelectionAction for that row to the main looper.
 */
package com.selvorix.pos.helpers;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.pos.commons.persistence.sdTicket;

public class SelectionClickListener implements DialogInterface.OnClickListener {
    public final cSearchReceipts receipts;
    public final sdTicket ticket;

    public SelectionClickListener(cSearchReceipts receipts, sdTicket ticket) {
        this.receipts = receipts;
        this.ticket = ticket;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        AlertDialog alertDialog = (AlertDialog) dialog;
        AbsListView listView = alertDialog.getListView();
        // If no row is checked, this returns AbsListView.INVALID_POSITION (-1), which falls to
        // SelectionAction's default case and does nothing.
        int selectedIndex = listView.getCheckedItemPosition();

        new Handler(Looper.getMainLooper()).post(new SelectionAction(this, selectedIndex));
    }
}
