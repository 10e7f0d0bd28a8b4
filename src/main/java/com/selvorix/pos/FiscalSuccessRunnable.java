/*
 * Finishes a sale on the main thread after fiscal transmission reported OK or WARNING. It prints a
 * proforma, blanks the header's fiscal and payment fields, and shows a toast on WARNING. It then
 * closes in one of three ways: it saves a held ticket, it unlocks a ticket known only by its code,
 * or it resets the screen here. Action "C" keeps the screen open with an empty ticket; any other
 * action finishes it with result 1.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalSuccessRunnable implements Runnable {
	/**
	 * Posting listener; its handler supplies the sales screen, action and callback.
	 */
	public final FiscalizeFinishListener finishListener;
	public final Transmission.Status status;

	public FiscalSuccessRunnable(FiscalizeFinishListener finishListener,Transmission.Status status) {
		this.finishListener = finishListener;
		this.status = status;
	}

	@Override
	public void run() {
		pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

		// Any exception is swallowed so the close still goes ahead without a proforma, including a
		// non-numeric FORMATO value failing Integer.parseInt.
		try {
			// The client FORMATO setting selects the print format: "3" prints with format 3, and
			// when the check fails format 1 is used.
			String printingID = fpConfigData.getConfig("CLNT","FORMATO");
			if (cCommon.isNotNullAndEmpty(printingID)) cTicket.getzTicket().PrintProforma(pSales.getCurrentTicket(finishListener.handler.sales),Integer.parseInt(printingID),true,cCore.INSTANCE.getLanguageIdPrinter(),false);
			else cTicket.getzTicket().PrintProforma(pSales.getCurrentTicket(finishListener.handler.sales),1,true,cCore.INSTANCE.getLanguageIdPrinter(),false);
		} catch (Exception ex) { }
		// Cash register, fiscal number, payment date and payment user are blanked before the save
		// below.
		if (finishListener.handler.sales.ticket != null) {
			pSales.getCurrentTicket(finishListener.handler.sales).GetCabecera().setCajaFiscal("");
			finishListener.handler.sales.ticket.GetCabecera().setNumfiscal(null);
			finishListener.handler.sales.ticket.GetCabecera().setFechaCobro("");
			finishListener.handler.sales.ticket.GetCabecera().setUsuarioCobro("");
			finishListener.handler.sales.ticket.GetCabecera().setUsuarioCobro_Nombre("");
		}

		if (status== Transmission.Status.WARNING) {
			inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
		}

		// A held ticket is saved, a ticketCode above -1 is unlocked, and with neither the screen
		// is reset directly.
		if (finishListener.handler.sales.ticket != null) {
			finishListener.handler.sales.ticketView.SaveTicket(new SaveAndCloseTicketListener(this));
		} else {
			if (finishListener.handler.sales.ticketCode>-1) {
				finishListener.handler.sales.ticketView.UnlockTicket(cMainObject.INSTANCE.getTRAINING(),finishListener.handler.sales.cashRegister,finishListener.handler.sales.ticketCode,new UnlockTicketCloseListener(this));
			} else {
				// Action "C" shows an empty ticket and clears isClosing before onClosed runs.
				if (pBasics.isEquals(finishListener.handler.action, "C")) {
					finishListener.handler.sales.ticketView.ShowTicket(null);
					finishListener.handler.sales.ticketView.ShowEmptyTicket();
					finishListener.handler.sales.salesComponent.setCurrentTicket(null);
					finishListener.handler.sales.ticket = null;
					finishListener.handler.sales.isClosing = false;
					if (finishListener.handler.callback != null) {
						finishListener.handler.callback.onClosed();
					}
				} else {
					// With no ticket to report, CAJA is empty and CODIGO is 0.
					finishListener.handler.sales.callingIntent = new Intent();
					finishListener.handler.sales.callingIntent.putExtra("CAJA", "");
					finishListener.handler.sales.callingIntent.putExtra("CODIGO", 0);
					finishListener.handler.sales.callingIntent.putExtra("LASTACTION", finishListener.handler.action);
					finishListener.handler.sales.ticket = null;
					// The null checks allow the view or the component to be gone already.
					if (finishListener.handler.sales.ticketView != null) {
						finishListener.handler.sales.ticketView.CloseView();
						finishListener.handler.sales.ticketView.Destroy();
					}
					finishListener.handler.sales.ticketView = null;
					if (finishListener.handler.sales.salesComponent != null) {
						finishListener.handler.sales.salesComponent.closeView();
						finishListener.handler.sales.salesComponent.destroy();
					}
					finishListener.handler.sales.salesComponent = null;
					finishListener.handler.sales.keyboard = null;
					finishListener.handler.sales.setResult(1, finishListener.handler.sales.callingIntent);
					finishListener.handler.sales.finish();
					finishListener.handler.sales.isClosing = false;
				}
			}
		}
	}
}
