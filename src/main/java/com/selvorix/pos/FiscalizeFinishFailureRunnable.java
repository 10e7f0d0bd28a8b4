/*
 * Rolls back the payment data stored on the current ticket's header after fiscal sending fails. It
 * then shows the user a translated alert and clears the sales screen's closing flag, all in one
 * pass on the thread that runs it.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.TranslatedMessageBuilder;

public class FiscalizeFinishFailureRunnable implements Runnable {
	public final FiscalizeFinishListener finishListener;

	public FiscalizeFinishFailureRunnable(FiscalizeFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	@Override
	public void run() {
		// The fiscal register, payment date and paying user are blanked and the fiscal number is
		// set to null, not empty, so the header no longer carries the charge. The first reset goes
		// through pSales.getCurrentTicket and the rest through sales.ticket.
		pSales.getCurrentTicket(finishListener.handler.sales).GetCabecera().setCajaFiscal("");
		finishListener.handler.sales.ticket.GetCabecera().setNumfiscal(null);
		finishListener.handler.sales.ticket.GetCabecera().setFechaCobro("");
		finishListener.handler.sales.ticket.GetCabecera().setUsuarioCobro("");
		finishListener.handler.sales.ticket.GetCabecera().setUsuarioCobro_Nombre("");

		pMessage.ShowMessage(finishListener.handler.sales.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),TranslatedMessageBuilder.build(cComponentsCommon.INSTANCE, "FALLO_ENVIO_FISCAL", new StringBuilder(), " Unit0"), pEnum.MessageKind.Alert);

		// Reset only after the alert is shown, so the sales screen stops being marked as closing.
		finishListener.handler.sales.isClosing = false;
	}
}
