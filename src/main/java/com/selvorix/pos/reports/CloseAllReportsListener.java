/*
 * Relays the progress callbacks of cZReport.CloseAllZReports back to the main thread. Each report
 * being closed posts a progress update naming its number. Completion hands the closed numbers and
 * tax values to ClosePaymentsRunnable. A pending-tickets outcome removes the progress dialog and
 * posts a message instead.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cZReport;

import java.util.ArrayList;

public class CloseAllReportsListener implements cZReport.OnCloseAllReports {
	public final Handler handler;
	public final CloseAllReportsThread thread;

	public CloseAllReportsListener(
			final CloseAllReportsThread aCloseAllReportsThread, final Handler aHandler) {
		thread = aCloseAllReportsThread;
		handler = aHandler;
	}
			
	@Override
	public void onClosing(String NumeroFinal) {
		handler.post(new CloseZProgressUpdate(this, NumeroFinal));
	}
	
	@Override
	public void onCompleted(final ArrayList<String> Numeros, final ArrayList<Integer> impuestos) {
        // Posts through a new main-looper Handler rather than the stored one; when
        // CloseAllReportsThread builds this listener, both target the main thread.
        new Handler(Looper.getMainLooper()).post(new ClosePaymentsRunnable(this, Numeros, impuestos));
    }
	
	@Override
	public void onPendingTickets() {
		// The progress dialog is destroyed on the calling thread before the message is posted.
		ProgressDialogCustomized.destroyProgressDialog();
        handler.post(new PendingTicketsMessageRunnable(this));
    }
}
