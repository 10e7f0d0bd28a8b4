/*
 * Reports a rebate as successful to the rebate task's callback once its completion step answers,
 * whatever that answer was.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

public class RebateCompleteCallback implements cExporterCOMERCIALANE.ResponseCallback {

	private final RebateResultCallback parent;
	/**
	 * The rebate reply Intent. It is passed on in place of the completion response.
	 */
	private final Intent resultIntent;

	public RebateCompleteCallback(final RebateResultCallback parent, final Intent resultIntent) {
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
