/*
 * Stateless handler that starts PIN entry for a get-PIN-block request, ignoring the body and
 * passing the app a handler taken from GetPinBlockHandlers.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.GetPinBlockHandlers;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class GetPINBlockEnterPinStep implements StepHandler<GetPINBlockCallback> {

	@Override
	public void handle(String body, GetPINBlockCallback callback) {
		CommLog.v("onEnterPin");
		callback.onEnterPinStart(GetPinBlockHandlers.getHandleInputPinStart());
	}
}
