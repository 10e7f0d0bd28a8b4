/*
 * Receives the answer to the delete question for a cash line. It posts a DeleteConfirmRunnable to
 * the main looper, carrying that answer together with the card, drawer, line Tipo, deferred delete
 * action and amount this listener was built with.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpDeviceAutoDrawer;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.components.messages.MessageBox;

public class DeleteConfirmListener implements MessageBox.OnDialogResult {
	public final cDailyCashMovements.cCajaMovimientos_Ficha ficha;
	public final fpDeviceAutoDrawer drawer;
	public final String type;
	public final fpGenericData.IPrefetchDeleteAction action;
	public final double amount;

	public DeleteConfirmListener(cDailyCashMovements.cCajaMovimientos_Ficha ficha, fpDeviceAutoDrawer drawer, String type, fpGenericData.IPrefetchDeleteAction action, double amount) {
		this.ficha = ficha;
		this.drawer = drawer;
		this.type = type;
		this.action = action;
		this.amount = amount;
	}

	@Override
	public void onResult(Object Sender, MessageBox.DialogResult Result) {
		// The work is deferred until this callback has returned.
		new Handler(Looper.getMainLooper()).post(new DeleteConfirmRunnable(this,Result));
	}
}
