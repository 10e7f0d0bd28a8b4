/*
 * Completes a close on the main thread after SaveTicketHandlerListener reports a finished save.
 * Action "C" resets the screen to an empty ticket, clears isClosing and calls onClosed. Any other
 * action returns result 1 with an empty CAJA and CODIGO 0, tears down the view and component, and
 * finishes the screen.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;

public class SaveTicketCloseRunnable implements Runnable {
	public final SaveTicketHandlerListener listener;

	public SaveTicketCloseRunnable(SaveTicketHandlerListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (pBasics.isEquals(listener.handler.action, "C")) {
			pSales.getTicketView(listener.handler.sales).ShowTicket(null);
			listener.handler.sales.ticketView.ShowEmptyTicket();
			listener.handler.sales.salesComponent.setCurrentTicket(null);
			listener.handler.sales.ticket = null;
			listener.handler.sales.isClosing = false;
			if (listener.handler.callback != null) {
				listener.handler.callback.onClosed();
			}
		} else {
			// Reuses the existing callingIntent rather than creating one, so it must already be
			// set. Extras written earlier under these keys are replaced.
			listener.handler.sales.callingIntent.putExtra("CAJA", "");
			listener.handler.sales.callingIntent.putExtra("CODIGO", 0);
			listener.handler.sales.callingIntent.putExtra("LASTACTION", listener.handler.action);

			listener.handler.sales.ticket = null;

			if (listener.handler.sales.ticketView != null) {
				listener.handler.sales.ticketView.CloseView();
				listener.handler.sales.ticketView.Destroy();
			}
			listener.handler.sales.ticketView = null;

			if (listener.handler.sales.salesComponent != null) {
				listener.handler.sales.salesComponent.closeView();
				listener.handler.sales.salesComponent.destroy();
			}
			listener.handler.sales.salesComponent = null;
			listener.handler.sales.keyboard = null;

			listener.handler.sales.setResult(1, listener.handler.sales.callingIntent);
			listener.handler.sales.finish();
			listener.handler.sales.isClosing = false;
		}
	}
}
