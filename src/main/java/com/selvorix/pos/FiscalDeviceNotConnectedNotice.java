/*
 * Runs on the main looper to show the fiscal-device-not-connected alert to the user. It then
 * clears the sales screen's isClosing flag, which ends this close attempt so a later one can
 * start.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalDeviceNotConnectedNotice implements Runnable {
	public final FiscalizeStatusListener parent;

	public FiscalDeviceNotConnectedNotice(FiscalizeStatusListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		pMessage.ShowMessage(pSales.getContext(parent.sales), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
		parent.sales.isClosing=false;
	}
}
