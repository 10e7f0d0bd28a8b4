/*
 * Receives the payment-close outcome from cCommon.ClosePayments and reposts it to the main thread
 * as a PaymentsCloseResultRunnable. The result is therefore handled on the main thread whichever
 * thread calls closed.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.cCommon;

public class PaymentsClosedCallback implements cCommon.iPaymentsClosedCallback {
	public final ClosePaymentsRunnable runnable;

	public PaymentsClosedCallback(final ClosePaymentsRunnable aClosePaymentsRunnable) {
		runnable = aClosePaymentsRunnable;
	}

	@Override
	public void closed(final boolean ok) {
		new Handler(Looper.getMainLooper()).post(new PaymentsCloseResultRunnable(this, ok));
	}
}
