/*
 * Answers the send-to-kitchen question: only an OK result posts the save runnable to the main
 * looper, carrying the sales screen and the kitchen order text; any other answer does nothing.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class SendOrderToKitchenListener implements pQuestion.OnDialogResult {
	public final pSales outer;
	public final String orderKitchen;
	public SendOrderToKitchenListener(pSales sales, String orderKitchen) { this.outer=sales; this.orderKitchen=orderKitchen; }
	@Override
	public void onResult(Object sender, pQuestion.DialogResult result) {
		if (result == pQuestion.DialogResult.OK) {
			new Handler(Looper.getMainLooper()).post(new SendOrderToKitchenListener$Save(this));
		}
	}
}
