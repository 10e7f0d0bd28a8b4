/*
 * Completes the close once the sales screen's held ticket has been saved after a successful fiscal
 * transmission. Action "C" resets the screen to an empty ticket, clears isClosing and calls
 * onClosed. Any other action reports the saved ticket's cash register and number with result 1 and
 * finishes the screen.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.components.sales.cTicketView;

public class SaveAndCloseTicketListener implements cTicketView.ISaveTicketListener {
	public final FiscalSuccessRunnable successRunnable;

	public SaveAndCloseTicketListener(FiscalSuccessRunnable successRunnable) {
		this.successRunnable = successRunnable;
	}

	@Override
	public void OnComplete() {
		if (pBasics.isEquals(successRunnable.finishListener.handler.action, "C")) {
			pSales.getTicketView(successRunnable.finishListener.handler.sales).ShowTicket(null);
			// Goes through the ticketView field, so that field must still be set when the save
			// completes.
			successRunnable.finishListener.handler.sales.ticketView.ShowEmptyTicket();
			successRunnable.finishListener.handler.sales.salesComponent.setCurrentTicket(null);
			successRunnable.finishListener.handler.sales.ticket = null;
			successRunnable.finishListener.handler.sales.isClosing = false;
			if (successRunnable.finishListener.handler.callback != null) {
				successRunnable.finishListener.handler.callback.onClosed();
			}
		} else {
			// CAJA and CODIGO are read from the header before ticket is nulled below, so this
			// order must be kept.
			successRunnable.finishListener.handler.sales.callingIntent = new Intent();
			successRunnable.finishListener.handler.sales.callingIntent.putExtra("CAJA", successRunnable.finishListener.handler.sales.ticket.GetCabecera().getCaja());
			successRunnable.finishListener.handler.sales.callingIntent.putExtra("CODIGO", successRunnable.finishListener.handler.sales.ticket.GetCabecera().getNumticket());
			successRunnable.finishListener.handler.sales.callingIntent.putExtra("LASTACTION", successRunnable.finishListener.handler.action);
			successRunnable.finishListener.handler.sales.ticket = null;
			// The view and component are closed and destroyed before their fields are nulled; the
			// null checks allow either to be absent.
			if (successRunnable.finishListener.handler.sales.ticketView != null) {
				successRunnable.finishListener.handler.sales.ticketView.CloseView();
				successRunnable.finishListener.handler.sales.ticketView.Destroy();
			}
			successRunnable.finishListener.handler.sales.ticketView = null;
			if (successRunnable.finishListener.handler.sales.salesComponent != null) {
				successRunnable.finishListener.handler.sales.salesComponent.closeView();
				successRunnable.finishListener.handler.sales.salesComponent.destroy();
			}
			successRunnable.finishListener.handler.sales.salesComponent = null;
			successRunnable.finishListener.handler.sales.keyboard = null;
			// Result code 1 and the intent reach the calling activity when finish runs.
			successRunnable.finishListener.handler.sales.setResult(1, successRunnable.finishListener.handler.sales.callingIntent);
			successRunnable.finishListener.handler.sales.finish();
			successRunnable.finishListener.handler.sales.isClosing = false;
		}
	}
}
