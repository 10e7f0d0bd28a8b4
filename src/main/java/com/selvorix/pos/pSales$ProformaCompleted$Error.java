/*
 * Runnable posted to the main looper when the first proforma save step fails; it shows the
 * ticket-save error message in the sales screen's context.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class pSales$ProformaCompleted$Error implements Runnable {
	public final pSales$ProformaCompleted parent;
	public pSales$ProformaCompleted$Error(pSales$ProformaCompleted owner) { parent=owner; }
	@Override
	public void run() {
		pMessage.ShowMessage(pSales.getContext(parent.outer), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
	}
}
