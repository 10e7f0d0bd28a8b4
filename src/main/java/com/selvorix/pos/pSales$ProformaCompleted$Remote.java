/*
 * Completion handler for the remote proforma command. On failure it posts an error runnable to the
 * main looper; on success it returns the sale ticket to an unpaid state and hands it to the charge
 * flow. The reset steps repeat the local branch in pSales$ProformaCompleted, so both lists need to
 * change together.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class pSales$ProformaCompleted$Remote implements cDBTicket.OncCommCompleted {
	public final pSales$ProformaCompleted parent;
	public pSales$ProformaCompleted$Remote(pSales$ProformaCompleted owner) { parent=owner; }
	@Override
	public void onCompleted(syTickets.syResult resultado, sdTicket ticketReturn) {
		if (resultado!= syTickets.syResult.syOK) {
			new Handler(Looper.getMainLooper()).post(new pSales$ProformaCompleted$Remote$Error(this));
		} else {
			// Every payment line is set to state D and the fiscal extra-info entries and header
			// fields are cleared, so the next charge starts from an empty fiscal record.
			for (sdTicketPayment tp: parent.saleTicket.GetPagosTicket())
				tp.setEstado("D");
			parent.saleTicket.DeleteInfoExtraTicket("FB_SIGNATURE");
			parent.saleTicket.DeleteInfoExtraTicket("PLU_HASH");
			parent.saleTicket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
			parent.saleTicket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
			parent.saleTicket.DeleteInfoExtraTicket("BFB_DATE");
			parent.saleTicket.DeleteInfoExtraTicket("BFB_TIME");
			parent.saleTicket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
			parent.saleTicket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
			parent.saleTicket.GetCabecera().setCajaFiscal("");
			parent.saleTicket.GetCabecera().setNumfiscal(null);
			parent.saleTicket.GetCabecera().setFechaCobro("");
			parent.saleTicket.GetCabecera().setUsuarioCobro("");
			parent.saleTicket.GetCabecera().setUsuarioCobro_Nombre("");
			pSales.invokeChargeTicket(parent.outer, parent.saleTicket);
		}
	}
}
