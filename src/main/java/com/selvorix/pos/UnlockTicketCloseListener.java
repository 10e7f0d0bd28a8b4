/*
 * Completes the close after FiscalSuccessRunnable unlocked a ticket known only by its code, with
 * no ticket object held. Action "C" resets the screen to an empty ticket and calls onClosed. Any
 * other action builds a new result intent with an empty CAJA and CODIGO 0, tears down the view and
 * component, returns result 1 and finishes the screen. Both branches clear isClosing.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.components.sales.cTicketView;

public class UnlockTicketCloseListener implements cTicketView.ISaveTicketListener {
	public final FiscalSuccessRunnable successRunnable;

	public UnlockTicketCloseListener(FiscalSuccessRunnable successRunnable) {
		this.successRunnable = successRunnable;
	}

	@Override
	public void OnComplete() {
		if (pBasics.isEquals(successRunnable.finishListener.handler.action, "C")) {
			pSales.getTicketView(successRunnable.finishListener.handler.sales).ShowTicket(null);
			// Uses the ticketView field, so it must still be set when the unlock completes.
			successRunnable.finishListener.handler.sales.ticketView.ShowEmptyTicket();
			successRunnable.finishListener.handler.sales.salesComponent.setCurrentTicket(null);
			successRunnable.finishListener.handler.sales.ticket = null;
			successRunnable.finishListener.handler.sales.isClosing = false;
			if (successRunnable.finishListener.handler.callback != null) {
				successRunnable.finishListener.handler.callback.onClosed();
			}
		} else {
			// No ticket header is available here, so CAJA is empty and CODIGO is 0. A fresh Intent
			// starts without earlier extras.
			successRunnable.finishListener.handler.sales.callingIntent = new Intent();
			successRunnable.finishListener.handler.sales.callingIntent.putExtra("CAJA", "");
			successRunnable.finishListener.handler.sales.callingIntent.putExtra("CODIGO", 0);
			successRunnable.finishListener.handler.sales.callingIntent.putExtra("LASTACTION", successRunnable.finishListener.handler.action);
			successRunnable.finishListener.handler.sales.ticket = null;
			// Closing and destroying happen before the fields are nulled; the null checks allow
			// either to be gone already.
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
			successRunnable.finishListener.handler.sales.setResult(1, successRunnable.finishListener.handler.sales.callingIntent);
			successRunnable.finishListener.handler.sales.finish();
			successRunnable.finishListener.handler.sales.isClosing = false;
		}
	}
}
