/*
 * Forwards a touch-PIN-pad step to an injected TouchPinCallback, ignoring the message body and the
 * transaction callback.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class TouchPinStep implements StepHandler {

	public final TouchPinCallback touchCallback;

	public TouchPinStep(TouchPinCallback touchCallback) {
		this.touchCallback = touchCallback;
	}

	@Override
	public void handle(String body, PosCallback callback) {
		// A null touchCallback skips both the log line and the notification.
		if (touchCallback != null) {
			CommLog.v("onTouchPin");
			touchCallback.onTouched();
		}
	}

	public interface TouchPinCallback {
		void onTouched();
	}
}
