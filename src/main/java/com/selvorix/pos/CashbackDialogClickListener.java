/*
 * Receives the click from a cashback choice dialog, reads which list row is checked and posts a
 * CashbackSelectionTask to the main looper, so the selection is handled after the dialog has been
 * dismissed. The fields hold the labels, payments and amounts that the posted task later reads
 * back through this listener.
 */
package com.selvorix.pos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.ArrayList;

public class CashbackDialogClickListener implements DialogInterface.OnClickListener {
    public final ArrayList payments;
    public final ArrayList labels;
    public final Double amount;
    public final sdTicketPayment firstPayment;
    public final sdTicketPayment secondPayment;
    public final cFastPayment fastPayment;

    public CashbackDialogClickListener(
            cFastPayment fastPayment,
            ArrayList labels,
            ArrayList payments,
            Double amount,
            sdTicketPayment firstPayment,
            sdTicketPayment secondPayment
    ) {
        this.fastPayment = fastPayment;
        this.labels = labels;
        this.payments = payments;
        this.amount = amount;
        this.firstPayment = firstPayment;
        this.secondPayment = secondPayment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when no row is checked,
        // and that value is passed on unchanged.
        int selectedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CashbackSelectionTask(this, selectedItem));
    }
}
