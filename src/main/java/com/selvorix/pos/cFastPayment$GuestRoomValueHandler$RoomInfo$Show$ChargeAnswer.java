/*
 * Dialog-result callback for the room-charge question. It only forwards the result to the main
 * looper as an Apply runnable, so the ticket change and the next payment step run on the main
 * thread whatever thread reports the answer.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer implements pQuestion.OnDialogResult {
    public final cFastPayment$GuestRoomValueHandler$RoomInfo$Show outer;

    public cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer(final cFastPayment$GuestRoomValueHandler$RoomInfo$Show outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        new Handler(Looper.getMainLooper()).post(new cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer$Apply(this, result));
    }
}
