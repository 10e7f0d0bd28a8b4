/*
 * Handles the answer to a single-choice reprint dialog for one ticket: it closes the dialog, reads
 * which row is checked and posts a CheckedItemRunnable to the main thread, which turns that
 * position into a reprint action on the park screen.
 */
package com.selvorix.pos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.pos.commons.persistence.sdTicket;

public class CheckedItemClickListener implements DialogInterface.OnClickListener {
    public final pPark park;
    public final sdTicket ticket;

    public CheckedItemClickListener(final pPark park, final sdTicket ticket) {
        this.park = park;
        this.ticket = ticket;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The position is read after dismiss, from the AlertDialog's list view; with no row
        // checked the ListView gives -1, which matches no case in CheckedItemRunnable.
        int checkedItemPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting runs the reprint after this click callback has returned.
        handler.post(new CheckedItemRunnable(this, checkedItemPosition));
    }
}
