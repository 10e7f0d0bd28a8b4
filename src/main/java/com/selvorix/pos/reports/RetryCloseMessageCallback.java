/*
 * After the payment-close failure alert, continues the same way the success path does, passing the
 * closed report numbers and taxes to onZReportsClosed.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.common.pMessage;

public class RetryCloseMessageCallback implements pMessage.OnMessageCallback {
	public final PaymentsCloseResultRunnable result;
	public RetryCloseMessageCallback(PaymentsCloseResultRunnable thisCallback) {
		result = thisCallback;
	}

	@Override
	public void MessageCallback() {
		// The shared slot is cleared first, so it is already empty when onZReportsClosed runs.
		pMessage.onMessageCallback = null;
		result.callback.runnable.listener.thread.starter.confirm.report.onZReportsClosed(result.callback.runnable.names, result.callback.runnable.values);
	}
}
