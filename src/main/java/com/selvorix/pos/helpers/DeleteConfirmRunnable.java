/*
 * Carries out the user's answer to the delete question on the main thread. On Ok it runs the
 * opposite drawer operation for the line through a payment exporter built for the drawer's device
 * code. It then reports the exporter's result to the deferred delete action. Any other answer
 * completes the action as declined.
 */
package com.selvorix.pos.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class DeleteConfirmRunnable implements Runnable {
	public final DeleteConfirmListener listener;
	public final MessageBox.DialogResult result;

	public DeleteConfirmRunnable(DeleteConfirmListener listener, MessageBox.DialogResult result) {
		this.listener = listener;
		this.result = result;
	}

	@Override
	public void run() {
		// Only DialogResult.Ok starts a drawer operation; every other answer ends in
		// completed(false, true).
		if (result == MessageBox.DialogResult.Ok) {
			// The exporter is built from the drawer's device code and started with the card's
			// context before its callback and operation are set.
			cExporterPaymentSkeleton payment = cExporterPaymentSkeleton.instantiatePayment(listener.drawer.getDeviceModel().getDeviceCode(), "");
			payment.startPaymentProcedure(cDailyCashMovements.cCajaMovimientos_Ficha.getPaymentStartContext(listener.ficha));
			payment.setInvoiceNumber("0001");
			var tipo = listener.type;
			var action = listener.action;
            // tipo and action are copied to locals for the lambda, and the result is reposted to
            // the main looper before any message is shown.
            payment.setOnExporterPaymentCallBack((object, result, requestid, responsecode, data, errtxt) -> showPaymentResultDelayed(tipo, action, object, result, requestid, responsecode, data, errtxt));
			payment.mCallerActivity = (Activity) cDailyCashMovements.cCajaMovimientos_Ficha.getPaymentActivityContext(listener.ficha);
			// A Tipo "I" line is voided and a "P" line auto-paid, the reverse of what the card
			// runs when it inserts a line of that Tipo.
			switch (tipo) {
				case "I":
					payment.setExternalDeviceResultLauncher(listener.ficha.externalLauncher);
					payment.doVoid(cDailyCashMovements.cCajaMovimientos_Ficha.getVoidContext(listener.ficha), listener.amount, -1, null, null, null);
					break;
				case "P":
					payment.setExternalDeviceResultLauncher(listener.ficha.externalLauncher);
					payment.doAutoPayment(cDailyCashMovements.cCajaMovimientos_Ficha.getAutoPaymentContext(listener.ficha), listener.amount, 0d, -1, false, "", null);
					break;
			}
		} else {
			if (listener.action!=null) listener.action.completed(false,true);
		}
	}

	private void showPaymentResultDelayed(String tipo, fpGenericData.IPrefetchDeleteAction action, Object object, cExporterPaymentSkeleton.PaymentResult result,String requestid,int responsecode,cTicket.PaymentStructCommon data,sdTicketPayment sdTicketPayment) {
		new Handler(Looper.getMainLooper()).post(() -> showPaymentResult(result,tipo,action));
	}

	private void showPaymentResult(cExporterPaymentSkeleton.PaymentResult result,String tipo,fpGenericData.IPrefetchDeleteAction action) {
		// Success completes the action after the message; any other result completes it as declined.
		switch (result) {
			case Success:
                // The texts are swapped against the card's insert messages: deleting an "I" line
                // shows the OUT text, a "P" line the IN text, and any other Tipo an empty one.
                final String strInfo = switch (tipo) {
                    case "I" -> cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CASH_MOVEMENT_OUT_SUCCESS");
                    case "P" -> cComponentsCommon.INSTANCE.getMasterLanguageString("EDR_CASH_MOVEMENT_IN_SUCCESS");
                    default -> "";
                };
                // completed(true, true) runs only after the user closes the message.
                pMessage.ShowMessage(cDailyCashMovements.cCajaMovimientos_Ficha.getResultContext(listener.ficha), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), strInfo, pEnum.MessageKind.Information, () -> new Handler(Looper.getMainLooper()).post(() -> {if (action!=null) action.completed(true,true);}));
				break;
			default:
				if (action!=null) action.completed(false,true);
				break;
		}
	}
}
