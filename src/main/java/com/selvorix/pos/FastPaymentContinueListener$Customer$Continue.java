/*
 * Posted to the main looper after a customer is chosen, it reruns the sales screen's fast-payment
 * continue step with the stored fastPayment flag.
 */
package com.selvorix.pos;

public class FastPaymentContinueListener$Customer$Continue implements Runnable {
	public final FastPaymentContinueListener$Customer parent;
	public FastPaymentContinueListener$Customer$Continue(FastPaymentContinueListener$Customer owner) { parent=owner; }
	@Override
	public void run() {
		parent.listener.outer.showFastPaymentContinue(parent.listener.fastPayment);
	}
}
