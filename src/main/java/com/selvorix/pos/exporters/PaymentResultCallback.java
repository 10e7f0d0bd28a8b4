/*
 * Handles the gateway's reply to a PaymentRequestTask. On result code 0 it asks preProcessResponse
 * whether a completion step is needed. If so, it sends one for the same order id, with a
 * CompleteResponseCallback that later reports the authorization Intent. Otherwise it reports the
 * reply directly.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import com.selvorix.base.common.psCommon;

public class PaymentResultCallback implements cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback {

	final PaymentRequestTask task;

	public PaymentResultCallback(final PaymentRequestTask task) {
		this.task = task;
	}

	@Override
	public void onResult(int resultCode, Intent intent) {
		// Cleared before sendComplete_internal runs, so a handler registered by the completion
		// step is not wiped afterwards.
		cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
		if(resultCode == 0) {

			if (task.outer.preProcessResponse(intent)) {

				String transaction= task.orderId;
				task.outer.sendComplete_internal(
						transaction,
						transaction,
						true,
						new CompleteResponseCallback(
								PaymentResultCallback.this,
								intent
						)
				);
			} else task.outer.SendResponseCallback(task.callback, true, -1, true, intent);
		} else {
			// A non-zero result code fails the sale with a localized message.
			psCommon myCommon = psCommon.INSTANCE;
			String errorMessage = myCommon.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE");
			task.outer.SendResponseCallback(task.callback, true, -1, false, errorMessage);
		}
	}
}
