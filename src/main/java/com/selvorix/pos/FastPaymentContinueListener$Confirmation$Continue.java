/*
 * Posted to the main looper once the fast-payment confirmation succeeds, this runnable asks the
 * owning sales screen for fast-payment step two.
 */
package com.selvorix.pos;

public class FastPaymentContinueListener$Confirmation$Continue implements Runnable {
	public final FastPaymentContinueListener$Confirmation parent;
	public FastPaymentContinueListener$Confirmation$Continue(FastPaymentContinueListener$Confirmation owner) { parent=owner; }
	@Override
	public void run() {
		parent.listener.outer.showFastPaymentContinueStep2(parent.listener.fastPayment);
	}
}
