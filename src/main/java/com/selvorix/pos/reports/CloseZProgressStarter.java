/*
 * Main-thread start of the close. It opens a progress dialog sized to the number of unclosed Z
 * reports, then launches CloseAllReportsThread.
 */
package com.selvorix.pos.reports;

import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cZReport;

public class CloseZProgressStarter implements Runnable {
	public final CloseZConfirmCallback confirm;

	public CloseZProgressStarter(final CloseZConfirmCallback aCloseZConfirmCallback) {
		confirm = aCloseZConfirmCallback;
	}

	@Override
	public void run() {
		// The maximum is the count from GetUnclosedZReports, using the same allReports flag that
		// CloseAllZReports receives, so each onClosing tick advances the bar by one. For example,
		// 3 unclosed reports give a bar running from 0 to 3.
		ProgressDialogCustomized.createProgressDialog(cCommon.getLanguageString(R.string.Closing_Z_Reports), "", cZReport.GetUnclosedZReports(confirm.allReports).size(), 0, UIColorAuto.Auto, null);
		// The dialog is created before the thread starts, so the first progress update already has
		// a dialog to update.
		new CloseAllReportsThread(this).start();
	}
}
