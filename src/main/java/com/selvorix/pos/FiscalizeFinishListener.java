/*
 * Takes the final fiscal transmission status, possibly off the main thread, and posts the matching
 * task to the main looper. OK or WARNING posts FiscalSuccessRunnable with that status. Any other
 * status, including null, posts FiscalizeFinishFailureRunnable.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeFinishListener implements cPrintParser.OnFiscalizeListener {
	public final SupplementClickHandler handler;

	public FiscalizeFinishListener(SupplementClickHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onFinished(Transmission.Status status) {
		if (!(status == Transmission.Status.OK || status==Transmission.Status.WARNING)) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new FiscalizeFinishFailureRunnable(this));
		} else {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new FiscalSuccessRunnable(this,status));
		}
	}
}
