/*
 * Posted to the main looper by FiscalStatusListener; running it has the listener's vista create a
 * new documento of its documentClass.
 */
package com.selvorix.pos.components;

public class CreateDocumentoRunnable implements Runnable {
	public final FiscalStatusListener fiscalListener;

	public CreateDocumentoRunnable (final FiscalStatusListener _fiscalListener) {
		fiscalListener = _fiscalListener;
	}

	public void run() {
		fiscalListener.vista.CreateNewDocumento_Internal(fiscalListener.documentClass);
	}
}
