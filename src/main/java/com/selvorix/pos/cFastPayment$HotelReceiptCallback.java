/*
 * Callback for a hotel receipt upload. It keeps the ticket and HotelCallback so that a retry can
 * resend the same data. On each result it closes the shared busy dialog under cFastPayment.lock
 * and posts the outcome to the main looper as a Result runnable.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.exporters.ghotel.cGHotelComm;

public class cFastPayment$HotelReceiptCallback implements cGHotelComm.iGHotelReceiptCallback {

    public final cFastPayment outer;
    public final sdTicket ticket;
    public final com.selvorix.pos.HotelCallback callback;

    public cFastPayment$HotelReceiptCallback(final cFastPayment outer, final sdTicket ticket, final com.selvorix.pos.HotelCallback callback) {
        this.outer = outer;
        this.ticket = ticket;
        this.callback = callback;
    }

    @Override
    public void result(boolean success, String errorMessage, String roomNumber) {
        synchronized (cFastPayment.lock) {
            inoutBusy.destroy(outer.busyDialog);
            // Clearing the field matters because GuestRoomValueHandler only creates a dialog while
            // busyDialog is null.
            outer.busyDialog=null;
        }

        new Handler(Looper.getMainLooper()).post(new cFastPayment$HotelReceiptCallback$Result(this, success, errorMessage, roomNumber));
    }
}
