/*
 * Moves save completion onto the main thread. OnComplete posts a SaveTicketCloseRunnable, which
 * then resets or finishes the sales screen according to the handler's action.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.sales.cTicketView;

public class SaveTicketHandlerListener implements cTicketView.ISaveTicketListener {
	public final SupplementClickHandler handler;

	public SaveTicketHandlerListener(SupplementClickHandler handler) {
		this.handler = handler;
	}

	@Override
	public void OnComplete() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new SaveTicketCloseRunnable(this));
	}
}
