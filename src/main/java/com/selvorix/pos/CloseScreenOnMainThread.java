/*
 * Replays a screen-close request by calling CerrarPantalla_Internal with the action, close flag
 * and callback its listener kept.
 */
package com.selvorix.pos;

public class CloseScreenOnMainThread implements Runnable {
	public final FiscalizeStatusListener parent;

	public CloseScreenOnMainThread(FiscalizeStatusListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.sales.CerrarPantalla_Internal(parent.action, parent.closeScreen, parent.callback);
	}
}
