/*
 * Dialog-result callback for the retry question. It hands the answer to the main looper as an
 * Apply runnable, so the retry or cancel work runs on the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer implements pQuestion.OnDialogResult {
    public final cFastPayment$HotelReceiptCallback$Result$Show outer;

    public cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer(final cFastPayment$HotelReceiptCallback$Result$Show outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        new Handler(Looper.getMainLooper()).post(new cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer$Apply(this, result));
    }
}
