/*
 * Main-thread step that runs after all Z reports are closed. It closes payments through
 * cCommon.ClosePayments and keeps the report numbers and tax values so the result step can pass
 * them on.
 */
package com.selvorix.pos.reports;

import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class ClosePaymentsRunnable implements Runnable {
	public final CloseAllReportsListener listener;
	public final ArrayList names;
	public final ArrayList values;
	public ClosePaymentsRunnable(
			final CloseAllReportsListener aCloseAllReportsListener, final ArrayList aNumeros,
			final ArrayList aImpuestos) {
		listener = aCloseAllReportsListener;
		names = aNumeros;
		values = aImpuestos;
	}

	@Override
	public void run() {
		// The context comes from the progress dialog's alertDialog, so that dialog must still
		// exist when this runs.
		cCommon.ClosePayments(ProgressDialogCustomized.alertDialog.getContext(), new PaymentsClosedCallback(this));
	}

}
