/*
 * Main-thread notice posted on the onPendingTickets outcome. It places
 * RefreshCursorMessageCallback in the shared pMessage slot so that the report list is refreshed
 * after the message.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class PendingTicketsMessageRunnable implements Runnable {
	public final CloseAllReportsListener listener;

	public PendingTicketsMessageRunnable(final CloseAllReportsListener aCloseAllReportsListener) {
		listener = aCloseAllReportsListener;
	}

	@Override
	public void run() {
		// The callback is registered before showing so that it is in place for this message.
		pMessage.onMessageCallback = new RefreshCursorMessageCallback(this);
        cComponentsCommon f = cComponentsCommon.INSTANCE;
        pMessage.ShowMessage(listener.thread.starter.confirm.report.getContext(),
                f.getMasterLanguageString("Informacion_al_usuario"),
                f.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
    }
}
