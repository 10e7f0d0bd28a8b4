/*
 * Handles the authorization enter-PIN step: passes the message body to an injected callback as a
 * card number, then asks the app to start PIN entry.
 */
package com.pax.posproto.aidl.poslink.callback.authorizecard.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.InputPinStartHandlers;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class EnterPinStep implements StepHandler<AuthorizeCallback> {

	public final EnterPinStepCallback stepCallback;

	public EnterPinStep(EnterPinStepCallback stepCallback) {
		this.stepCallback = stepCallback;
	}

	@Override
	public void handle(String body, AuthorizeCallback callback) {
		CommLog.v("onEnterPin");
		// Called before onEnterPinStart with no null check, so stepCallback must be non-null.
		stepCallback.callback(body);
		callback.onEnterPinStart(InputPinStartHandlers.getHandleInputPinStart());
	}

	public interface EnterPinStepCallback {
		void callback(String cardNo);
	}
}
