/*
 * Saves the current ticket together with the kitchen order through a ticket-save command, keeping
 * a busy dialog up until the command reports back. On success the kitchen code returned by the
 * save is copied into the local ticket and production is reconciled; on failure an error runnable
 * is posted to the main looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SendOrderToKitchenListener$Save implements Runnable {
	public final SendOrderToKitchenListener listener;
	public SendOrderToKitchenListener$Save(SendOrderToKitchenListener listener) {this.listener=listener;}
	@Override
	public void run() {
		// A busy dialog already on screen is reused rather than opened again; a local connection
		// gets the transparent variant.
		if (listener.outer.busyDialog == null) {
			if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
				listener.outer.busyDialog = inoutBusy.showTransparent(listener.outer);
			} else {
				listener.outer.busyDialog = inoutBusy.show(listener.outer, true);
			}
		}
		cDBTicket.cCommSaveTicket controller = new cDBTicket.cCommSaveTicket();
		cDBTicket.cCommSaveTicketData cilData = new cDBTicket.cCommSaveTicketData();
		cilData.TRAINING = cMainObject.INSTANCE.getTRAINING();
		cilData.TICKET = listener.outer.ticket;
		cilData.ORDERKITCHEN = listener.orderKitchen;
		controller.SetOncCommCompleted((resultado, ticketReturn)->{
			// The dialog is closed before either branch, so it goes away whether the save worked
			// or not.
			inoutBusy.destroy(listener.outer.busyDialog);
			if (resultado!= syTickets.syResult.syOK) {
				new Handler(Looper.getMainLooper()).post(new SendOrderToKitchenListener$Save$Error(this));
			} else {
				// The kitchen code is copied into the header before conciliateTicket runs on the
				// same ticket.
				listener.outer.ticket.GetCabecera().setCodigoCocina(ticketReturn.GetCabecera().getCodigoCocina());
				cProduction.conciliateTicket(listener.outer.ticket, listener.orderKitchen, null);
			}
		});
		controller.execute(cilData);
	}
}
