/*
 * Handles a fiscal device status check made before a screen close. OK or WARNING goes on to
 * CerrarPantalla_Internal with the stored action, close flag and callback. Any other status shows
 * the device-not-connected alert and clears isClosing. Each outcome runs at once on the main
 * thread, and is otherwise posted through CloseScreenOnMainThread or
 * FiscalDeviceNotConnectedNotice, which read this object's fields.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeStatusListener implements cPrintParser.OnFiscalizeStatus {
	public final pSales sales;
	public final String action;
	public final boolean closeScreen;
	/**
	 * Passed unchanged to CerrarPantalla_Internal.
	 */
	public final com.selvorix.pos.pSales.ActionCallback callback;

	public FiscalizeStatusListener(pSales sales, String action, boolean closeScreen, com.selvorix.pos.pSales.ActionCallback callback) {
		this.sales = sales;
		this.action = action;
		this.closeScreen = closeScreen;
		this.callback = callback;
	}

	@Override
	public void onStatus(Transmission.Status status) {
		// A null status also takes this failure branch.
		if (!(status == Transmission.Status.OK || status==Transmission.Status.WARNING)) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				pMessage.ShowMessage(pSales.getContext(sales), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
				sales.isClosing=false;
			} else {
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new FiscalDeviceNotConnectedNotice(this));
			}
		} else {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				sales.CerrarPantalla_Internal(action, closeScreen, callback);
			} else {
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new CloseScreenOnMainThread(this));
			}
		}
	}
}
