/*
 * Background thread that closes the unclosed Z reports away from the UI thread. It reports back
 * through a CloseAllReportsListener bound to a main-thread Handler.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cZReport;

public class CloseAllReportsThread extends Thread {
	public final CloseZProgressStarter starter;
	public CloseAllReportsThread(final CloseZProgressStarter aCloseZProgressStarter) {
		starter = aCloseZProgressStarter;
	}

    @Override
    public void run() {
		final Handler h = new Handler(Looper.getMainLooper());
		// Resets the counter that CloseZProgressUpdate increments once per closed report, so the
		// progress bar starts from zero on each run.
		starter.confirm.report.retryCount = 0;
		cZReport.CloseAllZReports(starter.confirm.allReports, new CloseAllReportsListener(this, h));
    }

}
