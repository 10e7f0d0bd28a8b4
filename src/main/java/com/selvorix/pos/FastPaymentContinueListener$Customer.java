/*
 * Handles the customer window closing during fast payment. A positive result posts a runnable that
 * reruns the continue step on the main looper, while a negative one ends the fast-payment run and
 * tells the user.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.components.sales.cTicketView;

public class FastPaymentContinueListener$Customer implements cTicketView.IShowViewClientesCallback {
	public final FastPaymentContinueListener listener;
	public FastPaymentContinueListener$Customer(FastPaymentContinueListener owner) { this.listener=owner; }
	@Override
	public void WindowClosed(boolean result) {
		if (result) {
			new Handler(Looper.getMainLooper()).post(new FastPaymentContinueListener$Customer$Continue(this));
		} else {
			// Clearing this flag marks fast payment as no longer in progress before the
			// information message is shown.
			listener.outer.IS_FASTCOBRANDO_NOW=false;
			pMessage.ShowMessage(listener.outer.context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MessageKind.Information);
		}
	}
}
