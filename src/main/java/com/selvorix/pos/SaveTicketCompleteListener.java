/*
 * Completes a close inside the save callback, on whichever thread delivers it, after the sales
 * screen's ticket has been saved. Action "C" resets to an empty ticket and calls onClosed. Any
 * other action reports the ticket's cash register and number through the existing callingIntent
 * with result 1 and finishes the screen.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.components.sales.cTicketView;

public class SaveTicketCompleteListener implements cTicketView.ISaveTicketListener {
	public final SupplementClickHandler handler;

	public SaveTicketCompleteListener(SupplementClickHandler handler) {
		this.handler = handler;
	}

	@Override
	public void OnComplete() {
		if (pBasics.isEquals(handler.action, "C")) {
			pSales.getTicketView(handler.sales).ShowTicket(null);
			handler.sales.ticketView.ShowEmptyTicket();
			handler.sales.salesComponent.setCurrentTicket(null);
			handler.sales.ticket = null;
			handler.sales.isClosing = false;
			if (handler.callback != null) {
				handler.callback.onClosed();
			}
		} else {
			// Header values are read before ticket is nulled below. callingIntent is not recreated
			// here, so it must already exist.
			handler.sales.callingIntent.putExtra("CAJA", handler.sales.ticket.GetCabecera().getCaja());
			handler.sales.callingIntent.putExtra("CODIGO", handler.sales.ticket.GetCabecera().getNumticket());
			handler.sales.callingIntent.putExtra("LASTACTION", handler.action);

			handler.sales.ticket = null;

			if (handler.sales.ticketView != null) {
				handler.sales.ticketView.CloseView();
				handler.sales.ticketView.Destroy();
			}
			handler.sales.ticketView = null;

			if (handler.sales.salesComponent != null) {
				handler.sales.salesComponent.closeView();
				handler.sales.salesComponent.destroy();
			}
			handler.sales.salesComponent = null;
			handler.sales.keyboard = null;

			handler.sales.setResult(1, handler.sales.callingIntent);
			handler.sales.finish();
			handler.sales.isClosing = false;
		}
	}
}
