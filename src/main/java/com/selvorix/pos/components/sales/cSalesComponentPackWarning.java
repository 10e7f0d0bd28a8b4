/*
 * Runnable that, when run, shows an alert on the owning sales component's context telling the user
 * the pack must be completed before continuing, using localized title and message strings.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cSalesComponentPackWarning implements Runnable {

	public cSalesComponentPackWarning(final cSalesComponent salesComponent) {
		this.owner = salesComponent;
	}

	public final cSalesComponent owner;

	@Override
	public void run() {
		pMessage.ShowMessage(owner.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.PackMustBeCompleted), pEnum.MessageKind.Alert);
	}

}
