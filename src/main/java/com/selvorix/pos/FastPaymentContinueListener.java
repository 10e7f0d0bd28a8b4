/*
 * Reacts to the payment's ready-to-finalize status: Abort clears the fast-payment-in-progress
 * flag, OK asks for confirmation through a Confirmation callback, and AskForCustomer opens the
 * customer window with a Customer callback; both callbacks keep this listener to reach the sales
 * screen and the fastPayment flag.
 */
package com.selvorix.pos;

import com.selvorix.pos.components.sales.cTicketView;

public class FastPaymentContinueListener implements pPayment.IReadyToFinalizeListener {
	public final pSales outer;
	public final boolean fastPayment;
	public FastPaymentContinueListener(pSales sales, boolean fastPayment) { this.outer=sales; this.fastPayment=fastPayment; }
	@Override
	public void CurrentStatus(pPayment.ReadyToFinalizeListenerEnum rtfle) {
		switch (rtfle) {
			case Abort:
				outer.IS_FASTCOBRANDO_NOW=false;
				break;
			case OK:
				outer.showFastPaymentContinueAskConfirmation(new FastPaymentContinueListener$Confirmation(this));
				break;
			case AskForCustomer:
				// The ticket view gets the sales screen as its parent activity before the customer
				// window is opened on it.
				cTicketView tv = pSales.getTicketView(outer);
				tv.PARENTACTIVITY=outer;
				outer.ticketView.ShowViewClientes(new FastPaymentContinueListener$Customer(this));
				break;
		}
	}
}
