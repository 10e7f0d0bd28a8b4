/*
 * Callback for the hotel room lookup started by GuestRoomValueHandler. It closes the shared busy
 * dialog under cFastPayment.lock, then posts the lookup fields unchanged to the main looper as a
 * Show runnable.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.exporters.ghotel.cGHotelComm;

public class cFastPayment$GuestRoomValueHandler$RoomInfo implements cGHotelComm.iGHotelInfoCallback {

    public final cFastPayment$GuestRoomValueHandler outer;
    public final String roomNumber;

    public cFastPayment$GuestRoomValueHandler$RoomInfo(final cFastPayment$GuestRoomValueHandler outer, final String roomNumber) {
        this.outer = outer;
        this.roomNumber = roomNumber;
    }

    @Override
    public void result(boolean success, String errorMessage, String guestName, String roomType, String checkIn, String checkOut) {
        // This is the same lock that guards creation of the dialog, so a show and a destroy cannot
        // interleave on busyDialog.
        synchronized (cFastPayment.lock) {
            inoutBusy.destroy(outer.outer.busyDialog);
            outer.outer.busyDialog=null;
        }

        new Handler(Looper.getMainLooper()).post(new cFastPayment$GuestRoomValueHandler$RoomInfo$Show(this, success, errorMessage, guestName, roomType, checkIn, checkOut));
    }
}
