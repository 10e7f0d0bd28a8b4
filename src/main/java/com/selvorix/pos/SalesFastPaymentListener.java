/*
 * Receives the fast payment result and clears the sales screen's fast-payment flag. It then posts
 * PaymentFinishedRunnable to the main thread, passing whether printing happened. The response data
 * is not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

public class SalesFastPaymentListener implements cFastPayment.OnCobroRapidoListener {
    final pSales sales;
    final boolean tendered;
    final boolean receipt;

    public SalesFastPaymentListener(pSales sales, boolean tendered, boolean receipt) {
        this.sales = sales;
        this.tendered = tendered;
        this.receipt = receipt;
    }

    @Override
    public void onResult(Object responseData, boolean printed) {
        // Cleared here, before the runnable is queued, so the flag is already off while the post
        // waits.
        sales.IS_FASTCOBRANDO_NOW = false;
        new Handler(Looper.getMainLooper()).post(new PaymentFinishedRunnable(this, printed));
    }
}
