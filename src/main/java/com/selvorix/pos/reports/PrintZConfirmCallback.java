/*
 * Handles the answer to the print-Z question. Only Ok posts PrintFirstZRunnable to the main
 * thread, which prints the id held by task.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.messages.MessageBox;

public class PrintZConfirmCallback implements MessageBox.OnDialogResult {
	public final PrintZReportTask task;
	public PrintZConfirmCallback(final PrintZReportTask aPrintZReportTask) {
		task = aPrintZReportTask;
	}

	@Override
	public void onResult(final Object identifier, final MessageBox.DialogResult dialogResult) {
		if (dialogResult == MessageBox.DialogResult.Ok)new Handler(Looper.getMainLooper()).post(new PrintFirstZRunnable(this));
	}
}
