/*
 * Main-thread progress tick for one closed Z report. It increments the shared counter on the
 * report screen, shows that counter as the bar's progress, and puts the report number in the
 * sub-caption.
 */
package com.selvorix.pos.reports;

import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.cCommon;

public class CloseZProgressUpdate implements Runnable {
	public final CloseAllReportsListener listener;
	public final String name;
	public CloseZProgressUpdate(final CloseAllReportsListener aCloseAllReportsListener, final String name) {
		listener = aCloseAllReportsListener;
		this.name = name;
	}

	@Override
	public void run() {
		// The counter is reset to 0 in CloseAllReportsThread.run, and these ticks run one at a
		// time on the main looper.
		listener.thread.starter.confirm.report.retryCount++;
		ProgressDialogCustomized.setProgress(listener.thread.starter.confirm.report.retryCount);
		ProgressDialogCustomized.setSubCaption(cCommon.getLanguageString("Cerrando_Z") + " " + name);
	}
}
