/*
 * Reports success to the original payment task's callback once the completion step answers,
 * whatever that answer was.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

public class CompleteResponseCallback implements cExporterCOMERCIALANE.ResponseCallback {

	private final PaymentResultCallback parent;
	/**
	 * The authorization reply Intent. Both overloads pass it to the caller in place of the
	 * completion reply, so both report the same result.
	 */
	private final Intent resultIntent;

	public CompleteResponseCallback(final PaymentResultCallback parent, final Intent resultIntent) {
		this.parent = parent;
		this.resultIntent = resultIntent;
	}

	@Override
	public void onResult(int resultCode, boolean success, Intent intent) {
		parent.task.outer.SendResponseCallback(parent.task.callback, true, -1, true, resultIntent);
	}

	@Override
	public void onResult(int resultCode, boolean success, String response) {
		parent.task.outer.SendResponseCallback(parent.task.callback, true, -1, true, resultIntent);
	}

}
