/*
 * Runs after the sale ticket has been saved for a proforma. A failed save posts an error runnable
 * to the main looper. A successful one branches on the connection kind: android and windows
 * connections send a proforma command with the till and ticket number and leave the rest to
 * pSales$ProformaCompleted$Remote, while a local connection prints the proforma itself and then
 * resets and recharges the ticket in place.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.io.IOException;

public class pSales$ProformaCompleted implements cDBTicket.OncCommCompleted {
	public final pSales outer;
	public final sdTicket saleTicket;
	public pSales$ProformaCompleted(pSales outer, sdTicket ticket) { this.outer=outer;this.saleTicket=ticket; }
	@Override
	public void onCompleted(syTickets.syResult resultado, sdTicket ticketReturn) {
		if (resultado!= syTickets.syResult.syOK) {
			new Handler(Looper.getMainLooper()).post(new pSales$ProformaCompleted$Error(this));
		} else {
			if (resultado== syTickets.syResult.syOK) {
				// A connection kind not listed in this switch leaves the ticket untouched.
				switch (cCore.INSTANCE.getConnectionKind()) {
					case android:
					case windows:
						cDBTicket.cCommProformaTicket controller = new cDBTicket.cCommProformaTicket();
						cDBTicket.cCommProformaTicketData cilData = new cDBTicket.cCommProformaTicketData();
						cilData.TRAINING = cMainObject.INSTANCE.getTRAINING();
						cilData.CAJA = saleTicket.GetCabecera().getCaja();
						cilData.CODIGO = saleTicket.GetCabecera().getNumticket();
						controller.SetOncCommCompleted(new pSales$ProformaCompleted$Remote(this));
						controller.execute(cilData);
						break;
					case local:
						try {
							// The CLNT FORMATO setting picks the proforma print format; printing
							// is skipped when no printer device is configured, but the reset below
							// still runs.
							String formatTicket = fpConfigData.getConfig("CLNT","FORMATO");
							if (dDevices.isDevicePrinterConfigured()) {
								if (cCommon.isNotNullAndEmpty(formatTicket)) {
									cTicket.getzTicket().PrintProforma(saleTicket, Integer.parseInt(formatTicket), true);
								} else {
									// When the format setting fails that check, format 1 is
									// printed.
									cTicket.getzTicket().PrintProforma(saleTicket, 1, true);
								}
							}
						} catch (IOException e) {
							// An IOException from this block is only logged, and the flow carries
							// on to reset and charge the ticket.
							e.printStackTrace();
						}
						// Payments go to state D and fiscal extra-info and header fields are
						// cleared, matching the remote handler, before the ticket is passed to
						// invokeChargeTicket.
						for (sdTicketPayment tp: saleTicket.GetPagosTicket())
							tp.setEstado("D");
						saleTicket.DeleteInfoExtraTicket("FB_SIGNATURE");
						saleTicket.DeleteInfoExtraTicket("PLU_HASH");
						saleTicket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
						saleTicket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
						saleTicket.DeleteInfoExtraTicket("BFB_DATE");
						saleTicket.DeleteInfoExtraTicket("BFB_TIME");
						saleTicket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
						saleTicket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
						saleTicket.GetCabecera().setCajaFiscal("");
						saleTicket.GetCabecera().setNumfiscal(null);
						saleTicket.GetCabecera().setFechaCobro("");
						saleTicket.GetCabecera().setUsuarioCobro("");
						saleTicket.GetCabecera().setUsuarioCobro_Nombre("");
						pSales.invokeChargeTicket(outer, saleTicket);
						break;
				}
			}
		}
	}
}
