/*
 * Receives the fast-payment confirmation answer; only a true result moves on, by posting the
 * step-two runnable to the main looper, and a false one is dropped.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

public class FastPaymentContinueListener$Confirmation implements com.selvorix.pos.pSales.ConfirmationCallback {
	public final FastPaymentContinueListener listener;
	public FastPaymentContinueListener$Confirmation(FastPaymentContinueListener owner) { this.listener=owner; }
	@Override
	public void onResult(boolean result) {
		if (result) {
			new Handler(Looper.getMainLooper()).post(new FastPaymentContinueListener$Confirmation$Continue(this));
		}
	}
}
