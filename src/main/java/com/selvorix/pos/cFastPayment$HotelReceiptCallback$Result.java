/*
 * Carries the receipt upload result; its run posts a Show runnable to the main looper.
 * HotelReceiptCallback already posts this runnable to the main looper, so Show runs one message
 * later, still on the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

public class cFastPayment$HotelReceiptCallback$Result implements Runnable {

    public final cFastPayment$HotelReceiptCallback outer;
    public final boolean success;
    public final String errorMessage;
    public final String roomNumber;

    public cFastPayment$HotelReceiptCallback$Result(final cFastPayment$HotelReceiptCallback outer, final boolean success, final String errorMessage, final String roomNumber) {
        this.outer = outer;
        this.success = success;
        this.errorMessage = errorMessage;
        this.roomNumber = roomNumber;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new cFastPayment$HotelReceiptCallback$Result$Show(this));
    }
}
