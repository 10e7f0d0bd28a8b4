/*
 * Main-thread handling of the payment-close result. On success, the closed report numbers and
 * taxes go straight to onZReportsClosed. On failure, an alert is shown and
 * RetryCloseMessageCallback is placed in the shared pMessage.onMessageCallback slot. When pMessage
 * fires that callback, it makes the same onZReportsClosed call.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class PaymentsCloseResultRunnable implements Runnable {
	public final PaymentsClosedCallback callback;
	public final boolean ok;

	public PaymentsCloseResultRunnable(
			final PaymentsClosedCallback aPaymentsClosedCallback, final boolean ok) {
		callback = aPaymentsClosedCallback;
		this.ok = ok;
	}

	@Override
	public void run() {
		if (!ok) {
			pMessage.OnMessageCallback messageCallback = new RetryCloseMessageCallback(this);
			// The callback is set before ShowMessage so it is in place for this message; the slot
			// is static, so it replaces any callback already there.
			pMessage.onMessageCallback = messageCallback;
            cComponentsCommon f = cComponentsCommon.INSTANCE;
            pMessage.ShowMessage(callback.runnable.listener.thread.starter.confirm.report.getContext(),
					f.getMasterLanguageString("Informacion_al_usuario"),
                    f.getMasterLanguageString("cierre_payments_not_close"),
					pEnum.MessageKind.Alert);
		} else {
			callback.runnable.listener.thread.starter.confirm.report.onZReportsClosed(callback.runnable.names, callback.runnable.values);
		}
	}
}
